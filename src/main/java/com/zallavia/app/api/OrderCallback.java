package com.zallavia.app.api;

import app.api.request.FancyApi.ResultList;

/** The answer to a paged fetch of the older screens: the items and the server's time. */
public interface OrderCallback {
    void onSuccess(ResultList items, long serverTime);

    void onError(String message);

    void onCancel();
}
