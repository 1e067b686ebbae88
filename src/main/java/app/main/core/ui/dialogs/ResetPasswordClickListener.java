/*
 * onClick checks the typed email, shows the dialog's spinner and posts a UserUpdateRequest to the
 * reset endpoint. The listener then either confirms with a toast and restores the sign-in part, or
 * hides the spinner and, on error, shows the server's message.
 */
package app.main.core.ui.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.api.request.FancyApi;
import app.api.request.UserUpdateRequest;
import app.search.SignInDialog;

import com.zallavia.app.R;

/**
 * "Reset password" on the sign-in form: asks the server to mail a reset link to the email typed,
 * then goes back to the sign-in part; a server error shows on the form.
 */
public class ResetPasswordClickListener implements View.OnClickListener {
    public final SignInDialog signIn;

    public ResetPasswordClickListener(SignInDialog signIn) {
        this.signIn = signIn;
    }

    @Override
    public void onClick(View view) {
        EditText emailField = (EditText) signIn.dialog.findViewById(R.id.entrance_signin_form_email);
        String email = emailField.getText().toString().trim();
        // The email is trimmed first, so one made only of spaces counts as empty: the field gets
        // focus and no request is sent.
        if (email.length() == 0) {
            signIn.showError(signIn.activity.getString(R.string.entrance_error_field_required_email));
            emailField.requestFocus();
            return;
        }
        // Clears an error left from an earlier try before the new request.
        signIn.showError(null);
        signIn.dialog.showSpinner();

        UserUpdateRequest request = new UserUpdateRequest(signIn.activity);
        request.url = "https://api.shop.example/v1/users/reset_password";
        request.params = new String[] { "email:" + email };
        request.start(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap response) {
                Toast.makeText(signIn.activity, R.string.dialog_forgot_password_msg_sent, Toast.LENGTH_SHORT).show();
                signIn.restoreFormState(false);
            }

            @Override
            public void onError(String message) {
                // Failure and cancel hide the spinner so the form can be used again, and the reset
                // part stays open.
                signIn.dialog.hideSpinner();
                signIn.showError(message);
            }

            @Override
            public void onCancel() {
                signIn.dialog.hideSpinner();
            }
        });
    }
}
