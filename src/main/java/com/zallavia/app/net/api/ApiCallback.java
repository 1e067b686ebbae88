package com.zallavia.app.net.api;

import app.api.request.FancyApi;

/** Hears how a group gift campaign request ended. */
public interface ApiCallback {
    void onSuccess(FancyApi.ResponseMap response);

    void onError(String errorMessage);

    void onCancel();
}
