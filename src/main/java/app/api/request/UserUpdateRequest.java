package app.api.request;

import android.content.Context;

/** A change to the signed-in user's account, or a new account: its url and params are the caller's. */
public class UserUpdateRequest extends FancyApi.ApiRequest {
    public UserUpdateRequest(Context context) {
        super(context);
        method = "POST";
    }
}
