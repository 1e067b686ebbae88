/*
 * Handles the server's reply to a ChangeEmailDialog request in one of two modes, chosen by
 * emailSent. When emailSent is true, a toast reports that a message went to the pending address.
 * When it is false, the owner's userInfo is replaced with the response's user map and the email is
 * passed on through the owner's callback. Both success paths and the error path hide the owner's
 * progress.
 */
package app.search;

import android.widget.Toast;

import app.api.request.FancyApi;
import app.settings.EditProfileFragment;

import com.zallavia.app.R;

public class ForgotPasswordCallback implements FancyApi.ApiListener {
    /**
     * Set by whoever creates the callback; it selects which onResult branch runs.
     */
    public final boolean emailSent;
    public final ChangeEmailDialog owner;

    public ForgotPasswordCallback(ChangeEmailDialog owner, boolean emailSent) {
        this.owner = owner;
        this.emailSent = emailSent;
    }

    @Override
    public void onCancel() {
        //pass
    }

    @Override
    public void onError(String message) {
        owner.hideProgress();
        if (owner.activity != null) {
            Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResult(FancyApi.ResponseMap res) {

        // Email change
        if (emailSent) {
            owner.hideProgress();

            Object emailPend = owner.userInfo.get("email_pending");
            // If userInfo has no email_pending entry, the literal word "email" is used in the
            // message instead of an address.
            String emailAddy = "email";
            if (emailPend != null) {
                emailAddy = (String) emailPend;
            }

            final String msg = owner.activity.getString(R.string.email_sent_message, emailAddy);
            if (owner.activity != null) {
                Toast.makeText(owner.activity, msg, Toast.LENGTH_SHORT).show();
            }

            // Dismiss dialog
            owner.dismissDialog();

        } else {
            // Replaces the whole userInfo map, so later reads on the owner see the server's copy.
            owner.userInfo = res.getMap("user");

            if (owner.callback != null) {

                final String email = (String) owner.userInfo.get("email");
                // If the user map has no email, nothing is synced. The cast below expects
                // owner.callback to be an EditProfileFragment.EmailCallback; any other type throws
                // ClassCastException.
                if (email != null) {
                    ((EditProfileFragment.EmailCallback) owner.callback).syncEmailToAccountPasswordListener(email);
                }
            }

            owner.hideProgress();
            owner.dismissDialog();
        }
    }
}
