/*
 * Runnable that stops a SizeWatcher's polling and removes a menu item's action view, clearing any
 * animation still running on that view first.
 */
package app.ui.util;

import android.view.MenuItem;
import android.view.View;

public final class ActionViewReset implements Runnable {
    public final ViewUtils.SizeWatcher holder;
    public final MenuItem item;
    public ActionViewReset(ViewUtils.SizeWatcher itemHolder, MenuItem item) {
        holder = itemHolder;
        this.item = item;
    }
    @Override
    public void run() {
        // Setting cancelled makes the watcher's next run return before it posts itself again, so
        // its loop ends.
        holder.cancelled = true;
        View actionView = item.getActionView();
        if (actionView != null) {
            actionView.clearAnimation();
            item.setActionView(null);
        }
    }
}
