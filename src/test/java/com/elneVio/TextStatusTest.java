/*
 * Drives the app's text statuses through Robolectric against stubbed API answers. Each test starts
 * the main screen, selects the second tab, waits for the inner fragment's list to lay out rows,
 * then taps, scrolls or pages and checks the row texts. openTextSection, then innerView or
 * innerList, must come in that order: the inner fragment and its RecyclerView exist only after the
 * tab switch, and rows only after the load; waitFor polls for each step. The expected texts follow
 * the stub data: 22 latest text statuses, ten per page, newest first for Latest and most viewed
 * first for Popular.
 */
package com.elneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The text section: Latest, Popular and Category lists reached from the main
 * screen's Text tab, and the single text view opened from a row.
 */
public class TextStatusTest extends AppTestCase {

    /** The main screen on its Text tab; returns the text section's own view. */
    private static View openTextSection(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The fragment container is polled for, not read straight after select(), so a tab switch
        // that has not yet put the fragment in place gives no null.
        waitFor("the text section", () -> activity.findViewById(R.id.fragmenttext) != null);
        // The container's parent is returned because the tests look up the bottom navigation
        // buttons, such as navigation_popular, from it.
        return (View) activity.findViewById(R.id.fragmenttext).getParent();
    }

    /** The view of the inner fragment shown in the text section, or null. */
    private static View innerView(MainActivity activity) {
        // Looked up fresh on each call: the bottom navigation replaces the fragment in
        // fragmenttext, so a kept reference would point at the old one.
        Fragment inner = activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttext);
        return inner == null ? null : inner.getView();
    }

    /** The list of the inner fragment shown in the text section, once its rows are laid out. */
    private static RecyclerView innerList(MainActivity activity, int listId) {
        // innerView is called twice so the first check guards against a null view before
        // findViewById runs on it.
        waitFor("the inner list", () -> innerView(activity) != null && innerView(activity).findViewById(listId) != null);
        RecyclerView list = innerView(activity).findViewById(listId);
        // Rows appear only once the stub API has answered, so a list with no children means the
        // load is still pending.
        waitFor("rows", () -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Gives the first laid-out row's text for the id, or an empty string when no row is laid out,
     * so waitFor conditions such as first(...).equals("1") stay false instead of throwing.
     */
    private static String first(RecyclerView list, int textId) {
        List<String> texts = rowTexts(list, textId);
        return texts.isEmpty() ? "" : texts.get(0);
    }

    @Test
    public void latestTextPagesGoesToChosenPageAndRefreshes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTextSection(activity);
        RecyclerView list = innerList(activity, R.id.recycler_view);
        // newest first: Status 14 is the latest text status of stubs/data
        assertEquals("1", first(list, R.id.txtNumber));
        assertEquals("<b>Status 14</b> text about attitude", first(list, R.id.txtStatus));

        // Scrolling to the last of the ten rows makes the list ask for page 2, taking the count
        // from 10 to 20.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(10);
        // Row numbers run on across pages, so "11" is the first row of page 2; its index among the
        // laid-out children is looked up because which rows are on screen depends on the scroll.
        waitFor("row 11", () -> rowTexts(list, R.id.txtNumber).contains("11"));
        int row11 = rowTexts(list, R.id.txtNumber).indexOf("11");
        assertEquals("<b>Status 8</b> text about attitude", rowTexts(list, R.id.txtStatus).get(row11));

        innerView(activity).findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three entries: 22 statuses at ten per page make pages of 10, 10 and 2.
        assertEquals(3, dialog.getListView().getCount());
        // page 2 is shown: the dialog marks "Page 2"
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Position 2 is the third entry, page 3; afterwards only its two rows, numbered 21 and 22,
        // are shown.
        dialog.getListView().performItemClick(null, 2, 2);
        waitFor("page 3", () -> rowTexts(list, R.id.txtNumber).equals(Arrays.asList("21", "22")));
        assertEquals(Arrays.asList("<b>Status 2</b> text about attitude", "<b>Status 19</b> text about friendship"),
                rowTexts(list, R.id.txtStatus));
        // Choosing a page also dismisses the dialog.
        assertFalse(dialog.isShowing());

        // Refresh goes back to page 1 and drops the later pages: the count falls from 20 back to
        // 10.
        innerView(activity).findViewById(R.id.btnRefresh).performClick();
        waitFor("page 1 again", () -> first(list, R.id.txtNumber).equals("1"));
        assertEquals("<b>Status 14</b> text about attitude", first(list, R.id.txtStatus));
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void popularTextListsMostViewedFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View section = openTextSection(activity);
        // The Latest list is waited for first, so the Popular button is tapped only once the
        // section has loaded.
        innerList(activity, R.id.recycler_view);
        section.findViewById(R.id.navigation_popular).performClick();
        // Popular uses the same container as Latest, so the test waits for the fragment type to
        // change; waiting for a list would be met at once by the old Latest list.
        waitFor("the popular list", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmenttext) instanceof textfragment.PopularTextFragment);
        RecyclerView list = innerList(activity, R.id.recycler_view);
        // views in stubs/data: Status 22 2275, Status 1 2112, Status 3 2018, Status 5 1924
        List<String> texts = rowTexts(list, R.id.txtStatus);
        assertEquals(Arrays.asList("<b>Status 22</b> text about friendship", "<b>Status 1</b> text about friendship",
                "<b>Status 3</b> text about life", "<b>Status 5</b> text about attitude"), texts.subList(0, 4));
        // Row numbers start again at 1 in popularity order; they are positions, not status ids.
        assertEquals(Arrays.asList("1", "2", "3", "4"), rowTexts(list, R.id.txtNumber).subList(0, 4));
    }

    @Test
    public void textCategoryOpensItsOwnStatuses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View section = openTextSection(activity);
        innerList(activity, R.id.recycler_view);
        section.findViewById(R.id.navigation_catgory).performClick();
        RecyclerView categories = innerList(activity, R.id.category_recycler_view);
        // innerList waits only for a first row, so all three names are awaited before their order
        // is compared.
        waitFor("three categories", () -> rowTexts(categories, R.id.textCategoryName).size() == 3);
        assertEquals(Arrays.asList("Friendship", "Attitude", "Life"), rowTexts(categories, R.id.textCategoryName));

        // Child 1 is the second category, Attitude; Robolectric does not launch the screen the tap
        // starts, so the test builds CategoryViewTextStatus itself from the captured intent.
        categories.getChildAt(1).findViewById(R.id.LLcatclick).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(CategoryViewTextStatus.class.getName(), intent.getComponent().getClassName());
        CategoryViewTextStatus screen = Robolectric.buildActivity(CategoryViewTextStatus.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // category 5 (Attitude) holds 7 text statuses in stubs/data
        waitFor("the category's statuses", () -> list.getAdapter().getItemCount() == 7 && list.getChildCount() > 0);
        assertEquals("Attitude", screen.getSupportActionBar().getTitle());
        // Status 14 leads here as well, being the newest Attitude status, and every row must end
        // in that category's text.
        assertEquals("<b>Status 14</b> text about attitude", first(list, R.id.txtStatus));
        for (String text : rowTexts(list, R.id.txtStatus)) {
            assertTrue(text, text.endsWith("text about attitude"));
        }
    }

    /** The latest list scrolls smoothly to a row (its layout manager sets the speed). */
    @Test
    public void latestTextSmoothScrollsToARow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTextSection(activity);
        RecyclerView list = innerList(activity, R.id.recycler_view);
        list.smoothScrollToPosition(9);
        waitFor("row 9 after the scroll", () -> !list.getLayoutManager().isSmoothScrolling()
                && list.findViewHolderForAdapterPosition(9) != null);
    }

    @Test
    public void textCategoryRefreshesShowsItsPageButtonAndPagesOnInItsCategory() throws Exception {
        // The category screen is built directly with the catid and catname extras instead of
        // through the category list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryViewTextStatus.class)
                .putExtra("catid", "5").putExtra("catname", "Attitude");
        CategoryViewTextStatus screen;
        // a pull to refresh while the first page loads: the earlier request's reply is dropped
        CountDownLatch release = new CountDownLatch(1);
        // Answers for category 5 are held until release counts down, so the first load and the
        // refresh are both waiting at once.
        try (AutoCloseable held = holdAnswers("/videoapp/api/api.php", "category_id=5", release)) {
            screen = Robolectric.buildActivity(CategoryViewTextStatus.class, intent).setup().get();
            screen.onRefresh();
            // Both replies are let go together; the count of 7 below shows the page was kept once
            // and not added twice.
            release.countDown();
            settle();
        }
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor("the rows", () -> list.getChildCount() > 0);
        assertEquals(7, list.getAdapter().getItemCount());
        // The page button stays visible after the refresh.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab).getVisibility());

        // the single view asks the next page of the same category (as if it had one)
        list.getChildAt(0).findViewById(R.id.llClick).performClick();
        // total_rec is set to 17 so the single view sees more statuses than the 7 loaded and will
        // ask for another page.
        Intent single = nextStartedActivity().putExtra("total_rec", 17);
        AtomicReference<String> asked = new AtomicReference<>();
        // Each request to the text API is recorded, then passed on to the stub server's handler so
        // it is still answered as usual.
        try (AutoCloseable seen = answerWith("/statusapp/api/api.php", exchange -> {
            asked.set(exchange.getRequestURI().getRawQuery());
            api.getHandler().handle(exchange);
        })) {
            SingleTextStatusView view = Robolectric.buildActivity(SingleTextStatusView.class, single).setup().get();
            ((ViewPager) view.findViewById(R.id.pager)).setCurrentItem(6);
            // Position 6 is the last of the 7 loaded statuses; moving there sends the next-page
            // request whose raw query is checked below.
            waitFor("the next page's request", () -> asked.get() != null);
        }
        assertTrue(asked.get(), asked.get().contains("category_id=5"));

        // an offline pull to refresh empties the list, and the screen with it
        goOffline();
        // With no network the refresh clears the list and nothing reloads, so the row count drops
        // to 0.
        screen.onRefresh();
        waitFor("no rows", () -> list.getChildCount() == 0);
    }

    @Test
    public void singleTextViewMovesLikesCopiesSharesAndLoadsMore() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTextSection(activity);
        RecyclerView list = innerList(activity, R.id.recycler_view);
        // innerList guarantees only one row, and the tap needs the second.
        waitFor("the second row", () -> rowTexts(list, R.id.txtNumber).size() > 1);
        list.getChildAt(1).findViewById(R.id.llClick).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(SingleTextStatusView.class.getName(), intent.getComponent().getClassName());
        SingleTextStatusView screen = Robolectric.buildActivity(SingleTextStatusView.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        TextView pos = screen.findViewById(R.id.txtpos);
        waitFor("the status", () -> pager.getChildCount() > 0);
        // the second newest: Status 9, its HTML shown as plain text
        assertEquals(1, pager.getCurrentItem());
        // txtpos counts from 1: pager item 1 reads "2".
        assertEquals("2", pos.getText().toString());
        assertEquals("Status 9 text about life", shownText(pager));

        // From "2", next goes to "3", two taps back reach "1" and one more next returns to "2":
        // each button moves one step.
        screen.findViewById(R.id.ibtnnext).performClick();
        assertEquals("3", pos.getText().toString());
        screen.findViewById(R.id.ibtnpriv).performClick();
        screen.findViewById(R.id.ibtnpriv).performClick();
        assertEquals("1", pos.getText().toString());
        screen.findViewById(R.id.ibtnnext).performClick();
        assertEquals("2", pos.getText().toString());

        ImageButton like = screen.findViewById(R.id.ibtnlike);
        TextView likes = screen.findViewById(R.id.txtlike);
        // The count is the number before the first space of text such as "12 likes".
        int before = Integer.parseInt(likes.getText().toString().split(" ")[0]);
        // The icon is told apart by the drawable resource it was made from; the second tap undoes
        // the like, restoring both icon and count.
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        assertEquals(R.drawable.ic_liked, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertEquals((before + 1) + " likes", likes.getText().toString());
        like.performClick();
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertEquals(before + " likes", likes.getText().toString());

        // Copy puts the text as shown, without the <b> tags, on the clipboard.
        screen.findViewById(R.id.ibtnengcopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Status 9 text about life", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The share is a SEND intent aimed at one messaging package and carrying the same plain
        // text.
        screen.findViewById(R.id.ibtnengwhatsup).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Status 9 text about life", share.getStringExtra(Intent.EXTRA_TEXT));

        // the last loaded status asks for the next page
        pager.setCurrentItem(9);
        // Item 9 is the tenth and last status of page 1; reaching it loads page 2, bringing the
        // adapter to 20.
        assertEquals("10", pos.getText().toString());
        waitFor("page 2", () -> pager.getAdapter().getCount() == 20);
        // Next now moves past the old end, to position 11.
        screen.findViewById(R.id.ibtnnext).performClick();
        assertEquals("11", pos.getText().toString());

        // a next page that is not JSON still closes the progress dialog
        Dialog loaded = ShadowDialog.getLatestDialog();
        // The dialog shown so far is kept so the wait below needs a newer one; the non-JSON reply
        // for the next page must still leave that one closed.
        try (AutoCloseable notJson = answerWith("/statusapp/api/api.php", "not json")) {
            // Item 19 is the last of page 2, so it asks for page 3, which gets the non-JSON
            // answer.
            pager.setCurrentItem(19);
            waitFor("the dialog closed", () -> ShadowDialog.getLatestDialog() != loaded
                    && !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** The text of the pager's current page. */
    private static String shownText(ViewPager pager) {
        // instantiateItem gives the fragment for the current position; its txtSMS view holds the
        // text with the HTML tags rendered away.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(R.id.txtSMS)).getText().toString();
    }
}
