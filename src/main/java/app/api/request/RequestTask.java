package app.api.request;

import android.content.Context;

/** Links a network's login (params "type", "auth_token") to the signed-in account. */
public class RequestTask extends FancyApi.ApiRequest {
    public boolean post;

    public RequestTask(Context context) {
        super(context);
        url = "https://api.shop.example/v1/users/link_account";
    }

    public void request(FancyApi.ApiListener listener) {
        method = post ? "POST" : "GET";
        start(listener);
    }
}
