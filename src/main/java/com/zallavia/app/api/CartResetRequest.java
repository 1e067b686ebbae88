package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;

/** Empties the signed-in user's cart after a payment. */
public class CartResetRequest extends FancyApi.ApiRequest {
    public CartResetRequest(Context context) {
        super(context);
        url = "https://api.shop.example/v1/carts/reset";
        method = "POST";
    }

    /** Sends the reset; no caller waits for its answer. */
    public void execute(OrderCallback callback) {
        start(null);
    }
}
