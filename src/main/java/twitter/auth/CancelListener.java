/*
 * Passes a cancel of the authorization dialog, from the back key, close button or spinner, to the
 * dialog's listener as onCancel.
 */
package twitter.auth;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnCancelListener {
    public final AuthDialog dialog;

    public CancelListener(AuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialog.listener.onCancel();
    }
}
