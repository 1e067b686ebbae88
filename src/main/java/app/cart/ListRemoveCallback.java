/*
 * Handles a paged reply after an item leaves the saved-for-later list. The item is removed from
 * laterItems, the lists redraw and the collections reload. Errors show a toast, and both errors
 * and cancels close the progress dialog.
 */
package app.cart;

import android.widget.Toast;

import app.api.request.FancyApi;

public class ListRemoveCallback implements FancyApi.PagedListener {
    public final UnifiedCartFragment fragment;
    public final FancyApi.ResponseMap item;

    public ListRemoveCallback(UnifiedCartFragment fragment, FancyApi.ResponseMap item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onResult(FancyApi.ResultList results, FancyApi.PageCursors cursors) {
        String TAG = UnifiedCartFragment.TAG;
        if (fragment.laterItems != null) {
            fragment.laterItems.remove(item);
            fragment.updateListViews();
            UnifiedCartFragment.dismissProgressDialog(fragment);
        }
        fragment.loadCollection();
    }

    @Override
    public void onError(String errMsg) {
        Toast.makeText(fragment.getActivity(), errMsg, Toast.LENGTH_SHORT).show();
        UnifiedCartFragment.dismissProgressDialog(fragment);
    }

    @Override
    public void onCancel() {
        UnifiedCartFragment.dismissProgressDialog(fragment);
    }
}
