package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;

/** Confirms a payment made on the hosted payment page; the answer holds the order. */
public class PoundPayRequest extends FancyApi.ApiRequest {
    public PoundPayRequest(Context context) {
        super(context);
        method = "POST";
    }

    public void confirm(int sellerId, String transactionId, boolean sandbox) {
        url = "https://api.shop.example/v1/carts/payment";
        params = new String[] { "seller_id:" + sellerId, "poundpay_sid:" + transactionId, "sandbox:" + sandbox };
    }
}
