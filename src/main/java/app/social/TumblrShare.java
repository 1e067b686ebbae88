/*
 * Shares to Tumblr by signing in with OAuth 1.0a and then posting to the user's blog.
 * ensureAuthorized fetches a request token on a background thread, and the main-thread handler
 * shows an AuthDialog whose VerifierCallback hands the callback url to OAuthVerifierThread. The
 * handler's what 2 saves the tokens and fetches the user name, what 3 hands that name to the
 * current listener, and what -1 reports an error. The listener, requestToken and accessToken
 * fields are shared between those threads and the handler. Background threads only send messages
 * or run toasts on the UI thread.
 */
package app.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.github.scribejava.core.builder.api.DefaultApi10a;
import com.github.scribejava.core.model.OAuth1AccessToken;
import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth10aService;

import org.json.JSONObject;

import app.api.request.FancyApi;
import app.ui.util.AppPreferences;
import com.zallavia.app.common.FancyActivity;
import twitter.auth.AuthDialog;
import twitter.auth.TwitterClient;

/**
 * Shares to Tumblr: signs in with OAuth 1.0a (tokens kept in the app's preferences), then posts a
 * photo or a link to the user's blog after the user confirms the caption.
 */
public class TumblrShare extends SocialHandler {
    /**
     * The same value is given both to the OAuth config and to every AuthDialog.
     */
    public static final String CALLBACK_URL = "fancyapp://tumblr";

    public OAuth10aService oauthService;
    /**
     * Set on a background thread in ensureAuthorized before the authorization url is built, and
     * kept on the object that VerifierCallback hands to OAuthVerifierThread.
     */
    public OAuth1RequestToken requestToken;
    /**
     * Non-null counts as signed in, and it signs every request in post and fetchUserName; handler
     * case 2 also reads it to save the tokens.
     */
    public OAuth1AccessToken accessToken;
    /**
     * Only the latest caller of ensureAuthorized is kept, and messages reach whichever listener is
     * current when they arrive.
     */
    public TwitterClient.AuthListener listener;

