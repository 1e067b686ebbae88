/*
 * Shows a dialog that cannot be cancelled. It collects the current password, a new password and a
 * confirmation, checks the two new entries on the device, and sends a change-password request to
 * the server. initOverlay finds the input fields and attaches a watcher that hides the message,
 * bindOverlay hides the message, and bindDialog wires the Cancel and Save buttons. The Save
 * handler passes a ChangePasswordResultCallback to the request. That callback reads this dialog's
 * public fields and listener to report the result, so initOverlay must have set the fields before
 * the server answers.
 */
package app.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.api.request.FancyApi;
import app.ui.base.DialogController;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledDialog;

public class ChangePasswordDialog extends DialogController {

    /**
     * Receives the outcome. ChangePasswordResultCallback calls onSavePassword after the server
     * accepts the change, passing the new password first and the current-password field's text
     * second.
     */
    public interface ChangePasswordListener {
        void onSavePassword(String newPassword, String currentPassword);

        void onCancelled();
    }

    /**
     * Public so that ChangePasswordResultCallback can reach it. It may stay null, and that
     * callback checks for null before notifying.
     */
    public ChangePasswordListener listener;
    /**
     * These stay null until initOverlay assigns them. The Save handler and the result callback
     * both read them.
     */
    public EditText currentPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    public TextView messageView;

    public ChangePasswordDialog(FragmentActivity activity) {
        super(activity);
        setupViews();
    }

    @Override
    public void initDialog(StyledDialog dialog) {
        dialog.setDialogTitle(R.string.settings_change_password);
        dialog.setDialogContentView(R.layout.dialog_change_password, true, true);
    }

    @Override
    public void bindDialog(StyledDialog dialog) {
        dialog.setNegativeButton(R.string.cancel, new StyledDialog.OnClickListener() {
            @Override
            public void onClick(StyledDialog dialog, int id) {
                dialog.cancel();
            }
        });

        // Hides the soft keyboard first, then validates the entries, and only then contacts the
        // server.
        dialog.setPositiveButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0);

                // Verify New Password and Confirmation
                final String pass1 = newPasswordField.getText().toString();
                final String pass2 = confirmPasswordField.getText().toString();
                // Equality is tested first, so entering "abc" and "abcd" shows the mismatch
                // message, not the length message.
                if (!pass1.equals(pass2)) {
                    messageView.setText(R.string.new_password_must_match);
                    messageView.setVisibility(View.VISIBLE);
                } else if (pass1.length() < 6 || pass2.length() < 6) {
                    // This branch runs only when both entries are equal, so the six-character
                    // minimum applies to the one new password: "abcde" (5) fails and "abcdef" (6)
                    // passes.
                    messageView.setText(R.string.password_length_min_six_characters);
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    // Make a request to server
                    String oldPass = currentPasswordField.getText().toString();
                    // Progress stays visible until the callback calls hideProgress, in either
                    // onError or onResult.
                    showProgress();

                    FancyApi.ChangePassword request = new FancyApi.ChangePassword(activity, oldPass, pass1);
                    // The callback keeps pass1, so the listener later receives exactly the
                    // password that was sent, even if the fields are edited while the request
                    // runs.
                    request.start(new ChangePasswordResultCallback(ChangePasswordDialog.this, pass1));
                }
            }
        });
    }

    @Override
    public void initOverlay(View overlay) {
        currentPasswordField = (EditText)findViewInOverlay(R.id.change_password_dialog_current);
        newPasswordField = (EditText)findViewInOverlay(R.id.change_password_dialog_new1);
        confirmPasswordField = (EditText)findViewInOverlay(R.id.change_password_dialog_new2);
        messageView = (TextView)findViewInOverlay(R.id.change_password_dialog_message);

        // Any edit to the new-password or confirmation field hides an old message. The
        // current-password field has no watcher, so an "incorrect password" message stays until
        // one of the new fields changes or the overlay is bound again.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // pass
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // pass
            }
        };
        newPasswordField.addTextChangedListener(watcher);
        confirmPasswordField.addTextChangedListener(watcher);
    }

    @Override
    public void bindOverlay(View overlay) {
        // The message starts hidden each time the overlay is bound.
        messageView.setVisibility(View.GONE);
    }

    @Override
    public boolean isCancelable() {
        // Reports the dialog as not cancelable to DialogController. The Cancel button still calls
        // cancel() directly.
        return false;
    }

    public EditText getCurrentPasswordField() {
        return currentPasswordField;
    }

    public void setListener(ChangePasswordListener listener) {
        this.listener = listener;
    }
}
