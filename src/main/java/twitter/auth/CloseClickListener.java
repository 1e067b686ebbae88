/*
 * Closes the auth dialog by cancelling it, so the listener receives onCancel, which a plain
 * dismiss would not trigger.
 */
package twitter.auth;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    
    public final AuthDialog dialog;

    public CloseClickListener(AuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
