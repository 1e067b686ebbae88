/*
 * Intercepts the Back key on the sign-in dialog. When the forgot-password container is visible,
 * Back returns to the sign-in form without clearing the fields, instead of closing the dialog.
 */
package app.search;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.zallavia.app.R;

public class SignInKeyListener implements DialogInterface.OnKeyListener {
    public final SignInDialog signIn;

    public SignInKeyListener(SignInDialog signInDialog) {
        signIn = signInDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View forgotContainer = signIn.dialog.findViewById(R.id.container_forgot_password);
            // If the container is not found, Back passes through unhandled.
            if (forgotContainer == null) {
                return false;
            }
            if (forgotContainer.getVisibility() == View.VISIBLE) {
                // Passing false keeps the typed email and password.
                signIn.restoreFormState(false);
                return true;
            }
        }
        // Other keys, and Back while the sign-in form is showing, fall through, so the dialog
        // handles them as usual.
        return false;
    }
}
