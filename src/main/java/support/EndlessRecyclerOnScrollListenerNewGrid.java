package support;

import android.support.v7.widget.GridLayoutManager;

/**
 * The endless listener for the DP-image grid, whose callers only load pages.
 */
public abstract class EndlessRecyclerOnScrollListenerNewGrid extends EndlessRecyclerOnScrollListener {

    public EndlessRecyclerOnScrollListenerNewGrid(GridLayoutManager gridLayoutManager) {
        super(gridLayoutManager);
    }

    @Override
    public abstract void onLoadMore(int current_page);

    @Override
    public void onFirstVisibleItem(int firstVisibleItem) {
    }
}
