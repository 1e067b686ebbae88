/*
 * Warms a bitmap with prepareToDraw off the main thread, then shows it in the callback's image
 * view and tells the fragment, but only while the callback still wants this key.
 */
package com.zallavia.app.activities.picks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/** Prepares a loaded background picture off the main thread and shows it if still wanted. */
final class BackgroundImageTask extends AsyncTask<Void, Void, Bitmap> {
    final PicksFragment.ImageLoadCallback callback;
    final String key;
    final Bitmap bitmap;

    BackgroundImageTask(PicksFragment.ImageLoadCallback callback, String key, Bitmap bitmap) {
        this.callback = callback;
        this.key = key;
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (bitmap != null) bitmap.prepareToDraw();
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A later load changes currentKey, so an older result is dropped here instead of replacing
        // the newer picture.
        if (key.equals(callback.currentKey)) {
            callback.imageView.setImageBitmap(result);
            PicksFragment.onBackgroundImageShown(callback.owner, callback.imageView);
        }
    }
}
