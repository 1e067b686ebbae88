/*
 * Connects the sign-in form to the activity. When a sign-in completes, the username and password
 * are wrapped as a FANCY account and passed to storeCredential, whose continuation opens the main
 * screen.
 */
package com.zallavia.app.activities.entrance;

import app.search.SignInDialog;
import app.social.SocialHandler;
import app.ui.util.AppPreferences;

import com.zallavia.app.network.NetworkData;

public class SignInCallback implements SignInDialog.SignInListener {
    public final EntranceActivity activity;
    public final SignInDialog dialog;

    public SignInCallback(EntranceActivity activity, SignInDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /** Closes the form, offers to save the credential, then opens the main screen. */
    @Override
    public void onSignIn(String username, String password) {
        NetworkData.trackEvent(activity, "Complete Login", "channel", "fancy");
        dialog.dialog.dismiss();
        // The entered username goes into sanitizedName, the field storeCredential reads for FANCY
        // credentials.
        SocialHandler.ShareTarget account = new SocialHandler.ShareTarget();
        account.type = AppPreferences.AuthMethod.FANCY;
        account.sanitizedName = username;
        account.password = password;
        EntranceActivity.storeCredentialFor(activity, account, new Runnable() {
            @Override
            public void run() {
                activity.openMainScreen(false);
            }
        });
    }
}
