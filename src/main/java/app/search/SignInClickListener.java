/*
 * Sends a click on the sign-in button to SignInDialog.submit, which validates the form and starts
 * the login.
 */
package app.search;

import android.view.View;

public class SignInClickListener implements View.OnClickListener {
    public final SignInDialog signIn;

    public SignInClickListener(SignInDialog signInDialog) {
        signIn = signInDialog;
    }

    @Override
    public void onClick(View view) {
        signIn.submit();
    }
}
