/*
 * Runnable that applies a color filter to one compound drawable of an action menu item, where
 * index 0 to 3 means left, top, right and bottom. The view must be an ActionMenuItemView, and the
 * drawable at that index must be set.
 */
package app.ui.util;

import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class DrawableTintRunnable implements Runnable {

    public final View view;
    public final int drawableIndex;
    public final PorterDuffColorFilter filter;
    public DrawableTintRunnable(View view, int drawableIndex, PorterDuffColorFilter filter) {
        this.view = view;
        this.drawableIndex = drawableIndex;
        this.filter = filter;
    }

    @Override
    public void run() {
        ActionMenuItemView item = (ActionMenuItemView) view;
        Drawable[] d = item.getCompoundDrawables();
        d[drawableIndex].setColorFilter(filter);
    }
}
