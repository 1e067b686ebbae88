/*
 * Drives the sign-in form inside a StyledDialog. submit validates the email and password, shows a
 * spinner, and starts an OAuthLoginTask with a password grant. The task's listener reports success
 * to SignInListener or shows an error in the form's error text. restoreFormState switches from the
 * forgot-password container back to the sign-in container. The dialog field is not set here: it
 * must be assigned before submit, restoreFormState or showError is called, since each finds its
 * views through it.
 */
package app.search;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.request.FancyApi;
import app.api.request.OAuthLoginTask;
import app.api.request.Token2;
import app.data.UserParser;
import app.ui.util.AppPreferences;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledDialog;

public class SignInDialog {

    public StyledDialog dialog;
    /**
     * Must be set before a login succeeds, because onLoggedIn calls it without a null check.
     */
    public SignInListener listener;
    public Activity activity;

    public interface SignInListener {
        // Call when the sign in is successful.
        void onSignIn(String username, String password);
    }

    public SignInDialog(Activity activity) {
        this.activity = activity;
    }

    public final void submit() {
        final EditText emailField = (EditText)dialog.findViewById(R.id.entrance_signin_form_email);
        final EditText passwordField = (EditText)dialog.findViewById(R.id.entrance_signin_form_password);

        // The email is trimmed but the password is not, so leading or trailing spaces stay part of
        // the password.
        String email = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString();

        // The email is checked first, so when both fields are empty only the email error shows and
        // focus goes to the email field.
        if(email.length() == 0) {
            showError(activity.getString(R.string.entrance_error_field_required_email));
            emailField.requestFocus();
            return;

        } else if(password.length() == 0) {
            showError(activity.getString(R.string.entrance_error_field_required_password));
            passwordField.requestFocus();
            return;
        }

        // Clears any earlier error before the request starts.
        showError(null);
        dialog.showSpinner();

        final OAuthLoginTask authenticator = new OAuthLoginTask(activity);
        authenticator.authMethod = AppPreferences.AuthMethod.FANCY;
        // Uri.encode keeps characters such as & or = in the email or password from splitting the
        // form parameters; for example, "a&b" becomes "a%26b".
        authenticator.loginParams = "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=password"
                + "&username=" + Uri.encode(email.trim())
                + "&password=" + Uri.encode(password)
                + "&redirect_uri=http://redirect.example";

        authenticator.listener = new FancyApi.OAuthListener() {
            @Override
            public void onLoggedIn(Token2 token, FancyApi.ResponseMap profile) {
                // On success the spinner is not hidden and the dialog is not closed here. The
                // listener receives the parsed username and the password exactly as typed.
                String username = UserParser.getUsername(profile);
                listener.onSignIn(username, password);
            }

            @Override
            public void onRejected(String message) {
                dialog.hideSpinner();
                showError(message);
                // A rejected login reveals the forgot-password button.
                dialog.findViewById(R.id.entrance_signin_form_btn_forgot).setVisibility(View.VISIBLE);

                // ensure that email/password fields are visible
                emailField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView)dialog.findViewById(R.id.dialog_scrollview)).smoothScrollTo(0, 0);
                        // Posted on the email field with a 100 ms delay; it scrolls the form back
                        // to the top and then focuses the email field.
                        emailField.requestFocus();
                    }
                }, 100L);
            }

            @Override
            public void onError(String message) {
                // Unlike a rejection, a general error leaves the forgot-password button and the
                // focus as they were.
                dialog.hideSpinner();
                showError(message);
            }
        };
        authenticator.execute();
    }

    // Change dialog title, show container_signin and hide container_forgot_password
    public final void restoreFormState(boolean clearFields) {
        dialog.setDialogTitle(R.string.entrance_title_sign_in);
        dialog.hideSpinner();
        dialog.findViewById(R.id.container_signin).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.container_forgot_password).setVisibility(View.GONE);

        EditText field = (EditText) dialog.findViewById(R.id.entrance_signin_form_email);
        // With clearFields false, the typed email and password are kept, and the error is hidden
        // while its text is kept.
        if (clearFields) field.setText("");
        field = (EditText) dialog.findViewById(R.id.entrance_signin_form_password);
        if (clearFields) field.setText("");

        dialog.findViewById(R.id.entrance_signin_form_btn_forgot).setVisibility(View.VISIBLE);

        TextView errmsg = (TextView) dialog.findViewById(R.id.entrance_signin_form_errmsg);
        errmsg.setVisibility(View.GONE);
        if (clearFields) errmsg.setText("");
    }

    public final void showError(CharSequence text) {
        TextView errmsg = (TextView) dialog.findViewById(R.id.entrance_signin_form_errmsg);
        // Null or empty text hides and clears the error; any other text shows it.
        if(text == null || text.length() == 0) {
            errmsg.setVisibility(View.GONE);
            errmsg.setText("");
        } else {
            errmsg.setVisibility(View.VISIBLE);
            errmsg.setText(text);
        }
    }

}
