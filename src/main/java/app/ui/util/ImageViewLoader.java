/*
 * Loads URLs into FancyImageView widgets while keeping a URL-keyed cache of the bitmaps they have
 * finished loading. A view later given a known URL gets its bitmap at once instead of fetching it
 * again. The shared callback, which loadImage installs on each view, fills the cache. Entries
 * whose bitmap has been collected or recycled are removed only when they are looked up.
 */
package app.ui.util;

import android.graphics.Bitmap;
import android.view.View;

import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyImageView.ImageViewCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageViewLoader {

    /**
     * Weak references let bitmaps be collected once no view holds them, so the cache itself never
     * keeps them alive.
     */
    public ImageViewCallback callback = new ImageViewCallback() {
        @Override
        public void onImageLoaded(FancyImageView imageView, Bitmap bitmap) {
            bitmapCache.put(imageView.getImageUrl(), new WeakReference<Bitmap>(bitmap));
        }
    };

    public HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

    public ImageViewLoader() {

    }

    public void load(FancyImageView imageView) {
        if (imageView.getVisibility() == View.VISIBLE) {
            String url = imageView.getImageUrl();
            if (url != null) {
                loadImage(imageView, url);
            }
        }
    }

    /**
     * Only a dead entry for the view's URL is removed; a live one stays in the cache for later
     * reuse.
     */
    public void recycle(FancyImageView imageView) {
        if (imageView == null) return;
        String url = imageView.getImageUrl();
        WeakReference<Bitmap> bitmapRef = bitmapCache.get(url);
        if (bitmapRef != null) {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap == null || bitmap.isRecycled()) {
                bitmapCache.remove(url);
            }
        }
        imageView.reset();
    }

    public void loadImage(FancyImageView imageView, String url) {
        if (imageView == null) return;
        imageView.setCallback(callback);
        if (url != null) {
            // A view already showing this URL is left alone, so repeated calls do not reload it.
            if (! url.equals(imageView.getImageUrl())) {
                Bitmap bitmap = null;
                WeakReference<Bitmap> bitmapRef = bitmapCache.get(url);
                if (bitmapRef != null) {
                    bitmap = bitmapRef.get();
                    if (bitmap == null || bitmap.isRecycled()) {
                        // the bitmap is gone
                        bitmapCache.remove(url);
                        bitmap = null;
                    }
                }
                if (bitmap != null) {
                    imageView.setImageManually(bitmap, url);
                } else {
                    imageView.setImageUrl(url);
                }
            }
        } else {
            imageView.reset();
        }
    }

}
