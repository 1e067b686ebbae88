package com.zallavia.app.data.api;

import android.content.Context;

import app.api.request.FancyApi;

/** The user's primary saved card for a contribution: its last digits, type and expiry, or nothing. */
public class CardLoader extends FancyApi.ApiRequest {
    public CardLoader(Context context) {
        super(context);
        url = "https://api.shop.example/v1/campaigns/card";
    }

    public void load(ApiCallback callback) {
        start(ApiCallback.listener(callback));
    }
}
