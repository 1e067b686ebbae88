package app.social;

import android.widget.Toast;

import app.api.request.Api;
import app.data.ObjectJsonParser;
import twitter.auth.TwitterClient;

/** After the Tumblr sign-in, posts a list: its title and page. */
public class ThingShareCallback implements TwitterClient.AuthListener {

    public final TumblrShare owner;
    public final Api.ResponseMap item;

    public ThingShareCallback(TumblrShare owner, Api.ResponseMap item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String username) {
        TumblrShare.showPostDialog(owner, username, null, ObjectJsonParser.getTitle(item), ObjectJsonParser.buildListUrl(item));
    }

    @Override
    public void onCancel() {
    }
}
