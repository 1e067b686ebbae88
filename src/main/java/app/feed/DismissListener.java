/*
 * When the dialog it listens to is dismissed, tells the filter menu to reload its option adapter
 * and update its header and reset views.
 */
package app.feed;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final FilterMenu owner;

    public DismissListener(FilterMenu filterMenu) {
        this.owner = filterMenu;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        this.owner.refreshAdapter();
    }
}
