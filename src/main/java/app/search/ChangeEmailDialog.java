/*
 * Lets the user view their email address and either submit a new one or resend the confirmation
 * mail. bindOverlay picks one of three states from userInfo: no data yet (the progress view is
 * shown), a pending or unconfirmed address (showPendingEmail, with resend and save buttons), or a
 * confirmed address (save button only). bindOverlay and showPendingEmail use emailField and
 * pendingMessageView, which initOverlay assigns, so initOverlay has to run first. Both submit
 * buttons go through the static submitEmailChange, which builds a UserUpdateRequest and hands the
 * reply to ForgotPasswordCallback.
 */
package app.search;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.UserUpdateRequest;
import app.ui.base.DialogController;
import app.data.UserParser;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledDialog;

/**
 * Dialog that allows the user to set an email address.
 */
public class ChangeEmailDialog extends DialogController {

    public EditText emailField;
    public TextView pendingMessageView;
    
    /**
     * The address on record, set in bindOverlay from email_pending or email; the text watcher
     * keeps save disabled while the field equals it.
     */
    public String email;
     
    /**
     * Set through setUserInfo; null means the user data has not arrived, and bindOverlay then
     * shows progress instead of an address.
     */
    public ResponseMap userInfo;
    public Callback callback;
    public ChangeEmailDialog(Activity activity) {
        super(activity);
        setupViews();
    }

    @Override
    public void initDialog(StyledDialog dialog) {
        dialog.setDialogTitle(R.string.change_email_dialog_title);
        dialog.setDialogContentView(R.layout.dialog_change_email, true, true);
    }
    
    @Override
    public void bindDialog(StyledDialog dialog) {
        
    }

    @Override
    public void bindOverlay(View overlay) {

        if(userInfo == null) {
            findViewInOverlay(R.id.change_email_dialog_msg_sent)
                    .setVisibility(View.GONE);
            showProgress();
            
        } else {
            // A pending address wins over the confirmation flag, so a map holding both
            // email_pending and email_is_confirmed=false shows the pending address.
            if(userInfo.containsKey("email_pending")) {
                email = (String) userInfo.get("email_pending");
                showPendingEmail();

            } else if(Boolean.FALSE.equals(userInfo.get("email_is_confirmed"))) {
                // Reached only when email_is_confirmed is exactly Boolean.FALSE; a missing or null
                // flag falls through to the confirmed branch.
                email = (String) userInfo.get("email");
                showPendingEmail();

            } else {
                email = (String) userInfo.get("email");
                
                emailField.setText(email);
                emailField.setTextColor(0xff585d66);
                
                // The confirmed state offers no resend, so the negative button is removed and save
                // is wired to CloseClickListener instead of submitEmailChange.
                dialog.removeNegativeButton();
                dialog.setPositiveButton(R.string.save,
                        new CloseClickListener(this));
                // The field holds the unchanged address, so save starts disabled until the watcher
                // sees a different valid one.
                dialog.getPositiveButton().setEnabled(false);
                
                dialog.findViewById(R.id.change_email_dialog_msg_sent)
                        .setVisibility(View.GONE);
                dialog.hideSpinner();
            }
        }
    }
    
    /**
     * Needs userInfo to be non-null because it reads email_pending; in the shown code it is called
     * only from bindOverlay's non-null branches.
     */
    public final void showPendingEmail() {
        emailField.setText(email);
        emailField.setTextColor(0xffff0000);
        
        // Resend confirms the current address; save submits whatever the field holds as a new
        // address.
        dialog.setNegativeButton(R.string.btn_yes_resend,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitEmailChange(ChangeEmailDialog.this, true);
                    }
                });
        dialog.setPositiveButton(R.string.save,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitEmailChange(ChangeEmailDialog.this, false);
                    }
                });
        // setText above ran the watcher before this button was installed, so the new save button
        // is disabled here explicitly.
        dialog.getPositiveButton().setEnabled(false);
        dialog.hideSpinner();
        
        String emailPending = (String)userInfo.get("email_pending");
        // In the unconfirmed branch email_pending is absent, so the message is formatted with the
        // literal "email" rather than the address.
        if(emailPending == null) emailPending = "email";
        String resendMsg = activity.getString(R.string.change_email_dialog_msg_resend, emailPending);
        
        pendingMessageView.setText(resendMsg);
        pendingMessageView.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void initOverlay(View overlay) {
        emailField = (EditText) findViewInOverlay(R.id.change_email_dialog_email);
        emailField.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String newEmail = s.toString();
                // email is assigned by bindOverlay and may still be null when the user types. The
                // button is enabled only for a valid address that differs from the current one.
                boolean enable = newEmail != null
                        && !newEmail.equals(email)
                        && UserParser.isValidEmail(newEmail);
                dialog.getPositiveButton().setEnabled(enable);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) { }
            
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Same view bindOverlay hides in the no-data and confirmed states and showPendingEmail
        // reveals.
        pendingMessageView = (TextView) findViewInOverlay(
                R.id.change_email_dialog_msg_sent);
    }
    
    // Either resends the confirmation mail or submits the newly entered address.
    public static void submitEmailChange(ChangeEmailDialog dialog, boolean resend) {
        // Progress is shown before the request starts; the callback gets the resend flag so it
        // knows which request finished.
        dialog.showProgress();
        
        UserUpdateRequest req = new UserUpdateRequest(
                dialog.activity);
        if(resend) {
            req.url = "https://api.service.example/v1/users/resend_email_confirmation";
            // Resending sends an empty parameter array.
            req.params = new String[0];
            
        } else {
            String newEmail = dialog.emailField.getText().toString();

            req.url = "https://api.service.example/v1/users/update_profile";
            req.params = new String[] { "email:" + newEmail, "email_confirm:true" };
        }

        req.start(new ForgotPasswordCallback(dialog, resend));
    }
    
    public interface Callback {
        void onSaveEmail();

        void onCancelled();
    }

    public void setUserInfo(ResponseMap userInfo) {
        this.userInfo = userInfo;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
