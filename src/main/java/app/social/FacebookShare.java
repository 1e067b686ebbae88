/*
 * Facebook social handler that links an account, signs in and shares links through the Facebook
 * SDK. logIn registers the handler as an activity-result listener and stores a CallbackManagerImpl
 * holding the login callback under the Login request code. onActivityResult routes results into
 * that manager by request code, and detach undoes both steps once an outcome arrives. Linking
 * sends the new access token to the app's server with a RequestTask, while sharing builds link
 * content and opens the SDK share dialog. While callbackManager is null, onActivityResult forwards
 * nothing.
 */
package app.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.api.request.Api;
import app.api.request.RequestTask;
import app.ui.util.AppPreferences;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.Validate;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import java.util.Arrays;
import java.util.Collection;

public class FacebookShare extends SocialHandler implements FancyActivity.ActivityResultListener
{
	public CallbackManager callbackManager;

	public FacebookShare(FancyActivity activity)
	{
		super(1, activity);
		callbackManager = null;
	}

	@Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Results are forwarded only while a callback manager is set, that is, between logIn or
		// shareContent and detach.
		CallbackManager callbackManager = this.callbackManager;
		if (callbackManager != null)
		{
            CallbackManagerImpl.Callback callback = ((CallbackManagerImpl) callbackManager).callbacks.get(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            } else {
                // A request code with no registered callback falls back to the SDK's static
                // callbacks, so codes registered elsewhere still reach their handler.
                callback = CallbackManagerImpl.getStaticCallback(Integer.valueOf(requestCode));
                if (callback != null) {
                    callback.onActivityResult(resultCode, data);
                }
            }
		}
		return false;
    }

    /**
     * Must run before the SDK login starts, so the result the activity receives has a listener and
     * a callback waiting for it. Each call replaces any earlier callback manager.
     */
    public final void logIn(final FacebookCallback<LoginResult> callback)
    {
        activity.addActivityResultListener(this);
        this.callbackManager = new CallbackManagerImpl();
        LoginManager loginManager = LoginManager.getInstance();
        CallbackManager manager = this.callbackManager;
        if (!(manager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        CallbackManagerImpl managerImpl = (CallbackManagerImpl) manager;
        // The callback is keyed by the Login request code so onActivityResult can find it.
        int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        LoginManager.ActivityResultCallback loginCallback = new LoginManager.ActivityResultCallback(loginManager, callback);
        Validate.notNull(loginCallback, "callback");
        managerImpl.callbacks.put(requestCode, loginCallback);
    }

    /**
     * Walks the listener list from the end and removes only the last entry that is this exact
     * handler. Clearing callbackManager makes onActivityResult ignore any later results.
     */
    public static void detach(FacebookShare share) {
        // remove this handler from the activity's result listeners
        FancyActivity activity = share.activity;
        int size = activity.activityResultListeners.size();
        while (--size >= 0) {
            if (activity.activityResultListeners.get(size) == share) {
                activity.activityResultListeners.remove(size);
                break;
            }
        }
        share.callbackManager = null;
    }

	@Override
	public void login(final ResultCallback session)
	{
		new StringBuilder("Link Facebook ").append(AccessToken.getCurrentAccessToken()).toString();

        // The callback is registered before logOut and logInWithReadPermissions so that the login
        // result can be routed to it.
        logIn(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                detach(FacebookShare.this);
                FacebookShare share = FacebookShare.this;
                ResultCallback state = session;
                String authToken = result.accessToken.token;
                FullScreenProgressDialog dialog = FullScreenProgressDialog.show(share.activity);
                RequestTask task = new RequestTask(share.activity);
                task.post = true;
                // The link request is a POST carrying the Facebook token. Its outcome, shown under
                // a progress dialog, goes to FacebookShareCallback, which reports to the session
                // callback.
                task.params = new String[]{"type:fb", "auth_token:" + authToken, "sendToFacebook:false"};
                task.request(new FacebookShareCallback(share, dialog, state));
            }

            @Override
            public void onCancel() {
                detach(FacebookShare.this);
            }

            @Override
            public void onError(FacebookException exception) {
                detach(FacebookShare.this);
                if (exception != null) {
                    Toast.makeText(FacebookShare.this.activity, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FacebookShare.this.activity, R.string.error_facebook_connect, Toast.LENGTH_SHORT).show();
                }
            }
        });
		LoginManager loginManager = LoginManager.getInstance();
		// Logging out first clears the SDK's current session, so the login starts fresh with
		// native behaviour and the email and user_friends permissions.
		loginManager.logOut();
		loginManager.loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
		Collection<String> permissions = Arrays.asList(new String[]{"email", "user_friends"});
		loginManager.logInWithReadPermissions(activity, permissions);
	}

	@Override
	public void handleResult(Api.ResponseMap item, String title)
	{
		Bundle params = new Bundle();
		// A null title becomes an empty message. The link carries the current username as a ref
		// parameter, so url /p/7 for user u1 becomes /p/7?ref=u1.
		params.putString("message", (title == null ? "" : title));
		params.putString("link", ((String) item.get("url")) + "?ref=" + AppPreferences.getInstance(activity).getUsername());
		params.putLong("thing_id", item.getLong("thing_id"));
		shareContent(params);
	}

	public void shareLink(String link, String title)
	{
		Bundle params = new Bundle();
		params.putString("link", link);
        params.putString("caption", title);
		shareContent(params);
	}

	public void shareContent(final Bundle params)
	{
	    ShareLinkContent.Builder builder =  new ShareLinkContent.Builder();
	    // Only the link entry of params is read to build the share content.
	    builder.contentUrl = Uri.parse(params.getString("link"));
	    ShareLinkContent content = new ShareLinkContent(builder, null);
	    // An invite listener and a fresh callback manager are set up before the dialog opens, so
	    // the dialog's result can be tracked.
	    activity.addActivityResultListener(new FacebookInviteCallback(this));
        callbackManager = new CallbackManagerImpl();
	    new ShareDialog(activity).showImpl(content, FacebookDialogBase.BASE_AUTOMATIC_MODE);
	}

    /**
     * Share target for a Facebook identity, tagged with the Facebook auth method. Its string form
     * is always Facebook.
     */
    public static class FacebookTarget extends SocialHandler.ShareTarget
    {
        public FacebookTarget(String token, String iconUrl, String label, String id, String name)
        {
            type = AppPreferences.AuthMethod.FACEBOOK;
            accessToken = token;
            profileImageUrl = iconUrl;
            networkName = label;
            setName(id, name);
        }

        @Override
        public String toString()
        {
            return "Facebook";
        }
    }
}
