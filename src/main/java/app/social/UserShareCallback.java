package app.social;

import app.api.request.Api;

/** After the Tumblr sign-in, posts a user's profile: its page. */
public class UserShareCallback extends ShareCallback {

    public UserShareCallback(TumblrShare owner, Api.ResponseMap item) {
        super(owner, item);
    }

    @Override
    public void onSuccess(String username) {
        TumblrShare.showPostDialog(owner, username, null, (String) item.get("username"), "http://store.example/" + item.get("username"));
    }
}
