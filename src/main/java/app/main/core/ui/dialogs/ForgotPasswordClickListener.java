package app.main.core.ui.dialogs;

import android.view.View;

import app.search.SignInDialog;

import com.zallavia.app.R;

/**
 * "Forgot password" on the sign-in form: swaps the sign-in part for the reset part, keeping the
 * email typed so far.
 */
public class ForgotPasswordClickListener implements View.OnClickListener {
    public final SignInDialog signIn;

    public ForgotPasswordClickListener(SignInDialog signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(View view) {
        signIn.showError(null);
        signIn.dialog.findViewById(R.id.container_signin).setVisibility(View.GONE);
        signIn.dialog.findViewById(R.id.container_forgot_password).setVisibility(View.VISIBLE);
        signIn.dialog.findViewById(R.id.entrance_signin_form_email).requestFocus();
    }
}
