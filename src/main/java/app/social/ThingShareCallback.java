package app.social;

import app.api.request.Api;
import app.data.ObjectJsonParser;

/** After the Tumblr sign-in, posts a list: its title and page. */
public class ThingShareCallback extends ShareCallback {

    public ThingShareCallback(TumblrShare owner, Api.ResponseMap item) {
        super(owner, item);
    }

    @Override
    public void onSuccess(String username) {
        TumblrShare.showPostDialog(owner, username, null, ObjectJsonParser.getTitle(item), ObjectJsonParser.buildListUrl(item));
    }
}
