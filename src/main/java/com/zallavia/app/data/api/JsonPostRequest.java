package com.zallavia.app.data.api;

import app.api.request.FancyApi;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts a JSON body to the url the campaign names (its payment service's card endpoint). */
public class JsonPostRequest extends FancyApi.ApiRequest {
    public final String json;

    public JsonPostRequest(String url, String json) {
        super(null);
        this.url = url;
        this.json = json;
    }

    public void execute(ApiCallback callback) {
        try {
            body = new JSONObject(json);
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            callback.onComplete();
            return;
        }
        start(ApiCallback.listener(callback));
    }
}
