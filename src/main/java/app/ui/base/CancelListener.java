/*
 * Runs the owner's pending action when a dialog is cancelled, then clears it so that action runs
 * at most once.
 */
package app.ui.base;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnCancelListener
{
    public final GoogleWalletHelper owner;

    public CancelListener(GoogleWalletHelper owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        if (owner.pendingAction != null) {
            owner.pendingAction.run();
            owner.pendingAction = null;
        }
    }
}
