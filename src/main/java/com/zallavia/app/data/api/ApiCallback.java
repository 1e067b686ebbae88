package com.zallavia.app.data.api;

import app.api.request.FancyApi;

/** Hears how one of the group gift requests ended; onComplete follows either answer. */
public interface ApiCallback {
    void onSuccess(FancyApi.ResponseMap data);

    void onError(String error);

    void onComplete();

    /** The API client's listener that hands its answer on to callback. */
    static FancyApi.ApiListener listener(final ApiCallback callback) {
        return new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap result) {
                if (callback == null) return;
                callback.onSuccess(result);
                callback.onComplete();
            }

            @Override
            public void onError(String error) {
                if (callback == null) return;
                callback.onError(error);
                callback.onComplete();
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onComplete();
            }
        };
    }
}
