package app.social;

import android.content.pm.ActivityInfo;

import app.api.request.Api;

/** After the Twitter sign-in, shares an item's link (no Twitter app to hand it to). */
public class ShareDefaultRunnable implements Runnable {
    public final ShareController controller;
    public final Api.ResponseMap item;

    public ShareDefaultRunnable(ShareController controller, Api.ResponseMap item) {
        this.controller = controller;
        this.item = item;
    }

    @Override
    public void run() {
        ActivityInfo twitterApp = null;
        controller.shareLinkTo(twitterApp, item);
    }
}
