/*
 * Drives MainActivity's DP-image tab, CategoryViewDPImagesStatus and SingleDPImagesView under
 * Robolectric, and checks which status ids each screen hands on. Most tests begin with
 * startSection, which builds MainActivity and waits for the first ten images. Helpers tap a
 * thumbnail and read the ids from the started Intent's "arraystatus" extra, so the assertions
 * compare the order of ids rather than drawn views. Some tests swap the server's answers with
 * answerWith or holdAnswers inside try-with-resources, so the swap is removed when the block ends.
 */
package com.elneVio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import model.GSTextStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The DP-image section (third tab of MainActivity): latest grid, popular grid, categories and the
 * single image view, against the stub server (stubs/data/statuses.tsv, categories.tsv).
 */
public class DpImageTest extends AppTestCase {

    /** The ten newest image statuses, newest first. */
    private static final List<String> LATEST_PAGE_1 = Arrays.asList("54", "49", "66", "61", "56", "51", "46", "63", "58", "53");

    /**
     * Set only by startSection; latestGrid reads it, so latestGrid may be called only after
     * startSection.
     */
    private MainActivity activity;

    /** The DP section's container of inner lists, once MainActivity has loaded its latest grid. */
    private View startSection() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The null check comes first because the DP fragment's grid may not be inflated yet when
        // waiting starts; ten is the size of LATEST_PAGE_1.
        waitFor("latest DP images", () -> latestGrid() != null && count(latestGrid()) == 10);
        return activity.findViewById(R.id.fragmentdpimage);
    }

    private RecyclerView latestGrid() {
        return activity.findViewById(R.id.recycler_viewdpimages);
    }

    /** Taps the thumbnail at this adapter position and returns the Intent the app started. */
    private static Intent tapThumbnail(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the grid is scrolled there and the wait repeats until a holder exists.
        grid.scrollToPosition(position);
        waitFor("thumbnail " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail).performClick();
        // nextStartedActivity idles the main looper first, so a click handler that posts its
        // startActivity is still seen.
        return nextStartedActivity();
    }

    /** The ids of the statuses an opening Intent hands to SingleDPImagesView. */
    @SuppressWarnings("unchecked")
    private static List<String> ids(Intent intent) {
        List<String> ids = new ArrayList<>();
        // The extra carries the whole loaded list, not just the tapped status, which is why
        // tapping position 0 yields all ten ids.
        for (GSTextStatus status : (ArrayList<GSTextStatus>) intent.getSerializableExtra("arraystatus")) {
            ids.add(status.getId());
        }
        return ids;
    }

    private static int count(RecyclerView list) {
        // Counts the adapter's items, which include a loading row while a page is asked for, not
        // just the laid-out children.
        return list.getAdapter().getItemCount();
    }

    @Test
    public void latestGridPagesGoesToPageAndRefreshes() {
        View section = startSection();
        RecyclerView grid = latestGrid();
        // Two columns per row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(LATEST_PAGE_1, ids(tapThumbnail(grid, 0)));

        // Showing row 9 of 10 meets the endless listener's test: 9 + 1 >= 10 - 1, so page 2 is
        // asked for.
        grid.scrollToPosition(9);
        waitFor("page 2", () -> count(grid) == 20);
        List<String> twoPages = ids(tapThumbnail(grid, 10));
        assertEquals(LATEST_PAGE_1, twoPages.subList(0, 10));
        // After the first page, the list continues with page 2 in the server's newest-first order.
        assertEquals(Arrays.asList("48", "65"), twoPages.subList(10, 12));

        section.findViewById(R.id.fab).performClick();
        ListView pages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Three entries fit 22 images at ten per page: 10, 10 and 2.
        assertEquals(3, pages.getCount());
        // Picking the third entry replaces the grid with page 3 alone, hence a count of 2 rather
        // than 22.
        pages.performItemClick(null, 2, 2);
        waitFor("page 3", () -> count(grid) == 2);
        assertEquals(Arrays.asList("64", "59"), ids(tapThumbnail(grid, 0)));

        // Refresh drops the page chosen in the dialog and shows page 1 again.
        section.findViewById(R.id.btnRefresh).performClick();
        waitFor("page 1 again", () -> count(grid) == 10);
        assertEquals(LATEST_PAGE_1, ids(tapThumbnail(grid, 0)));
    }

    @Test
    public void popularShowsMostViewedFirst() {
        View section = startSection();
        ((View) section.getParent()).findViewById(R.id.navigation_popular).performClick();
        // The popular grid is added only after the tap, so it is looked up again on each check.
        waitFor("popular DP images", () -> section.findViewById(R.id.recycler_view) != null
                && count(section.findViewById(R.id.recycler_view)) == 10);
        // The ten most viewed image statuses, most viewed first.
        assertEquals(Arrays.asList("62", "64", "66", "45", "47", "49", "51", "53", "55", "57"),
                ids(tapThumbnail(section.findViewById(R.id.recycler_view), 0)));
    }

    @Test
    public void categoryOpensOnlyItsImages() {
        View section = startSection();
        ((View) section.getParent()).findViewById(R.id.navigation_catgory).performClick();
        // Waits for the names themselves, so the tap below lands on the second row, "Cute".
        waitFor("image categories", () -> section.findViewById(R.id.category_recycler_view) != null
                && rowTexts(section.findViewById(R.id.category_recycler_view), R.id.textCategoryName)
                .equals(Arrays.asList("Nature", "Cute", "Quotes")));
        ((RecyclerView) section.findViewById(R.id.category_recycler_view)).getChildAt(1).performClick();
        // Robolectric records the Intent but does not start the activity, so the test builds it
        // from that Intent.
        Intent intent = nextStartedActivity();
        assertEquals(CategoryViewDPImagesStatus.class.getName(), intent.getComponent().getClassName());

        // Built from the tapped Intent, so the category id comes from the row that was tapped.
        Activity category = Robolectric.buildActivity(CategoryViewDPImagesStatus.class, intent).setup().get();
        RecyclerView grid = category.findViewById(R.id.recycler_view);
        waitFor("the category's images", () -> count(grid) == 7);
        // Category 8 ("Cute"), newest first.
        assertEquals(Arrays.asList("49", "61", "46", "58", "55", "52", "64"), ids(tapThumbnail(grid, 0)));
        // The go-to-page button shows once a page has loaded.
        assertEquals(View.VISIBLE, category.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void singleViewOpensAtTappedImageMovesAndLoadsNextPage() {
        startSection();
        // Position 3 is the fourth thumbnail, which the pager must open on.
        Intent intent = tapThumbnail(latestGrid(), 3);
        assertEquals(SingleDPImagesView.class.getName(), intent.getComponent().getClassName());
        Activity single = Robolectric.buildActivity(SingleDPImagesView.class, intent).setup().get();
        ViewPager pager = single.findViewById(R.id.pager);
        TextView pos = single.findViewById(R.id.txtpos);
        assertEquals(3, pager.getCurrentItem());
        // The position label is one-based.
        assertEquals("4", pos.getText().toString());
        // The total shows all 22 image statuses, not only the ten loaded so far.
        assertEquals("22", ((TextView) single.findViewById(R.id.txttotal)).getText().toString());

        single.findViewById(R.id.ibtnnext).performClick();
        assertEquals("5", pos.getText().toString());
        single.findViewById(R.id.ibtnpriv).performClick();
        assertEquals("4", pos.getText().toString());
        assertEquals(3, pager.getCurrentItem());

        // Six taps move from position 3 to position 9, the last image of page 1.
        for (int i = 3; i < 9; i++) {
            single.findViewById(R.id.ibtnnext).performClick();
        }
        assertEquals("10", pos.getText().toString());
        // Reaching the last loaded image makes the view fetch page 2 into the pager.
        waitFor("the next page in the pager", () -> pager.getAdapter().getCount() == 20);
        single.findViewById(R.id.ibtnnext).performClick();
        assertEquals("11", pos.getText().toString());
    }

    /** Opens the DP category with this id, once its images have loaded. */
    private static Activity openCategory(String catid, int images) {
        // Starts the category directly with a catid extra, with no tap on a category row.
        Activity category = Robolectric.buildActivity(CategoryViewDPImagesStatus.class, new Intent(
                RuntimeEnvironment.getApplication(), CategoryViewDPImagesStatus.class).putExtra("catid", catid)).setup().get();
        waitFor("the category's images", () -> count(category.findViewById(R.id.recycler_view)) == images);
        return category;
    }

    /** Until closed, the server answers "not json" on the API's path and notes the queries. */
    private static AutoCloseable answerNotJson(List<String> queries) {
        // Registered for the API's whole path, so every request under it, for any query, gets this
        // answer.
        return answerWith("/api/api.php", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // The declared length, 8, is the byte length of "not json".
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 8);
            exchange.getResponseBody().write("not json".getBytes());
            exchange.close();
        });
    }

    /** Pulls the screen's grid to refresh offline and scrolls it: the grid empties, no crash. */
    private static void refreshOffline(Object screen, RecyclerView grid) {
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // After onRefresh, scrolling runs the endless listener on the emptied grid.
        grid.scrollBy(0, 1000);
        // With no network, the grid lays out no rows.
        waitFor("the emptied grid", () -> grid.getChildCount() == 0);
    }

    @Test
    public void refreshOfflineEmptiesEachGrid() {
        View section = startSection();
        Activity category = openCategory("8", 7);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before loading the popular grid.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        // The fragment in the DP container is the refresh listener for the latest grid.
        refreshOffline(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentdpimage), latestGrid());
        refreshOffline(category, category.findViewById(R.id.recycler_view));

        shadowOf(cm).setActiveNetworkInfo(online);
        ((View) section.getParent()).findViewById(R.id.navigation_popular).performClick();
        waitFor("popular DP images", () -> section.findViewById(R.id.recycler_view) != null
                && count(section.findViewById(R.id.recycler_view)) == 10);
        goOffline();
        refreshOffline(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentdpimage),
                section.findViewById(R.id.recycler_view));
    }

    @Test
    public void categoryAnswerThatIsNotJsonHidesTheLoader() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        try (AutoCloseable notJson = answerNotJson(asked)) {
            // No catid extra is given; the request is made anyway and its answer is not JSON.
            Activity category = Robolectric.buildActivity(CategoryViewDPImagesStatus.class, new Intent(
                    RuntimeEnvironment.getApplication(), CategoryViewDPImagesStatus.class)).setup().get();
            // The loader shows as the request starts, before the server is asked.
            waitFor("the request", () -> !asked.isEmpty());
            View loader = category.findViewById(R.id.rel_screen_loder);
            // The loader must hide after an answer that cannot be parsed.
            waitFor("the loader to go", () -> loader.getVisibility() == View.GONE);
        }
    }

    @Test
    public void refreshWhilePageTwoLoadsKeepsOnlyPageOne() throws Exception {
        View section = startSection();
        RecyclerView grid = latestGrid();
        CountDownLatch release = new CountDownLatch(1);
        // Only requests whose query holds "page=2" are held; refreshes for page 1 are answered at
        // once.
        try (AutoCloseable held = holdAnswers("/api/api.php", "page=2", release)) {
            grid.scrollToPosition(9);
            // Eleven is the ten images plus the null loading row added while page 2 loads.
            waitFor("the loading row", () -> count(grid) == 11);
            section.findViewById(R.id.btnRefresh).performClick();
            waitFor("page 1 again", () -> count(grid) == 10);
            // Frees the held page-2 answer after the refresh, so it arrives late.
            release.countDown();
            // Runs the looper for a second, so a late answer that would change the grid has time
            // to be applied.
            settle();
        }
        // The grid must still hold page 1 alone, with no page 2 appended.
        assertEquals(LATEST_PAGE_1, ids(tapThumbnail(grid, 0)));
    }

    @Test
    public void singleViewFromCategoryAsksThatCategorysNextPage() throws Exception {
        Activity category = openCategory("8", 7);
        // As if the server paged by 5, the last of the 7 images asks for page 2.
        Intent intent = tapThumbnail(category.findViewById(R.id.recycler_view), 5).putExtra("limit", 5);
        List<String> asked = new CopyOnWriteArrayList<>();
        try (AutoCloseable notJson = answerNotJson(asked)) {
            Activity single = Robolectric.buildActivity(SingleDPImagesView.class, intent).setup().get();
            single.findViewById(R.id.ibtnnext).performClick();
            // The progress dialog shows as the request starts, before the server is asked.
            waitFor("the request", () -> !asked.isEmpty());
            // The dialog must close after an answer that is not JSON.
            waitFor("the progress dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // Exactly one request is made: page 2 of category 8's image statuses.
        assertEquals(Arrays.asList("req=statuslist&statustype=imagestatus&category_id=8&page=2"), asked);
    }
}
