/*
 * Global layout listener that finds the first view under the group whose content description
 * contains the given text, ignoring case, and tints it with the filter; that view must be an
 * ImageView. The listener unregisters itself only after a match, so while nothing matches it
 * retries on every layout pass.
 */
package app.ui.util;

import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.ArrayList;

public final class ImageTintOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public final String text;
    public final ViewGroup group;
    public final PorterDuffColorFilter filter;
    public ImageTintOnLayout(ViewGroup group, String text, PorterDuffColorFilter filter) {
        this.group = group;
        this.text = text;
        this.filter = filter;
    }
    @Override
    public void onGlobalLayout() {
        ArrayList<View> _views = new ArrayList<View>();
        group.findViewsWithText(_views, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (_views.isEmpty()) return;
        ImageView imageView = (ImageView) _views.get(0);
        imageView.setColorFilter(filter);
        
        // Before Jelly Bean the removal method had its older, deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
