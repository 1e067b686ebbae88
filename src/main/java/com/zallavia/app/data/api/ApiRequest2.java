package com.zallavia.app.data.api;

import android.content.Context;

import app.api.request.FancyApi;

/** A contribution to a group gift campaign; the caller sets the params, the answer holds the campaign. */
public class ApiRequest2 extends FancyApi.ApiRequest {
    public final boolean sandbox;

    public ApiRequest2(Context context, boolean sandbox) {
        super(context);
        this.sandbox = sandbox;
        url = "https://api.shop.example/v1/campaigns/contribute";
    }

    public void execute(ApiCallback callback) {
        start(ApiCallback.listener(callback));
    }
}
