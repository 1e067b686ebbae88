/*
 * Cancelling the dialog ends the BitPay checkout activity with RESULT_CANCELED, and the activity
 * reports that to its caller.
 */
package app.cart;

import android.app.Activity;
import android.content.DialogInterface;

import com.zallavia.app.activities.payment.BitPayCheckoutActivity;

public class BitPayCancelListener implements DialogInterface.OnCancelListener {
    public final BitPayCheckoutActivity activity;
    public BitPayCancelListener(final BitPayCheckoutActivity host) {
        activity = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
