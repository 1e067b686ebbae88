// Stand-in for the Facebook SDK's login manager: there is no Facebook sign-in here, so each login is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    /** The callback waiting for the next login's result. */
    ActivityResultCallback pending;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }

    /** Answered at once with a cancel. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ActivityResultCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onActivityResult(Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Stands in for the SDK's unnamed callback that registerCallback keys under the Login request
     * code: any login result here is a cancel.
     */
    public static final class ActivityResultCallback implements CallbackManagerImpl.Callback {
        public final FacebookCallback<LoginResult> callback;

        public ActivityResultCallback(LoginManager loginManager, FacebookCallback<LoginResult> callback) {
            this.callback = callback;
            loginManager.pending = this;
        }

        @Override
        public boolean onActivityResult(int resultCode, Intent data) {
            callback.onCancel();
            return true;
        }
    }
}
