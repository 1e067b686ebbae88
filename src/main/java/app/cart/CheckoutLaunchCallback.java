/*
 * Turns the reply to the cart fragment's checkout-create request into the checkout screen. Each
 * outcome dismisses the progress dialog. Success starts UnifiedCheckoutActivity for a result, with
 * the reply bytes under "checkout" and request code REQUEST_CHECKOUT; an error shows a short
 * toast.
 */
package app.cart;

import android.content.Intent;
import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.ui.util.ViewUtils;

import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class CheckoutLaunchCallback implements ApiListener {
    public final UnifiedCartFragment fragment;
    public final FullScreenProgressDialog progressDialog;

    public CheckoutLaunchCallback(final UnifiedCartFragment fragment, final FullScreenProgressDialog props) {
        this.fragment = fragment;
        this.progressDialog = props;
    }

    @Override
    public void onResult(ResponseMap result) {
        // A detached fragment dismisses the progress dialog and returns at once.
        if (!fragment.isAdded()) {
            progressDialog.dismiss();
            return;
        }
        ViewUtils.isRapidClick();

        progressDialog.dismiss();
        // The attachment check above matters here: getActivity returns null for a detached
        // fragment, and a detached fragment cannot start an activity for a result.
        Intent i = new Intent(fragment.getActivity(), UnifiedCheckoutActivity.class);
        i.putExtra("checkout", result.toBytes());
        fragment.startActivityForResult(i, UnifiedCartFragment.REQUEST_CHECKOUT);
    }

    @Override
    public void onError(String error) {
        progressDialog.dismiss();
        Toast.makeText(fragment.getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        progressDialog.dismiss();
    }
}
