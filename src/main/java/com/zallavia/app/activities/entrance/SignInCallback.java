package com.zallavia.app.activities.entrance;

import app.search.SignInDialog;

/**
 * Ties a sign-in dialog back to the activity that opened it. showSignInDialog creates one per
 * dialog.
 */
public class SignInCallback implements SignInDialog.SignInListener {
    public final EntranceActivity activity;
    public final SignInDialog dialog;

    public SignInCallback(EntranceActivity activity, SignInDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
