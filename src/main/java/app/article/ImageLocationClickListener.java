/*
 * Click handler that opens the host article's image in a full-screen viewer, as a one-image list
 * starting at page 0. The page listener reports the inline image's on-screen bounds to the viewer
 * and hides the inline image while the viewer page is loaded.
 */
package app.article;

import app.data.StoreItemHelper;

import app.search.ImageViewerDialog;

import android.view.View;


public class ImageLocationClickListener implements View.OnClickListener {
    public final ArticleFragment host;

    public ImageLocationClickListener(final ArticleFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(final View v) {
        new ImageViewerDialog(host.getContext()).showImages(new String[]{StoreItemHelper.getImageUrl(host.article)},
                0,
                new ImageViewerDialog.PageListener() {
                    @Override
                    public int[] getSourceRect(int page) {
                        // getLocationOnScreen fills this two-element array with the view's screen
                        // x and y.
                        int[] location = new int[2];
                        host.imageView.getLocationOnScreen(location);
                        // The view's translation is added to its screen position, e.g. screen x 40
                        // with translateX 10 gives a left edge of 50 and, at width 200, a right
                        // edge of 250; the array is left, top, right, bottom.
                        location[0] += host.imageView.getTranslateX();
                        location[1] += host.imageView.getTranslateY();
                        return new int[]{
                                location[0],
                                location[1],
                                location[0] + host.imageView.getWidth(),
                                location[1] + host.imageView.getHeight()
                        };
                    }

                    @Override
                    public void setPageLoaded(int page, boolean loaded) {
                        // The inline image is hidden while the viewer reports the page as loaded
                        // and shown again when it reports not loaded.
                        host.imageView.setImageHidden(loaded);
                    }

                    @Override
                    public boolean canNavigate() {
                        return true;
                    }
                });
    }
}
