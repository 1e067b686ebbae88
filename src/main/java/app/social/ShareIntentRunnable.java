package app.social;

import android.content.pm.ActivityInfo;

import app.api.request.Api;

/** After the Twitter sign-in, shares an item's text to the given Twitter activity. */
public class ShareIntentRunnable implements Runnable {
    public final ShareController controller;
    public final ActivityInfo activityInfo;
    public final Api.ResponseMap item;

    public ShareIntentRunnable(ShareController controller, ActivityInfo activityInfo, Api.ResponseMap item) {
        this.controller = controller;
        this.activityInfo = activityInfo;
        this.item = item;
    }

    @Override
    public void run() {
        controller.shareWithText(activityInfo, item);
    }
}
