/*
 * Receives the server's answer to a Facebook-token login. An accepted login dismisses the progress
 * dialog and ends the flow through the listener's onCancel. A rejection turns the current Facebook
 * profile into a share target and passes it to the listener's onSelect, so the caller can continue
 * with that identity. An error just shows its message.
 */
package app.social;

import android.widget.Toast;

import app.api.request.Api;
import app.api.request.Token2;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginResult;
import com.zallavia.app.R;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class FacebookProfileCallback implements Api.OAuthListener {
    public final FacebookShare owner;
    public final FullScreenProgressDialog progressDialog;
    public final SocialHandler.LoginListener listener;
    public final AccessToken token;
    public final LoginResult loginResult;

    public FacebookProfileCallback(FacebookShare owner, FullScreenProgressDialog progressDialog, SocialHandler.LoginListener listener, AccessToken token, LoginResult loginResult) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.listener = listener;
        this.token = token;
        this.loginResult = loginResult;
    }

    @Override
    public void onLoggedIn(Token2 token, Api.ResponseMap data) {
        progressDialog.dismiss();
        listener.onCancel();
    }

    @Override
    public void onRejected(String errMsg) {
        progressDialog.dismiss();
        Profile profile = Profile.getCurrentProfile();

        // With no current profile there is nothing to build a target from, so only a toast is
        // shown and the listener is not called.
        if (profile == null) {
            Toast.makeText(owner.activity, R.string.error_facebook_connect, Toast.LENGTH_SHORT).show();
            return;
        }

        String name = profile.name;
        String accessToken = token.token;
        // The picture URI uses the active SDK token when there is one and an empty string
        // otherwise, and asks ImageRequest for a 512 by 512 image.
        String currentAccessToken = AccessToken.isCurrentAccessTokenActive() ? AccessToken.getCurrentAccessToken().token : "";
        String pictureUrl = ImageRequest.getProfilePictureUri(profile.id, 512, 512, currentAccessToken).toString();
        String label = owner.activity.getString(R.string.title_facebook);
        String displayName = profile.name;

        SocialHandler.ShareTarget target = new FacebookShare.FacebookTarget(accessToken, pictureUrl, label, name, displayName);

        // requiresEmail is set only when the login result's recentlyDeniedPermissions contains "email".
        if (loginResult.recentlyDeniedPermissions.contains("email")) {
            target.requiresEmail = true;
        }

        listener.onSelect(target);
    }

    @Override
    public void onError(String errMsg) {
        progressDialog.dismiss();
        Toast.makeText(owner.activity, errMsg, Toast.LENGTH_LONG).show();
    }
}
