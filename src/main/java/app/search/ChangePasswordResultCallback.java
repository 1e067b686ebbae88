/*
 * Handles the server's reply to a change-password request started by ChangePasswordDialog, writing
 * straight into that dialog's public fields. An error hides progress and shows a message. A
 * success notifies the dialog's listener, shows a toast and dismisses the dialog.
 */
package app.search;

import android.view.View;
import android.widget.Toast;

import app.api.request.FancyApi;

import com.zallavia.app.R;

public class ChangePasswordResultCallback implements FancyApi.ApiListener {
    public final ChangePasswordDialog changePasswordDialog;
    /**
     * The new password exactly as it was sent, handed on to the listener unchanged.
     */
    public final String password;

    public ChangePasswordResultCallback(ChangePasswordDialog dialog, String password) {
        this.changePasswordDialog = dialog;
        this.password = password;
    }

    @Override
    public void onCancel() {
        //pass
    }

    @Override
    public void onError(String message) {
        changePasswordDialog.hideProgress();

        // A message containing "not_authorized" is treated as a wrong current password: a
        // localized message appears and focus moves to the current-password field for retyping.
        // Any other message is shown as received.
        if(message.contains("not_authorized")) {
            changePasswordDialog.messageView.setText(R.string.incorrect_password);
            changePasswordDialog.messageView.setVisibility(View.VISIBLE);
            changePasswordDialog.currentPasswordField.requestFocus();
        } else {
            changePasswordDialog.messageView.setText(message);
            changePasswordDialog.messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(FancyApi.ResponseMap result) {
        if (changePasswordDialog.listener != null) {
            // The current password is read from the field when the result arrives, not when the
            // request was sent.
            changePasswordDialog.listener.onSavePassword(password, changePasswordDialog.currentPasswordField.getText().toString());
        }

        changePasswordDialog.hideProgress();
        if (changePasswordDialog.activity != null) {
            Toast.makeText(changePasswordDialog.activity, R.string.password_changed, Toast.LENGTH_SHORT).show();
        }

        changePasswordDialog.dismissDialog();
    }
}
