package app.social;

import android.net.Uri;

import app.api.request.FancyApi;
import app.api.request.OAuthLoginTask;
import app.api.request.RequestTask;
import app.api.request.Token2;
import app.ui.base.GoogleWalletHelper;
import app.ui.util.AppPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

/**
 * Google sign-in for an activity, through the activity's Google client (signInHelper); as network
 * 2 it links the account and shares.
 */
public class GoogleShareController extends SocialHandler {
    public GoogleWalletHelper signInHelper;

    public GoogleShareController(FancyActivity activity) {
        super(2, activity);
        this.signInHelper = activity.googleClient;
    }

    /** Links the account chosen on Google's sign-in screen to the signed-in user. */
    @Override
    public void login(final ResultCallback callback) {
        if (signInHelper == null) {
            callback.onDone(false);
            return;
        }
        signInHelper.startSignInIntent(new Runnable() {
            @Override
            public void run() {
                GoogleSignInAccount account = signInHelper.signInAccount;
                if (account == null) {
                    callback.onDone(false);
                    return;
                }
                RequestTask task = new RequestTask(activity);
                task.post = true;
                // As in login(LoginListener), the account's email is its token.
                task.params = new String[]{"type:google-oauth2", "auth_token:" + account.getEmail()};
                task.request(new app.social.ShareResultCallback(GoogleShareController.this, callback));
            }
        });
    }

    @Override
    public void handleResult(FancyApi.ResponseMap item, String title) {
        shareThing(item, title);
    }

    /** Forgets the signed-in Google account, so the next sign-in asks again. */
    public void reset() {
        if (signInHelper != null) {
            signInHelper.signInAccount = null;
        }
    }

    /**
     * Signs in to the server with the signed-in Google account: the listener's onCancel when the
     * server signs the user in, onSelect with the account when the server knows no user for it.
     */
    public void login(final SocialHandler.LoginListener listener) {
        final GoogleSignInAccount account = signInHelper == null ? null : signInHelper.signInAccount;
        if (account == null) {
            return;
        }
        final FullScreenProgressDialog dialog = FullScreenProgressDialog.show(activity);
        OAuthLoginTask task = new OAuthLoginTask(activity);
        dialog.setTaskToCancel(task);
        task.authMethod = AppPreferences.AuthMethod.GOOGLE;
        // The server stand-in takes the account's email as its token.
        task.loginParams = "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=google_auth&google_token="
                + Uri.encode(account.getEmail()) + "&redirect_uri=http://app.example";
        task.listener = new FancyApi.OAuthListener() {
            @Override
            public void onLoggedIn(Token2 token, FancyApi.ResponseMap profile) {
                dialog.dismiss();
                listener.onCancel();
            }

            @Override
            public void onRejected(String message) {
                dialog.dismiss();
                SocialHandler.ShareTarget target = new SocialHandler.ShareTarget();
                target.type = AppPreferences.AuthMethod.GOOGLE;
                target.accessToken = account.getEmail();
                target.networkName = "Google";
                target.email = account.getEmail();
                target.profileImageUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                target.setName(account.getEmail() == null ? null : account.getEmail().split("@")[0], account.getDisplayName());
                listener.onSelect(target);
            }

            @Override
            public void onError(String message) {
                dialog.dismiss();
                android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
            }
        };
        task.execute();
    }

    /** Shares a thing's page with the text, tagged with the signed-in user as ref. */
    public void shareThing(FancyApi.ResponseMap item, String text) {
        shareThing(item, text, null);
    }

    /** As above; a non-null via is added to the link as a query parameter. */
    public void shareThing(FancyApi.ResponseMap item, String text, String via) {
        if (item == null || signInHelper == null) return;
        Uri.Builder link = Uri.parse((String) item.get("url")).buildUpon()
                .appendQueryParameter("ref", AppPreferences.getInstance(activity).getUsername());
        if (via != null) link.appendQueryParameter("via", via);
        signInHelper.launch(new com.google.android.gms.plus.PlusShare.Builder(activity)
                .setText(text).setContentUrl(link.build()).getIntent());
    }
}
