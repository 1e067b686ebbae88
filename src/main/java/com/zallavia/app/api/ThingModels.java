package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;
import app.ui.util.AppPreferences;

/** The profile request under the names the profile screens use: a Thing is a parsed response map. */
public class ThingModels {
    public static class Thing extends FancyApi.ResponseMap {
        public Thing(FancyApi.ResponseMap map) {
            super(map == null ? new FancyApi.ResponseMap() : map);
        }
    }

    public interface ApiCallback {
        void onSuccess(Thing thing);

        void onError(String message);

        void onCancel();
    }

    /** One user's profile: the signed-in user's, or by username or id. */
    public static class ThingRequest extends FancyApi.UserInfo {
        public ThingRequest(Context context) {
            super(context, AppPreferences.getInstance(context).getUserId());
        }

        public ThingRequest(Context context, String username) {
            super(context, username);
        }

        public ThingRequest(Context context, int userId) {
            super(context, userId);
        }

        public void send(final ApiCallback callback) {
            start(new FancyApi.ApiListener() {
                @Override
                public void onResult(FancyApi.ResponseMap result) {
                    callback.onSuccess(new Thing(result));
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
}
