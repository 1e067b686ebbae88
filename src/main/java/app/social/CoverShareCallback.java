package app.social;

import android.widget.Toast;

import app.api.request.Api;
import twitter.auth.TwitterClient;

/** After the Tumblr sign-in, posts an article: its title and link. */
public class CoverShareCallback implements TwitterClient.AuthListener {

    public final TumblrShare owner;
    public final Api.ResponseMap item;

    public CoverShareCallback(TumblrShare owner, Api.ResponseMap item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String username) {
        TumblrShare.showPostDialog(owner, username, null, (String) item.get("title"), (String) item.get("url"));
    }

    @Override
    public void onCancel() {
    }
}
