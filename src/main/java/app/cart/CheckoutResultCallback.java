/*
 * Closes out the checkout activity when the purchase request replies. On success the dialog closes
 * and the confirmation, checkout data and payment method are bundled. launchConfirmation then
 * decides whether the bundle opens the confirmation screen or becomes the activity's result. On
 * error one declined-card message is swapped for another before a fatal error dialog shows it.
 */
package app.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.api.request.FancyApi;

import com.zallavia.app.R;
import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.activities.payment.UnifiedConfirmationActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class CheckoutResultCallback implements FancyApi.ApiListener {
    public final UnifiedCheckoutActivity activity;
    public final FullScreenProgressDialog dialog;

    public CheckoutResultCallback(UnifiedCheckoutActivity activity, FullScreenProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResult(FancyApi.ResponseMap returnedData) {
        dialog.dismiss();
        // Fired on both success and error with no listener, so nothing in this class reacts to its
        // reply.
        new FancyApi.CartItemRequest(activity).start((FancyApi.ApiListener) null);

        Bundle data = new Bundle();
        data.putByteArray("confirmation", returnedData.toBytes());
        data.putByteArray("checkout", activity.checkoutData.toBytes());
        data.putString("payment_method", activity.getPaymentMethod());

        if (activity.launchConfirmation) {
            Intent intent = new Intent(activity, UnifiedConfirmationActivity.class);
            intent.putExtras(data);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtras(data);
            activity.setResult(Activity.RESULT_OK, intent);
        }

        // finish runs in both branches after startActivity or setResult, so the result is already
        // set when the activity closes.
        activity.finish();
    }

    @Override
    public void onError(String errMsg) {
        dialog.dismiss();
        new FancyApi.CartItemRequest(activity).start((FancyApi.ApiListener) null);
        if (errMsg.equals(activity.getString(R.string.msg_cc_declined))) {
            errMsg = activity.getString(R.string.msg_cc_declined_alt);
        }
        activity.showFatalErrorDialog(errMsg);
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
