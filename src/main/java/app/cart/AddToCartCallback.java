/*
 * Handles the reply to an add-to-cart request made from an ExpressCheckoutView. On success it
 * opens the cart with the reply, closes the host's spinner and dialog shortly afterwards, and
 * records an "Add to Cart" analytics event. An error goes to the host's listener, and a cancel
 * only hides the spinner.
 */
package app.cart;

import android.os.Handler;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.activities.payment.UnifiedCartActivity;
import com.zallavia.app.network.NetworkData;

public class AddToCartCallback implements ApiListener {
    public final ExpressCheckoutView host;
    public final int optionId;
    public final boolean express;

    public AddToCartCallback(final ExpressCheckoutView host, final int optionId, final boolean isExpress) {
        this.host = host;
        this.optionId = optionId;
        this.express = isExpress;
    }

    @Override
    public void onError(String error) {
        host.listener.onError(error);
        host.listener.hideSpinner();
    }

    @Override
    public void onResult(ResponseMap result) {
        UnifiedCartActivity.openCart(host.activity, result);
        // The spinner and dialog are closed 100 ms after the cart is opened, through a Handler on
        // the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                host.listener.hideSpinner();
                host.listener.dismiss();
            }
        }, 100L);

        {
            // An option id of 0 is sent as null, so an add with no chosen option records no option
            // id.
            NetworkData.trackEvent(host.activity, "Add to Cart",
                    "sale id", String.valueOf(host.sale.getValue("sale_id")),
                    "option id", optionId == 0 ? null : String.valueOf(optionId),
                    "express", express,
                    "ad", host.dealActive,
                    "via", host.blankText,
                    "section", host.errorText);
        }
    }

    @Override
    public void onCancel() {
        host.listener.hideSpinner();
    }
}
