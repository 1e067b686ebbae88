/*
 * Image-loader callback for one watch image request: it asks for a bitmap at exactly the size the
 * watch gave and sends it to the session. On success and on failure alike it removes its requestId
 * from the server's mImageQueueHandlers; a failure sends the watch nothing.
 */
package com.zallavia.app.wearable;

import android.graphics.Bitmap;
import android.graphics.Point;

import app.api.request.ImageLoader;

/** Sends a loaded image to the watch at the size it asked for, then drops itself from the queue. */
final class WatchImageCallback extends ImageLoader.ImageCallback {
    private final WearableServer server;
    private final int width;
    private final int height;
    private final long requestId;
    private final WearableServer.Session session;

    WatchImageCallback(WearableServer server, int width, int height, long requestId, WearableServer.Session session) {
        this.server = server;
        this.width = width;
        this.height = height;
        this.requestId = requestId;
        this.session = session;
    }

    @Override
    public boolean usesRgb565() {
        // Returning false keeps the loader from decoding into the 16-bit RGB 565 format.
        return false;
    }

    @Override
    public Point getTargetSize(int originalWidth, int originalHeight) {
        // The watch's size is returned whatever the source size, so this callback does nothing to
        // keep the image's proportions.
        return new Point(width, height);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url, int originalWidth, int originalHeight) {
        // Removing the entry first means the queue no longer holds this request once its result is
        // sent.
        server.mImageQueueHandlers.remove(requestId);
        server.sendResponse(session, false, -1, bitmap);
    }

    @Override
    public void onImageError(String error, String url) {
        server.mImageQueueHandlers.remove(requestId);
    }
}
