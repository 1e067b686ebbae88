/*
 * Returns the outcome of the BitPay checkout request from its activity. On success the activity
 * finishes with RESULT_OK and the reply bytes under "confirmation". An error shows a dialog that
 * cannot be cancelled; its only button, Done, closes it and finishes the activity, and this path
 * sets no result itself. Cancel does nothing.
 */
package app.cart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.R;
import com.zallavia.app.activities.payment.BitPayCheckoutActivity;
import com.zallavia.app.widgets.styled.StyledDialog;

public class BitPayResultCallback implements ApiListener {
    public final BitPayCheckoutActivity activity;

    public BitPayResultCallback(final BitPayCheckoutActivity host) {
        activity = host;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(final ResponseMap result) {
        final Intent data = new Intent();
        data.putExtra("confirmation", result.toBytes());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onError(String error) {
        final StyledDialog dialog = new StyledDialog(activity);
        // Only the generic failed-checkout text is swapped for a more specific message; any other
        // error text is shown as received.
        if (error.equals(activity.getString(R.string.error_failed_checkout))) {
            error = activity.getString(R.string.msg_00349);
        }
        dialog.setDialogTitle(R.string.product_prompt_purchase_error);
        dialog.setMessage(error);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.button_done, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.removePositiveButton();
        dialog.show();
    }
}
