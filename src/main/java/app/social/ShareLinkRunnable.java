/*
 * Runnable that shares an item's link through the ShareController, passing a null ActivityInfo as
 * the target.
 */
package app.social;

import android.content.pm.ActivityInfo;

import app.api.request.Api;

public class ShareLinkRunnable implements Runnable {
    public final ShareController controller;
    public final Api.ResponseMap item;

    public ShareLinkRunnable(ShareController controller, Api.ResponseMap item) {
        this.controller = controller;
        this.item = item;
    }

    @Override
    public void run() {
        ActivityInfo target = null;
        controller.shareLink(target, item);
    }
}
