package app.search;

import android.content.DialogInterface;

import com.zallavia.app.activities.entrance.EntranceActivity;

public class GoogleLoginDismissListener implements DialogInterface.OnDismissListener
{

    public final SignupController owner;

    public GoogleLoginDismissListener(SignupController ref) {
        this.owner = ref;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resets the entrance's Google login only for Google sign-ups. The listener must be a
        // SignUpCallback.
        if ("google".equals(((EntranceActivity.SignUpCallback) owner.listener).provider)) {
            ((EntranceActivity.SignUpCallback) owner.listener).entrance.googleLogin.reset();
        }
    }

}
