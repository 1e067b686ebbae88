/*
 * Second step of the Google Pay flow: it takes the checkout created from the Google Pay shipping
 * address and opens UnifiedCheckoutActivity for a result. Along with the checkout bytes it passes
 * pay_with_google true and the PaymentData wrapped by GoogleWalletHelper. Each outcome dismisses
 * the progress dialog first; an error also shows a short toast.
 */
package app.cart;

import android.content.Intent;
import android.widget.Toast;

import app.api.request.FancyApi;
import app.ui.base.GoogleWalletHelper;
import app.ui.util.ViewUtils;

import com.google.android.gms.wallet.PaymentData;
import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class GooglePayCheckoutCallback implements FancyApi.ApiListener {
    public final UnifiedCartFragment fragment;
    public final FullScreenProgressDialog progressDialog;
    public final PaymentData paymentData;

    public GooglePayCheckoutCallback(UnifiedCartFragment fragment, FullScreenProgressDialog progressDialog, final PaymentData paymentData) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.paymentData = paymentData;
    }


    @Override
    public void onResult(FancyApi.ResponseMap result) {
        progressDialog.dismiss();
        ViewUtils.isRapidClick();

        Intent i = new Intent(fragment.getActivity(), UnifiedCheckoutActivity.class);
        i.putExtra("checkout", result.toBytes());
        i.putExtra("pay_with_google", true);
        i.putExtra("payment_data", GoogleWalletHelper.wrapPaymentData(paymentData));
        // The same request code as CheckoutLaunchCallback, so the fragment handles the result of
        // both checkout paths in one place.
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
