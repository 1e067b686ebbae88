/*
 * Finishes the Google Pay express flow once the checkout is created. The progress dialog is
 * dismissed and the unified checkout screen opens with the checkout response as bytes, a
 * pay-with-Google flag, the wrapped payment data and the express JSON as a string. Errors show a
 * short toast, and cancellation only closes the dialog.
 */
package app.cart;

import android.content.Intent;
import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.ui.base.GoogleWalletHelper;

import com.google.android.gms.wallet.PaymentData;
import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import org.json.JSONObject;

public class GooglePayResultCallback implements ApiListener {
    public final ExpressCheckoutView owner;
    public final FullScreenProgressDialog dialog;
    public final PaymentData paymentData;
    public final JSONObject expressJson;

    public GooglePayResultCallback(ExpressCheckoutView view, FullScreenProgressDialog dialog, PaymentData data, JSONObject express) {
        this.owner = view;
        this.dialog = dialog;
        this.paymentData = data;
        this.expressJson = express;
    }

    @Override
    public void onResult(ResponseMap result) {
        dialog.dismiss();
        Intent intent = new Intent(owner.activity, UnifiedCheckoutActivity.class);
        // The response map and the JSON object are flattened to bytes and a string so they can
        // travel as intent extras.
        intent.putExtra("checkout", result.toBytes());
        intent.putExtra("pay_with_google", true);
        intent.putExtra("payment_data", GoogleWalletHelper.wrapPaymentData(paymentData));
        intent.putExtra("express", expressJson.toString());
        owner.activity.startActivity(intent);
    }

    @Override
    public void onError(String message) {
        dialog.dismiss();
        Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
