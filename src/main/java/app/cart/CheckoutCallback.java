/*
 * Receives the checkout data returned after a checkout step is submitted. A success dismisses the
 * progress dialog, stores the result on the activity as its checkout data and re-sorts the sale
 * items. Then the step callback is given the result, or the step view is redrawn when no callback
 * was given. A failure toasts the message and tells any step callback that it failed.
 */
package app.cart;

import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class CheckoutCallback implements ApiListener {
    public final UnifiedCheckoutActivity activity;
    public final FullScreenProgressDialog dialog;
    public final UnifiedCheckoutActivity.SubmitCallback callback;

    public CheckoutCallback(UnifiedCheckoutActivity activity, FullScreenProgressDialog dialog, UnifiedCheckoutActivity.SubmitCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onResult(ResponseMap result) {
        dialog.dismiss();
        activity.checkoutData = result;
        activity.sortSaleItems();
        // The callback is cast to the step variant, so a non-null callback must be a
        // StepSubmitCallback.
        if (callback != null) {
            ((UnifiedCheckoutActivity.StepSubmitCallback)callback).call(result);
        } else {
            activity.refreshStepView();
        }
    }

    @Override
    public void onError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        if (callback != null) {
            ((UnifiedCheckoutActivity.StepSubmitCallback)callback).fail();
        }
    }

    @Override
    public void onCancel() {}
}
