/*
 * Merges one page of saved-for-later results into the cart fragment's shared paging state and
 * redraws its lists while the fragment is attached. pageInfo describes the page that was
 * requested.
 */
package app.cart;

import app.api.request.FancyApi;

public class CartLoadCallback implements FancyApi.PagedListener {
    public final UnifiedCartFragment fragment;
    public final FancyApi.LaterCartItems pageInfo;

    public CartLoadCallback(UnifiedCartFragment fragment, FancyApi.LaterCartItems pageInfo) {
        this.fragment = fragment;
        this.pageInfo = pageInfo;
    }

    @Override
    public void onResult(FancyApi.ResultList listResult, FancyApi.PageCursors cursors) {
        fragment.totalPages = pageInfo.pages;
        // Stale or repeated pages are skipped. With fragment.currentPage at 2, a reply for page 2
        // adds nothing, but loadingMore is still cleared below.
        if(fragment.currentPage < pageInfo.currentPage){
            fragment.currentPage = pageInfo.currentPage;
            fragment.laterItems.addAll(listResult);
            if (!fragment.isAdded())
                return;
            fragment.updateListViews();
        }

        fragment.loadingMore = false;
    }

    @Override
    public void onError(String errMsg) {
        if (!fragment.isAdded())
            return;
        String TAG = UnifiedCartFragment.TAG;
        // On failure the later list is replaced by an empty one before the views redraw.
        fragment.laterItems = new FancyApi.ResultList();
        fragment.updateListViews();
        fragment.loadingMore = false;
    }

    @Override
    public void onCancel() {
        fragment.loadingMore = false;
    }
}
