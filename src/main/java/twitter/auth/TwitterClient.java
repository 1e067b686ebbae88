/*
 * Runs Twitter sign-in and signed API calls through a ScribeJava OAuth 1.0a service. authenticate
 * gets a request token on a worker thread and posts message 1; the handler then opens AuthDialog,
 * whose callback leads AccessTokenTask to fetch and save the access token and post 2, or -1 on
 * failure. Worker threads write requestToken, accessToken and the profile fields, while the
 * handler, on the thread that built the client, dismisses the spinner and calls listener, which
 * must be set before any message arrives.
 */
package twitter.auth;

import com.github.scribejava.core.model.OAuth1AccessToken;
import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.github.scribejava.core.utils.Preconditions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zallavia.app.widgets.FullScreenProgressDialog;

import org.json.JSONObject;

public class TwitterClient {

    /**
     * Receives the final outcome from handler; it is not passed into the constructor and has to be
     * set by the caller.
     */
    public AuthListener listener;

    public interface AuthListener {

        void onSuccess(String callbackUrl);

        void onCancel();

        void onError(String errorMsg);

    }

    public Context context;
    public String consumerKey;
    public String consumerSecret;
    public OAuth10aService service;
    public OAuth1AccessToken accessToken;

    public TokenStore tokenStore;
    /**
     * Set by authenticate's worker thread and exchanged for an access token later by
     * AccessTokenTask.
     */
    public OAuth1RequestToken requestToken = null;

    /**
     * Spinner shown while a request token or access token is being fetched; handler dismisses it
     * on every message.
     */
    public FullScreenProgressDialog progressDialog;

    public String userId;
    public String userName;
    public String screenName;
    public String email;
    public String profileImageUrl;

    /**
     * Creates the client for the given consumer key and secret and loads a stored access token.
     *
     * @param context
     * @param twitterConsumerKey
     * @param twitterConsumerSecret
     */
    public TwitterClient(Context context, String twitterConsumerKey, String twitterConsumerSecret) {
        this.context = context;
        tokenStore = new TokenStore(context);
        this.consumerKey = twitterConsumerKey;
        this.consumerSecret = twitterConsumerSecret;

        // Fails at construction on a null or empty key or secret rather than at the first request.
        Preconditions.checkEmptyString(this.consumerKey,
                "Invalid Api key");
        Preconditions.checkEmptyString(this.consumerSecret,
                "Invalid Api secret");
        TwitterApi apiInstance = TwitterApi.TwitterApiHolder.INSTANCE;
        // The callback must match the prefix AuthDialog's three-argument constructor waits for, as
        // showLoginDialog uses it.
        OAuthConfig config = new OAuthConfig(this.consumerKey, this.consumerSecret, "fancyapp://connect", null, null, null, "code", null, null, null);
        this.service = new OAuth10aService(apiInstance, config);

        // Restores a saved login, so getToken and postTweet work without a new authorization; null
        // when nothing is stored.
        accessToken = tokenStore.loadToken();
    }

    /**
     * Posts the text as the status form field, signed with the current access token, and throws
     * with Twitter's message when the reply holds an error object.
     */
    public void postTweet(String tweet) throws Exception {
        OAuthRequest oAuthRequest = new OAuthRequest(Verb.POST, "https://api.twitter.com/1.1/statuses/update.json");

        String userAgent = System.getProperty("http.agent");
        oAuthRequest.addHeader("User-Agent", userAgent);
        oAuthRequest.addBodyParameter("status", tweet);

        service.signRequest(accessToken, oAuthRequest);
        Response response = service.execute(oAuthRequest);

        // A body that is not a JSON object makes this constructor throw, so callers see that
        // failure too.
        JSONObject jsonObj = new JSONObject(response.getBody());
        String error = "";
        if (jsonObj.has("error")) {
            JSONObject errorObj = jsonObj.getJSONObject("error");
            error = errorObj.getString("message");
            throw new Exception(error);
        }
    }

    /** Reloads the stored access token, so a login saved since construction is used. */
    public void prepare() {
        accessToken = tokenStore.loadToken();
    }

    /**
     * Reports success to the listener on the client's handler; the listener signs in with the
     * stored token, or calls authenticate when there is none.
     */
    public void authorize() {
        // Posting instead of calling directly means listener.onSuccess runs later on the handler's
        // thread, with an empty callback URL.
        handler.sendEmptyMessage(2);
    }

    public String getToken() {
        return accessToken == null ? null : accessToken.getToken();
    }

    public String getTokenSecret() {
        return accessToken == null ? null : accessToken.getTokenSecret();
    }

    public String getUserName() {
        // Returns an empty string when no user name has been saved.
        return tokenStore.preferences.getString("user_name", "");
    }

    public void logout() {
        // Clearing only happens when a token is loaded; writing null for a key removes it from the
        // preferences.
        if (accessToken != null) {
            tokenStore.editor.putString("auth_key", null);
            tokenStore.editor.putString("auth_secret_key", null);
            tokenStore.editor.putString("user_name", null);
            // The store's shared editor commits synchronously, so loadToken returns null right
            // after this.
            tokenStore.editor.commit();
            accessToken = null;
        }
    }

    public void authenticate() {
        if (progressDialog == null) {
            // The spinner is shown on the calling thread; the handler removes it when the worker
            // posts either result.
            progressDialog = FullScreenProgressDialog.show(context, 
                    "Initializing ...");
        }

        // The token request goes over the network, which Android does not allow on the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    requestToken = service.getRequestToken();
                    String authUrl = service.getAuthorizationUrl(requestToken);
                    handler.sendMessage(handler.obtainMessage(1, authUrl));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(-1, "Error obtaining a request token from Twitter"));
                }
            }
        }.start();
    }

    public String insertSuffix(String url, String suffix) {
        String newUrl = null;
        if (url != null) {
            // cut the url at its last underscore, append the suffix and keep the file extension
            int lastDotIndex = url.lastIndexOf("_");
            // With suffix _big, img/photo_normal.png is cut after img/photo, gains _big, and
            // because its last dot comes after the last slash keeps .png, giving
            // img/photo_big.png.
            int realFormatIndex = url.lastIndexOf(".");
            int endTokenIndex = url.lastIndexOf("/");
            newUrl = url.substring(0, lastDotIndex) + suffix;
            // A dot only before the last slash belongs to the host or a folder, so no extension is
            // copied.
            if (realFormatIndex > endTokenIndex) {
                newUrl += url.substring(realFormatIndex);
            }
        }
        return newUrl;
    }

    /**
     * Created with no Looper argument, so it belongs to the thread that builds the client, and
     * every listener callback runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Message codes: -1 carries an error text, 1 the authorization URL, 2 marks success;
            // other codes only dismiss the spinner.
            switch (msg.what) {
                case -1:
                    listener.onError((String) msg.obj);
                    break;
                case 1:
                    showLoginDialog((String) msg.obj);
                    break;
                case 2:
                    listener.onSuccess("");
                    break;
            }
        }
    };

    private void showLoginDialog(String url) {
        // The adapter links the dialog's events to AccessTokenTask and this client's listener.
        AuthListener cb = new AuthCallbackAdapter(this);
        new AuthDialog(context, url, cb).show();
    }

}
