/*
 * Holds one dialog and calls cancel on any click; on Android, cancel also runs the dialog's cancel
 * listener before it is dismissed.
 */
package app.search;

import android.app.Dialog;
import android.view.View;

/**
 * A click cancels the owning search dialog.
 */
public class CancelClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public CancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
