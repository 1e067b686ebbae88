/*
 * Handles the Facebook SDK login outcome for an app sign-in. Every outcome first detaches the
 * FacebookShare from the activity's result listeners. On success, the Facebook access token goes
 * to the app's OAuth endpoint through an OAuthLoginTask under a progress dialog, and
 * FacebookProfileCallback receives the task's answer. Errors show a toast.
 */
package app.social;

import android.net.Uri;
import android.widget.Toast;

import app.api.request.Api;
import app.api.request.OAuthLoginTask;
import app.ui.util.AppPreferences;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.zallavia.app.R;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    public final FacebookShare share;
    public final SocialHandler.LoginListener listener;

    public FacebookLoginCallback(FacebookShare share, SocialHandler.LoginListener listener) {
        this.share = share;
        this.listener = listener;
    }

    @Override
    public void onSuccess(LoginResult result) {
        FacebookShare.detach(share);

        FacebookShare owner = share;
        SocialHandler.LoginListener loginListener = this.listener;
        FullScreenProgressDialog dialog = FullScreenProgressDialog.show(owner.activity);
        AccessToken token = result.accessToken;
        OAuthLoginTask task = new OAuthLoginTask(owner.activity);
        // Giving the dialog the task means cancelling the dialog can cancel the login request.
        dialog.setTaskToCancel(task);
        String accessToken = token.token;
        task.authMethod = AppPreferences.AuthMethod.FACEBOOK;
        // The token is URI-encoded because it is appended to a form-style parameter string.
        task.loginParams = "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=facebook_auth&facebook_token="
                + Uri.encode(accessToken) + "&redirect_uri=http://app.example";
        task.listener = new FacebookProfileCallback(owner, dialog, loginListener, token, result);
        task.execute(new Void[0]);
    }

    @Override
    public void onCancel() {
        FacebookShare.detach(share);
    }

    @Override
    public void onError(FacebookException exception) {
        FacebookShare.detach(share);
        // When there is no exception to read a message from, a generic connect-error string is
        // shown instead.
        if (exception != null) {
            Toast.makeText(share.activity, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(share.activity, R.string.error_facebook_connect, Toast.LENGTH_SHORT).show();
        }
    }
}
