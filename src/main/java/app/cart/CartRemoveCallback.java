/*
 * On success the given item is removed from the fragment's wishlist items, the lists redraw and
 * the collections reload. Errors show a short toast, and both errors and cancels close the
 * progress dialog.
 */
package app.cart;

import android.widget.Toast;

import app.api.request.FancyApi;

public class CartRemoveCallback implements FancyApi.ApiListener {
    public final UnifiedCartFragment fragment;
    public final FancyApi.ResponseMap item;

    public CartRemoveCallback(UnifiedCartFragment fragment, FancyApi.ResponseMap item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onResult(FancyApi.ResponseMap returnedData) {
        String TAG = UnifiedCartFragment.TAG;
        // wishlistItems may be null before the wishlist has loaded; in that case only
        // loadCollection runs.
        if (fragment.wishlistItems != null) {
            fragment.wishlistItems.remove(item);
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
