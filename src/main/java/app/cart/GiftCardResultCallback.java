/*
 * Completes a gift card checkout. On success the dialog closes, and the confirmation, checkout
 * data, payment method and a giftcard flag are bundled. The bundle is then either passed to a new
 * confirmation screen or set as the activity's result before the activity finishes.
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

public class GiftCardResultCallback implements FancyApi.ApiListener {
    public final UnifiedCheckoutActivity activity;
    public final FullScreenProgressDialog dialog;

    public GiftCardResultCallback(UnifiedCheckoutActivity activity, FullScreenProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResult(FancyApi.ResponseMap returnedData) {
        dialog.dismiss();

        Bundle data = new Bundle();
        data.putByteArray("confirmation", returnedData.toBytes());
        data.putByteArray("checkout", activity.checkoutData.toBytes());
        // This true giftcard flag is the one extra key the bundle carries, letting the receiver
        // tell a gift card purchase apart.
        data.putBoolean("giftcard", true);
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

        activity.finish();
    }

    @Override
    public void onError(String errMsg) {
        dialog.dismiss();
        // An error that equals msg_cc_declined is replaced with msg_cc_declined_alt before the
        // fatal dialog shows it; any other text passes through unchanged.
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
