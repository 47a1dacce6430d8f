/*
 * Exercises the video lists through Robolectric against the stub API: Latest paging and refresh,
 * row taps, Popular, the categories with their sort buttons, the search, and answers that arrive
 * late or overlap. Tests build MainActivity or a screen started from it, wait with waitForRows
 * until the adapter holds enough entries and rows are laid out, then read titles through titles or
 * title. Screens that a tap starts are captured with nextStartedActivity and built by the test
 * itself. Tests marked h1000dp use a tall screen so all eight rows of the Love category are laid
 * out and can be compared whole.
 */
package com.elneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import model.ModelVideoList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import videofragment.CategoryFragment;
import videofragment.LatestFragment;
import videofragment.PopularFragment;

/**
 * The video section's lists: Latest (pages, refresh, row taps), Popular, the categories with
 * their sorted list, and the search.
 */
public class VideoListTest extends AppTestCase {

    /** Category "Love" (id 1) in stubs/data, newest first. */
    private static final List<String> LOVE_NEWEST = Arrays.asList("Video 7", "Video 19", "Video 4",
            "Video 16", "Video 1", "Video 13", "Video 10", "Video 22");

    @Test
    public void latestVideosLoadNextPageOnScrollAndRefreshToFirstPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.latest_recycler_view);
        // Ten per page: the first answer fills 10 entries, newest first.
        waitForRows("the first page", list, 10);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Video 17", "Video 12", "Video 7"), titles(list).subList(0, 3));

        // Scrolling to index 9, the last row, asks for page 2; its first entry, at index 10, is
        // Video 11.
        list.scrollToPosition(9);
        waitForRows("the second page", list, 20);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Video 11", title(list, 10));

        LatestFragment latest = (LatestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // onRefresh is called on the fragment itself rather than through a pull gesture; it drops
        // page 2, leaving 10 entries.
        latest.onRefresh();
        waitForRows("the first page again", list, 10);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Video 17", title(list, 0));
    }

    @Test
    public void latestRowTapOpensThePlayerOrTheTagOfAStatus3Entry() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.latest_recycler_view);
        waitForRows("the first page", list, 10);

        // Row 0 is an ordinary video and opens the player, passing the whole ModelVideoList as the
        // serializable "array" extra.
        tapRow(list, 0);
        Intent player = nextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Video 17", ((ModelVideoList) player.getSerializableExtra("array")).getName());

        list.scrollToPosition(9);
        waitForRows("the second page", list, 20);
        list.scrollToPosition(19);
        // Three pages hold 22 entries in all (10, 10 and 2); row 20, the first of page 3, opens
        // its link with ACTION_VIEW instead of the player.
        waitForRows("the third page", list, 22);
        tapRow(list, 20);
        Intent tag = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tag.getAction());
        assertEquals(Uri.parse("http://promo.example/offer"), tag.getData());
    }

    @Test
    public void popularVideosListMostViewedFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View section = videoSection(activity);
        section.findViewById(R.id.navigation_popular).performClick();
        // The Popular button swaps the fragment while the section view stays, so the new list is
        // looked up through the section once it is there.
        waitFor("the popular list", () -> section.findViewById(R.id.popular_recycler_view) != null);
        RecyclerView list = section.findViewById(R.id.popular_recycler_view);
        waitForRows("the popular list", list, 10);
        assertEquals(Arrays.asList("Video 2", "Video 4", "Video 6", "Video 8"), titles(list).subList(0, 4));
    }

    // A tall screen lays out every row of the list.
    @Test
    @Config(qualifiers = "h1000dp")
    public void videoCategoryOpensItsVideosEachOnce() {
        RecyclerView list = openLoveCategory();
        // All 8 entries, each once, newest first.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(LOVE_NEWEST, titles(list));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void categorySortsByDownloadsAndByDateEachTapReversing() {
        RecyclerView list = openLoveCategory();
        View screen = list.getRootView();
        List<String> mostDownloaded = Arrays.asList("Video 4", "Video 13", "Video 22", "Video 7",
                "Video 16", "Video 1", "Video 10", "Video 19");

        // A first tap on the download sort gives most downloaded first and a second reverses it;
        // the date sort's first tap then gives oldest first and its second newest first.
        assertEquals(mostDownloaded, sortBy(list, screen.findViewById(R.id.layoutSortByDownload)));
        assertEquals(reversed(mostDownloaded), sortBy(list, screen.findViewById(R.id.layoutSortByDownload)));
        assertEquals(reversed(LOVE_NEWEST), sortBy(list, screen.findViewById(R.id.layoutSortByNewAndOld)));
        assertEquals(LOVE_NEWEST, sortBy(list, screen.findViewById(R.id.layoutSortByNewAndOld)));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void searchListsTheMatchingVideos() {
        // The query goes through the toolbar's search view; the started SearchViewActivity is
        // built from the captured intent, which carries the query as searchtext.
        Intent intent = search("funny");
        assertEquals(SearchViewActivity.class.getName(), intent.getComponent().getClassName());
        SearchViewActivity activity = Robolectric.buildActivity(SearchViewActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_recycler_view);
        waitForRows("the results", list, 1);
        // Six matches, in the order the answer lists them.
        assertEquals(Arrays.asList("Video 17", "Video 2", "Video 14", "Video 11", "Video 8", "Video 20"), titles(list));
    }

    // "love & 100%": a percent sign sent raw made the request fail before it left, and the loader
    // stayed; an "&" decoded again cut the text to "love ", which matches.
    @Test
    public void searchWithoutMatchShowsNoRecordToast() {
        for (String query : Arrays.asList("nothingmatches", "love & 100%")) {
            // The toast record is cleared each round so the check reads this query's toast, not
            // the one before.
            ShadowToast.reset();
            Intent intent = search(query);
            SearchViewActivity activity = Robolectric.buildActivity(SearchViewActivity.class, intent).setup().get();
            // The loader view turning GONE marks that the answer was handled, after which the
            // toast is checked.
            waitFor("the answer", () -> activity.findViewById(R.id.rel_screen_loder).getVisibility() == View.GONE);
            assertEquals("No record found modified your search criteria", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refreshWhileTheNextPageLoadsKeepsOnlyTheFirstPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView latest = activity.findViewById(R.id.latest_recycler_view);
        LatestFragment latestFragment = (LatestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Latest and Popular are put through the same helper, each with the request name its list
        // loads with.
        refreshWhileNextPageLoads(latest, "statuslist", latestFragment::onRefresh);

        View section = videoSection(activity);
        section.findViewById(R.id.navigation_popular).performClick();
        waitFor("the popular list", () -> section.findViewById(R.id.popular_recycler_view) != null);
        PopularFragment popular = (PopularFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        refreshWhileNextPageLoads(section.findViewById(R.id.popular_recycler_view), "popularstatus", popular::onRefresh);
    }

    // Two refreshes of the categories, then two sort taps, each pair answered late.
    @Test
    @Config(qualifiers = "h1000dp")
    public void categoriesKeepOnlyTheNewestRequestsAnswer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = openCategories(main);
        CategoryFragment fragment = (CategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        CountDownLatch release = new CountDownLatch(1);
        // Category list answers are held, so two refreshes put two requests in flight at once.
        try (AutoCloseable hold = holdAnswers("/app/api/api.php", "req=cactegory", release)) {
            fragment.onRefresh();
            fragment.onRefresh();
            release.countDown();
            // Both replies arrive once released; keeping only the newest leaves 3 categories, not
            // 6.
            waitForRows("the categories again", categories, 3);
            settle();
        }
        assertEquals(3, categories.getAdapter().getItemCount());

        RecyclerView list = openLoveCategory();
        View screen = list.getRootView();
        release = new CountDownLatch(1);
        // Only the download sort's answer is held, so the date sort, tapped second, is answered
        // first.
        try (AutoCloseable hold = holdAnswers("/app/api/api.php", "shorting=POD", release)) {
            screen.findViewById(R.id.layoutSortByDownload).performClick();
            screen.findViewById(R.id.layoutSortByNewAndOld).performClick();
            // The date sort's oldest-first list is shown before the held reply is let go; the
            // final check shows that the late download reply did not replace it.
            waitForRows("the oldest first", list, 8);
            release.countDown();
            settle();
        }
        assertEquals(reversed(LOVE_NEWEST), titles(list));
    }

    // Its own factory sets no type; a category may come without an image or with an empty one.
    @Test
    public void categoryFragmentOpensWithoutTypeOrImages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow puts the fragment in place at once, so openCategories can find its list
        // straight away.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, CategoryFragment.newInstance("1")).commitNow();
        // The stub answer has one category with no category_image key and one whose image is an
        // empty string; both must still be listed.
        try (AutoCloseable answer = answerWith("/app/api/api.php", "{\"data\":[{\"category_id\":\"1\",\"category_name\":\"Love\"},"
                + "{\"category_id\":\"2\",\"category_name\":\"Funny\",\"category_image\":\"\"}]}")) {
            assertEquals(Arrays.asList("Love", "Funny"), rowTexts(openCategories(main), R.id.textCategoryName));
        }
    }

    /**
     * Submits the query in the video section's search item, selected and expanded the way a tap
     * on it does, and returns the screen it starts.
     */
    private static Intent search(String query) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search item is polled for until the toolbar's menu holds it.
        waitFor("the search item", () -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        ((SearchView) item.getActionView()).setQuery(query, true);
        // setQuery with submit set to true sends the query, which starts the search screen caught
        // here.
        Intent intent = nextStartedActivity();
        assertNotNull(intent);
        assertEquals(query, intent.getStringExtra("searchtext"));
        return intent;
    }

    /** From the video section's Category tab, opens the first category, Love, and waits for it. */
    private static RecyclerView openLoveCategory() {
        RecyclerView categories = openCategories(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The first category row must be Love, id 1, the category that LOVE_NEWEST describes.
        assertEquals(Arrays.asList("Love", "Funny", "Sad"), rowTexts(categories, R.id.textCategoryName));

        // findViewHolderForAdapterPosition(0) picks the adapter's first entry whatever order the
        // children are in.
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.LLcatclick).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(CategoryViewVideoStatus.class.getName(), intent.getComponent().getClassName());
        CategoryViewVideoStatus activity = Robolectric.buildActivity(CategoryViewVideoStatus.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.category_recycler_view);
        // Waiting for one laid-out row is enough here; callers then check the count of 8.
        waitForRows("the category's videos", list, 1);
        return list;
    }

    /** From the video section's Category tab, waits for the categories. */
    private static RecyclerView openCategories(MainActivity main) {
        View section = videoSection(main);
        section.findViewById(R.id.navigation_catgory).performClick();
        waitFor("the categories", () -> section.findViewById(R.id.category_recycler_view) != null);
        RecyclerView categories = section.findViewById(R.id.category_recycler_view);
        waitForRows("the categories", categories, 1);
        return categories;
    }

    /**
     * Asks for the second page, then refreshes before it comes; both answers are held and then
     * let go together: the list holds the first page alone.
     */
    private static void refreshWhileNextPageLoads(RecyclerView list, String req, Runnable refresh) throws Exception {
        waitForRows("the first page", list, 10);
        String first = title(list, 0);
        CountDownLatch release = new CountDownLatch(1);
        try (AutoCloseable hold = holdAnswers("/api/api.php", req, release)) {
            // Scrolling to row 9 asks for the next page; the count of 11 is the 10 entries plus
            // the loading row shown while the held request waits.
            list.scrollToPosition(9);
            waitFor("the loading row", () -> list.getAdapter().getItemCount() == 11);
            // The refresh runs while the page-2 request is still held, then both answers are let
            // go.
            refresh.run();
            release.countDown();
            waitForRows("the first page again", list, 10);
            // settle is called before the checks so that a late page-2 answer has had its chance
            // to add rows.
            settle();
        }
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(first, title(list, 0));
    }

    /** Taps a sort button and returns the titles of the list it reloads. */
    private static List<String> sortBy(RecyclerView list, View button) {
        button.performClick();
        waitForRows("the sorted list", list, 1);
        // Love has 8 entries in every order; a sort must neither add nor drop any.
        assertEquals(8, list.getAdapter().getItemCount());
        return titles(list);
    }

    private static View videoSection(MainActivity activity) {
        // The parent of the fragment container, so the bottom navigation views can be found from
        // it.
        return (View) activity.findViewById(R.id.fragment).getParent();
    }

    /** Waits until the list holds at least this many entries and shows them laid out. */
    private static void waitForRows(String what, RecyclerView list, int atLeast) {
        // hasPendingAdapterUpdates is checked so titles are not read from rows bound before the
        // last change.
        waitFor(what, () -> list.getAdapter().getItemCount() >= atLeast && !list.hasPendingAdapterUpdates()
                && list.getChildCount() > 0);
    }

    /** Brings the row at this position on screen and taps it. */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        // layoutItemClicked is the row's click target, not the row view itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutItemClicked).performClick();
    }

    private static String title(RecyclerView list, int position) {
        // Scrolls first because only laid-out rows have view holders.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.txtVideoTitle)).getText().toString();
    }

    private static List<String> titles(RecyclerView list) {
        return rowTexts(list, R.id.txtVideoTitle);
    }

    private static List<String> reversed(List<String> texts) {
        // Reverses a copy so shared constants such as LOVE_NEWEST are not changed in place for
        // later checks.
        List<String> copy = new ArrayList<>(texts);
        Collections.reverse(copy);
        return copy;
    }
}
