/*
 * Handles the response to a BitPay request made from checkout. On success it closes the progress
 * dialog and starts the BitPay checkout screen for a result, passing the invoice's url and id plus
 * the checkout id. On error it closes the dialog and shows a fatal error dialog, and cancellation
 * does nothing.
 */
package app.cart;

import android.content.Intent;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.R;
import com.zallavia.app.activities.payment.BitPayCheckoutActivity;
import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import java.util.HashMap;

public class BitPayCallback implements ApiListener {
    public final UnifiedCheckoutActivity activity;
    public final FullScreenProgressDialog dialog;
    public final int checkoutId;

    public BitPayCallback(UnifiedCheckoutActivity activity, FullScreenProgressDialog dialog, int checkoutId) {
        this.activity = activity;
        this.dialog = dialog;
        this.checkoutId = checkoutId;
    }

    @Override
    public void onResult(ResponseMap result) {
        dialog.dismiss();
        Intent intent = new Intent(activity, BitPayCheckoutActivity.class);
        // When the response has no "invoice" map, the screen is still started, but without any
        // extras.
        final HashMap invoice = result.getMap("invoice");
        if (invoice != null) {
            intent.putExtra("url", (String) invoice.get("url"));
            intent.putExtra("invoice_id", (String) invoice.get("invoice_id"));
            intent.putExtra("checkout_id", checkoutId);
        }
        activity.startActivityForResult(intent, 8032);
    }

    @Override
    public void onError(String code) {
        dialog.dismiss();
        // The generic no-connection message is swapped for a BitPay-specific one; any other code
        // is shown as given.
        String msg = code.equals(activity.getString(R.string.err_no_connection)) ?
            activity.getString(R.string.err_bitpay_no_connection) :
            code;
        activity.showFatalErrorDialog(msg);
    }

    @Override
    public void onCancel() {
    }
}
