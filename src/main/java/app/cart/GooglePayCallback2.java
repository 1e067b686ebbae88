/*
 * Receives Google Pay data in the cart and starts a checkout from its shipping address. Null
 * PaymentData and cancellation do nothing, and a missing address shows a toast. Otherwise a
 * full-screen progress dialog appears and a checkout-create request is sent with the address.
 * GooglePayCheckoutCallback receives the reply together with the payment data.
 */
package app.cart;

import android.widget.Toast;

import app.api.request.FancyApi;
import app.ui.base.GoogleWalletHelper;

import com.google.android.gms.wallet.PaymentData;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import org.json.JSONObject;

public class GooglePayCallback2 implements GoogleWalletHelper.PaymentCallback {
    public final UnifiedCartFragment fragment;
    public GooglePayCallback2(final UnifiedCartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPaymentData(PaymentData paymentData) {
        if (paymentData != null) {
            JSONObject address = GoogleWalletHelper.getShippingAddressJson(paymentData);
            if (address == null) {
                Toast.makeText(fragment.getActivity(), "Failed to retrieve the address from Google", Toast.LENGTH_SHORT).show();
            } else {
                FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show(fragment.getActivity());
                FancyApi.CheckoutCreate task = new FancyApi.CheckoutCreate(fragment.getActivity());
                // The address is sent as JSON text with false as the second argument, the same
                // call SamsungPayManager makes for its first address.
                task.setShippingAddress(address.toString(), false);
                progressDialog.setTaskToCancel(task);
                task.start(new GooglePayCheckoutCallback(fragment, progressDialog, paymentData));
            }
        }
    }

    @Override
    public void onPaymentCancelled() {
    }
}
