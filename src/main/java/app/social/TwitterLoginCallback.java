/*
 * Handles Twitter authorisation for an app sign-in. Once the Twitter client holds an access token,
 * its token and secret go to the app's OAuth endpoint through an OAuthLoginTask under a
 * cancellable progress dialog. An accepted login ends the flow through the listener's onCancel. A
 * rejection builds a Twitter share target from the client's profile data and passes it to the
 * listener's onSelect. Authorisation errors show a toast prefixed with a Twitter error string.
 */
package app.social;

import android.net.Uri;
import android.widget.Toast;

import app.api.request.Api;
import app.api.request.OAuthLoginTask;
import app.api.request.Token2;
import app.data.UserParser;
import twitter.auth.TwitterClient;
import app.ui.util.AppPreferences;
import com.zallavia.app.R;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class TwitterLoginCallback implements TwitterClient.AuthListener {
    public final ShareController owner;
    public final SocialHandler.LoginListener listener;

    public TwitterLoginCallback(ShareController owner, SocialHandler.LoginListener listener) {
        this.owner = owner;
        this.listener = listener;
    }


    @Override
    public void onSuccess(String username) {
        // Without an access token, authorisation is not complete, so authentication is started
        // again and this call does nothing else.
        boolean authorized = owner.twitterAuth.accessToken != null;
        if (!authorized) {
            owner.twitterAuth.authenticate();
            return;
        }

        String screenName = owner.twitterAuth.getUserName();
        String authorizedText = owner.activity.getString(R.string.twitter_authorized, screenName);
        Toast.makeText(owner.activity, authorizedText, Toast.LENGTH_LONG).show();

        username = owner.twitterAuth.userName;
        final String auth_token = owner.twitterAuth.getToken(), auth_secret = owner.twitterAuth.getTokenSecret();
        final FullScreenProgressDialog dialog = FullScreenProgressDialog.show(owner.activity);
        OAuthLoginTask task = new OAuthLoginTask(owner.activity);
        // Linking the task to the dialog lets a dialog cancel stop the request.
        dialog.setTaskToCancel(task);

        String token = owner.twitterAuth.getToken();
        String secret = owner.twitterAuth.getTokenSecret();
        // Token and secret are URI-encoded because they are appended to a form-style parameter
        // string.
        final String creds = "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=twitter_auth&twitter_token=" + Uri.encode(token) + "&twitter_secret=" + Uri.encode(secret) + "&redirect_uri=http://app.example";

        task.authMethod = AppPreferences.AuthMethod.TWITTER;
        task.loginParams = creds;

        task.listener = new Api.OAuthListener() {
            @Override
            public void onLoggedIn(Token2 token, Api.ResponseMap data) {
                dialog.dismiss();
                listener.onCancel();
            }

            @Override
            public void onRejected(String errorMessage) {
                dialog.dismiss();

                String accessToken = owner.twitterAuth.getToken();
                String accessSecret = owner.twitterAuth.getTokenSecret();

                String badge = owner.twitterAuth.profileImageUrl;
                String label = owner.activity.getString(R.string.title_twitter);
                String name = owner.twitterAuth.screenName;
                String path = owner.twitterAuth.getUserName();

                String email;
                // A blank email from the Twitter client is passed on as null, so the target gets
                // null rather than a blank address.
                if (UserParser.isBlank(owner.twitterAuth.email))
                    email = null;
                else
                    email = owner.twitterAuth.email;

                // The target carries the token pair, profile image URL, network label, screen
                // name, user name and email taken from the Twitter client.
                SocialHandler.ShareTarget target = new ShareController.TwitterShareOption(accessToken, accessSecret, badge, label, name, path, email);
                listener.onSelect(target);
            }

            @Override
            public void onError(String errorMessage) {
                dialog.dismiss();
                Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        };

        task.execute();
    }

    @Override
    public void onError(String errorMessage) {
        String twitterPermError = owner.activity.getString(R.string.error_authorizing_twitter)+"\n"+errorMessage;
        Toast.makeText(owner.activity, twitterPermError, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