    /** 1 carries the authorization url, 2 means accessToken is set, -1 carries an error text. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so dialogs, preference writes and listener calls happen on the
        // UI thread; case 3 carries the user name.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new AuthDialog(activity, (String) msg.obj, new VerifierCallback(), CALLBACK_URL).show();
                    break;
                case 2:
                    // The constructor reads tumblr_token and tumblr_secret from these preferences,
                    // so a later TumblrShare can start with an access token.
                    AppPreferences.getInstance(activity).setTumblrTokens(accessToken.getToken(), accessToken.getTokenSecret());
                    fetchUserName();
                    break;
                case 3:
                    listener.onSuccess((String) msg.obj);
                    break;
                case -1:
                    listener.onError((String) msg.obj);
                    break;
            }
        }
    };

    public TumblrShare(FancyActivity activity) {
        // Type 4, which SocialHandler.create does not map, so this handler is built directly.
        super(4, activity);
        OAuthConfig config = new OAuthConfig("YOUR_TUMBLR_CONSUMER_KEY", "YOUR_TUMBLR_CONSUMER_SECRET",
                CALLBACK_URL, null, null, null, "code", null, null, null);
        oauthService = new OAuth10aService(TumblrApi.INSTANCE, config);
        // A saved token skips the authorization page; ensureAuthorized then only fetches the user
        // name.
        String token = AppPreferences.getInstance(activity).prefs.getString("tumblr_token", null);
        if (token != null) {
            accessToken = new OAuth1AccessToken(token,
                    AppPreferences.getInstance(activity).prefs.getString("tumblr_secret", null));
        }
    }

    /** Calls the listener with the blog name once signed in, signing in first when needed. */
    public void ensureAuthorized(TwitterClient.AuthListener listener) {
        this.listener = listener;
        // Stored tokens are not checked here: if they no longer work, the failure of fetchUserName
        // reaches the listener's onError through what -1.
        if (accessToken != null) {
            fetchUserName();
            return;
        }
        // Getting the request token is an HTTP call, which Android does not allow on the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    requestToken = oauthService.getRequestToken();
                    handler.sendMessage(Message.obtain(handler, 1, oauthService.getAuthorizationUrl(requestToken)));
                } catch (Throwable e) {
                    // Throwable is caught, so any failure, errors included, reaches the listener
                    // as text.
                    handler.sendMessage(Message.obtain(handler, -1, e.toString()));
                }
            }
        }.start();
    }

    @Override
    public void login(final ResultCallback callback) {
        // The blog name is dropped; success maps to true, and both cancel and error map to false.
        ensureAuthorized(new TwitterClient.AuthListener() {
            @Override
            public void onSuccess(String username) {
                callback.onDone(true);
            }

            @Override
            public void onCancel() {
                callback.onDone(false);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onDone(false);
            }
        });
    }

    @Override
    public void handleResult(FancyApi.ResponseMap item, String title) {
        // The post itself happens in the callback once the name is known; CoverShareCallback and
        // ThingShareCallback call showPostDialog with it.
        ensureAuthorized(new ShareCallback(this, item));
    }

    /** Asks for the caption, then posts the image (or the link when there is none) to the blog. */
    public static void showPostDialog(final TumblrShare owner, final String username, final String image,
                                      String title, final String url) {
        // Starts with the title, and the user may edit it before posting.
        final EditText caption = new EditText(owner.activity);
        caption.setText(title);
        new AlertDialog.Builder(owner.activity)
                .setTitle("Post to Tumblr")
                .setView(caption)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time, so edits count.
                        owner.post(username, image, caption.getText().toString(), url);
                    }
                })
                .show();
    }

    public void post(final String username, final String image, final String caption, final String url) {
        new Thread() {
            @Override
            public void run() {
                String message;
                try {
                    OAuthRequest request = new OAuthRequest(Verb.POST,
                            "https://api.tumblr.com/v2/blog/" + username + ".tumblr.com/post");
                    // A non-null image makes a photo post with the url as its link; otherwise a
                    // link post uses the caption as its title.
                    if (image != null) {
                        request.addBodyParameter("type", "photo");
                        request.addBodyParameter("source", image);
                        request.addBodyParameter("link", url);
                        request.addBodyParameter("caption", caption);
                    } else {
                        request.addBodyParameter("type", "link");
                        request.addBodyParameter("url", url);
                        request.addBodyParameter("title", caption);
                    }
                    // Signing has to come after all body parameters are added, because OAuth 1.0a
                    // includes form parameters in the signature.
                    oauthService.signRequest(accessToken, request);
                    Response response = oauthService.execute(request);
                    // An unsuccessful status shows the response's HTTP message instead.
                    message = response.isSuccessful() ? "Posted to Tumblr" : response.getMessage();
                } catch (Throwable e) {
                    message = e.toString();
                }
                final String text = message;
                // Toasts need the UI thread, and this code runs on a worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    /** Reads the signed-in user's name and hands it to the listener (what = 3). */
    public void fetchUserName() {
        new Thread() {
            @Override
            public void run() {
                try {
                    OAuthRequest request = new OAuthRequest(Verb.GET, "https://api.tumblr.com/v2/user/info");
                    oauthService.signRequest(accessToken, request);
                    Response response = oauthService.execute(request);
                    // Reads response.user.name; a missing key or a non-JSON body throws and is
                    // sent as what -1.
                    String name = new JSONObject(response.getBody()).getJSONObject("response")
                            .getJSONObject("user").getString("name");
                    handler.sendMessage(Message.obtain(handler, 3, name));
                } catch (Throwable e) {
                    handler.sendMessage(Message.obtain(handler, -1, e.toString()));
                }
            }
        }.start();
    }

    /** The authorization page's outcome: its callback url goes to the token exchange. */
    public class VerifierCallback implements TwitterClient.AuthListener {
        @Override
        public void onSuccess(String callbackUrl) {
            // The token exchange is a network call, so it runs on its own thread.
            new OAuthVerifierThread(TumblrShare.this, callbackUrl).start();
        }

        @Override
        public void onCancel() {
            // Cancel and error are passed on to whichever listener is current.
            listener.onCancel();
        }

        @Override
        public void onError(String errorMsg) {
            listener.onError(errorMsg);
        }
    }

    /**
     * Supplies the Tumblr endpoints that OAuth10aService uses for the request token, the access
     * token and the authorization page.
     */
    public static class TumblrApi extends DefaultApi10a {
        public static final TumblrApi INSTANCE = new TumblrApi();

        @Override
        public String getRequestTokenEndpoint() {
            return "https://www.tumblr.com/oauth/request_token";
        }

        @Override
        public String getAccessTokenEndpoint() {
            return "https://www.tumblr.com/oauth/access_token";
        }

        @Override
        public String getAuthorizationUrl(OAuth1RequestToken requestToken) {
            // The request token from getRequestToken is appended, so the page authorizes that
            // token.
            return "https://www.tumblr.com/oauth/authorize?oauth_token=" + requestToken.getToken();
        }
    }
}
