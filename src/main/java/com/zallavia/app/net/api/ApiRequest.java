package com.zallavia.app.net.api;

import android.content.Context;

import app.api.request.FancyApi;

/** Starts a group gift campaign from "key:value" fields; the answer holds the campaign, or a message and the address as the server reads it. */
public class ApiRequest extends FancyApi.ApiRequest {
    public ApiRequest(Context context, String[] fields) {
        super(context);
        url = "https://api.shop.example/v1/campaigns/create";
        params = fields;
    }

    public void execute(final ApiCallback callback) {
        start(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
