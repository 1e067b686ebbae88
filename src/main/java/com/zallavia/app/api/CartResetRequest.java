package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;

/**
 * Empties the signed-in user's cart after a payment; with setParams it leaves one item of a sale
 * in it instead (a purchase from the sale's page).
 */
public class CartResetRequest extends FancyApi.ApiRequest {
    public CartResetRequest(Context context) {
        super(context);
        url = "https://api.shop.example/v1/carts/reset";
        method = "POST";
    }

    /** The one item the cart holds after the reset; instantOrder marks a purchase with Google's buy button. */
    public void setParams(int sellerId, int saleId, int optionId, String sessionKey, boolean instantOrder) {
        params = new String[] { "seller_id:" + sellerId, "sale_item_id:" + saleId, optionId > 0 ? "option_id:" + optionId : null,
                sessionKey != null ? "session_key:" + sessionKey : null, "instant_order:" + instantOrder };
    }

    /** Sends the reset; the callback, when there is one, hears the carts (the one cart) it leaves. */
    public void execute(final OrderCallback callback) {
        start(callback == null ? null : new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap cart) {
                callback.onSuccess(new FancyApi.ResultList(cart), 1);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
