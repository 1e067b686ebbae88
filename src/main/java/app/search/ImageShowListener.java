/*
 * Runs when the image viewer dialog appears and chooses how it opens: a plain fade-in of the
 * pager, or a zoom from the thumbnail's screen rectangle. It first decodes the current URL
 * synchronously, then asks the dialog's PageListener for the rectangle of the page given at
 * construction. It reads and writes the dialog's public fields directly, so urls and position must
 * already be set by showImages. In both cases the pager is then moved to the current position
 * without animation.
 */
package app.search;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import app.api.request.ImageLoader;

public class ImageShowListener implements DialogInterface.OnShowListener {
    public final ImageViewerDialog dialog;
    /**
     * Page index fixed at construction; it selects the listener's rectangle, while the URL comes
     * from the dialog's current position.
     */
    public final int page;

    public ImageShowListener(ImageViewerDialog dialog, int page) {
        this.dialog = dialog;
        this.page = page;
    }

    @Override
    public void onShow(DialogInterface dlg) {
        Bitmap bitmap = null;
        String url = dialog.urls.get(dialog.position);
        System.gc();
        try {
            bitmap = ImageLoader.loadBitmap(url, new ImageViewerDialog.PreviewLoadCallback(dialog));
        } catch (OutOfMemoryError e) {
            bitmap = null;
            System.gc();
        }
        dialog.sourceRect = dialog.listener != null ? dialog.listener.getSourceRect(page) : null;
        // Fades instead of zooming when there is no bitmap, no rectangle, a rectangle that is not
        // four ints, or the URL is not in the loader's cache.
        if (bitmap == null || dialog.sourceRect == null || dialog.sourceRect.length != 4 
            || !ImageLoader.isCached(url)) {
            dialog.container.setVisibility(View.VISIBLE);
            dialog.image.setVisibility(View.GONE);
            ImageViewerDialog.loadAdjacentPages(dialog);
            AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
            animIn.setInterpolator(new AccelerateInterpolator());
            animIn.setDuration(250);
            animIn.setFillAfter(true);
            dialog.container.startAnimation(animIn);
            // Full opacity is recorded so a later drag or close fades from 1.
            dialog.dragAlpha = 1.0f;
        } else {
            // zoom in from the thumbnail's position on screen
            dialog.container.setVisibility(View.GONE);
            dialog.dragAlpha = 0.0f;
            int[] parentOffset = new int[2];
            ((View)dialog.image.getParent()).getLocationOnScreen(parentOffset);
            ImageViewerDialog.Bounds bounds = new ImageViewerDialog.Bounds();
            // sourceRect is {left, top, right, bottom} on screen; subtracting the parent's screen
            // offset makes it parent-relative, e.g. {100, 300, 400, 500} with the parent at (0,
            // 50) gives left 100, top 250, width 300, height 200.
            bounds.left   = dialog.sourceRect[0] - parentOffset[0];
            bounds.top    = dialog.sourceRect[1] - parentOffset[1];
            bounds.width  = (dialog.sourceRect[2] - dialog.sourceRect[0]);
            bounds.height = (dialog.sourceRect[3] - dialog.sourceRect[1]);
            dialog.animateOpen(bitmap, bounds);
        }
        dialog.pager.setDisplayedPage(dialog.position, false);
    }
}
