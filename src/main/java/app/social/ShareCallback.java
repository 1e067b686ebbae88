/*
 * Runs after Tumblr authorisation. On success it picks an image, title and url from the item and
 * opens the post dialog for the authorised user. Errors show a toast, and cancel does nothing.
 */
package app.social;

import android.widget.Toast;

import app.api.request.Api;
import twitter.auth.TwitterClient;

public class ShareCallback implements TwitterClient.AuthListener {

    public final TumblrShare owner;
    public final Api.ResponseMap item;

    public ShareCallback(TumblrShare owner, Api.ResponseMap item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String username) {
        Api.ResultList images = (Api.ResultList) item.getMap("sale_item").get("images");
        String image;
        // Only the first image is used: its image_url, or thumb_image_url_200 when image_url is
        // null or blank. With no images, the post dialog gets a null image.
        if (images != null && images.size() > 0) {
            image = (String) images.get(0).get("image_url");

            if (image == null || image.trim().length() == 0) {
                image = (String) images.get(0).get("thumb_image_url_200");
            }
        } else {
            image = null;
        }

        String url = (String) item.get("url");
        String title = (String) item.get("title");

        TumblrShare.showPostDialog(owner, username, image, title, url);
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
