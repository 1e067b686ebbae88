package app.social;

import app.api.request.Api;

/** After the Tumblr sign-in, posts an article: its title and link. */
public class CoverShareCallback extends ShareCallback {

    public CoverShareCallback(TumblrShare owner, Api.ResponseMap item) {
        super(owner, item);
    }

    @Override
    public void onSuccess(String username) {
        TumblrShare.showPostDialog(owner, username, null, (String) item.get("title"), (String) item.get("url"));
    }
}
