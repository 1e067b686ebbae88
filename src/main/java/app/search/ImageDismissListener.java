/*
 * When an ImageViewerDialog is dismissed, resets each of its zoomable pages and clears the
 * dialog's frame bitmap.
 */
package app.search;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.zallavia.app.widgets.ZoomableImageView;

public class ImageDismissListener implements DialogInterface.OnDismissListener {
    public final ImageViewerDialog dialog;

    public ImageDismissListener(ImageViewerDialog imageViewerDialog) {
        dialog = imageViewerDialog;
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        // resets pages and clears the frame bitmap
        if (dialog.pages != null) {
            // A null pages array skips the page resets, but the bitmap below is still cleared.
            for (int i = 0; i < dialog.pages.length; i++) {
                ZoomableImageView[] pages = dialog.pages;
                pages[i].reset();
            }
        }
        // The cast gives the null argument the type Bitmap, which decides which setFrameBitmap
        // overload is called.
        dialog.setFrameBitmap((Bitmap) null);
    }
}
