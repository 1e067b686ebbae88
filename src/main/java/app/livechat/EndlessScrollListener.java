/*
 * A scroll listener that asks a subclass for more items when the user reaches the end of a linear
 * list. It fires only once the list holds at least one full request's worth of items. Both
 * constructor arguments are checked, and the listener fails fast on a non-positive page size or a
 * null layout manager.
 */
package app.livechat;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public final int maxItemsPerRequest;
    public final LinearLayoutManager layoutManager;

    public EndlessScrollListener(int maxItemsPerRequest, LinearLayoutManager layoutManager) {
        if (maxItemsPerRequest <= 0) {
            throw new IllegalArgumentException("maxItemsPerRequest <= 0");
        }
        if (layoutManager == null) {
            throw new IllegalArgumentException("layoutManager == null");
        }
        this.maxItemsPerRequest = maxItemsPerRequest;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView v, int dx, int dy) {
        int visibleItemsCount = layoutManager.getChildCount();
        int totalItemsCount = layoutManager.getItemCount();

        // For example, 10 visible children starting at position 40 in a list of 50 items gives 50
        // >= 50, so the end is visible.
        boolean isLastItemVisible = visibleItemsCount + layoutManager.findFirstVisibleItemPosition() >= totalItemsCount;
        // A list shorter than one request's worth is treated as complete, so no further load is
        // triggered.
        boolean hasExceededMaxItemsPerRequest = totalItemsCount >= maxItemsPerRequest;

        boolean shouldLoadMore = isLastItemVisible && hasExceededMaxItemsPerRequest;

        if (shouldLoadMore) {
            // This passes the first visible position. It runs on every scroll event while both
            // conditions hold.
            onLoadMore(layoutManager.findFirstVisibleItemPosition());
        }
    }

    public abstract void onLoadMore(int lastVisibleItemPosition);
}
