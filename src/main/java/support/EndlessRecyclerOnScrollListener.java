package support;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reports the first visible position on every scroll, and asks for the next page once when the
 * end of the list comes near; it asks again only after the list has grown.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows may remain below the last visible one before the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 1;
    private boolean loading = false;
    /**
     * The row count when the last page was asked for. The callers append a null loading row while
     * a page loads, so the list counts as grown only when it holds more than that one extra row.
     */
    private int totalAtLoad = 0;
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onFirstVisibleItem(mLinearLayoutManager.findFirstVisibleItemPosition());
        int totalItemCount = mLinearLayoutManager.getItemCount();
        // A list that shrank (a refresh or a page picked in a dialog) starts counting again.
        if (loading && (totalItemCount > totalAtLoad + 1 || totalItemCount < totalAtLoad)) {
            loading = false;
        }
        if (!loading && totalItemCount > 0
                && mLinearLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            loading = true;
            totalAtLoad = totalItemCount;
            current_page++;
            try {
                onLoadMore(current_page);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public abstract void onLoadMore(int current_page) throws Throwable;

    public abstract void onFirstVisibleItem(int firstVisibleItem);
}
