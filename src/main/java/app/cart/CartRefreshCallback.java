/*
 * Applies a fresh cart from the server to the fragment, drops the given item from the
 * saved-for-later list, scrolls to the top and reloads the collections. A failure shows the
 * message as a short toast, and both failure and cancel close the progress dialog.
 */
package app.cart;

import android.widget.Toast;

import app.api.request.FancyApi;

public class CartRefreshCallback implements FancyApi.ApiListener {
    public final UnifiedCartFragment fragment;
    public final FancyApi.ResponseMap item;

    public CartRefreshCallback(UnifiedCartFragment fragment, FancyApi.ResponseMap item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onResult(FancyApi.ResponseMap returnedData) {
        String TAG = UnifiedCartFragment.TAG;
        fragment.cart = returnedData;
        // cartItems is taken from the reply's items list, so buildCartLayout sees the new
        // contents.
        fragment.cartItems = returnedData.getList("items");
        fragment.buildCartLayout();

        if (fragment.laterItems != null) {
            fragment.laterItems.remove(item);
            fragment.updateListViews();
            UnifiedCartFragment.dismissProgressDialog(fragment);
        }
        // The scroll resets to the top only after the layout is rebuilt, and then loadCollection
        // fetches the lists again.
        fragment.scroller.scrollToTopY(0);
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
