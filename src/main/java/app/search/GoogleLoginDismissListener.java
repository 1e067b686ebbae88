/*
 * When the dialog closes, resets the activity's Google helper if the channel is "google". The
 * owner's listener is cast to SignUpCallback, so it must be one.
 */
package app.search;

import android.content.DialogInterface;

import com.zallavia.app.activities.entrance.SignUpCallback;

public class GoogleLoginDismissListener implements DialogInterface.OnDismissListener
{

    public final SignupController owner;

    public GoogleLoginDismissListener(SignupController ref) {
        this.owner = ref;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if ("google".equals(((SignUpCallback) owner.listener).channel)) {
            ((SignUpCallback) owner.listener).activity.googleHelper.reset();
        }
    }

}
