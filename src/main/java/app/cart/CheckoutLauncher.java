/*
 * When the payment step succeeds, opens the checkout activity for a result, passing the checkout
 * data as bytes along with the payment extras. A cancelled payment does nothing.
 */
package app.cart;

import app.ui.util.ViewUtils;

import android.content.Intent;
import android.os.Bundle;

import app.api.request.FancyApi;

import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;

public class CheckoutLauncher implements SamsungPayManager.SamsungPayCallback {
    public final UnifiedCartFragment fragment;

    public CheckoutLauncher(UnifiedCartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPaymentSuccess(FancyApi.ResponseMap checkout, Bundle spayExtras) {
        ViewUtils.isRapidClick();

        Intent intent = new Intent(fragment.getActivity(), UnifiedCheckoutActivity.class);
        intent.putExtra("checkout", checkout.toBytes());
        intent.putExtra("samsungpay", spayExtras);
        // The reply comes back to the fragment's onActivityResult under REQUEST_CHECKOUT.
        fragment.startActivityForResult(intent, UnifiedCartFragment.REQUEST_CHECKOUT);
    }

    @Override
    public void onCancelled() {
        // NOP
    }
}
