/*
 * Finishes the OAuth 1.0a login on a background thread after the authorization page redirects to
 * the callback URL. It exchanges the stored request token and the URL's verifier for an access
 * token, then fetches the account profile with that token. It copies the profile into the client,
 * saves the token and user name, and posts message 2 to the client's handler; on failure it posts
 * -1 with text naming the failed stage.
 */
package twitter.auth;

import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;

import android.net.Uri;

import org.json.JSONObject;

public class AccessTokenTask extends Thread {
    public final String callbackUrl;
    public final TwitterClient client;

    public AccessTokenTask(TwitterClient client, String callbackUrl) {
        super();
        this.client = client;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public void run() {
        // Holds the message for the step now running, so the catch block reports the stage that
        // failed.
        String error = "Error obtaining an access token from Twitter";

        try {
            Uri uri = Uri.parse(callbackUrl);
            String oauth_verifier = uri.getQueryParameter("oauth_verifier");
            client.accessToken = client.service.getAccessToken(client.requestToken, oauth_verifier);
            String token = client.accessToken.getToken();
            String secret = client.accessToken.getTokenSecret();
            // Failures from here on are reported as a profile problem; client.accessToken is
            // already set in memory but is only persisted by saveToken below.
            error = "Failed to fetch the user info";
            
            String verifyCredUrl = "https://api.twitter.com/1.1/account/verify_credentials.json?include_email=true";
            OAuthRequest oAuthRequest = new OAuthRequest(Verb.GET, verifyCredUrl); 
            String userAgent = System.getProperty("http.agent");
            oAuthRequest.addHeader("User-Agent", userAgent);
            client.service.signRequest(client.accessToken, oAuthRequest);
            Response response = client.service.execute(oAuthRequest);

            JSONObject jsonObj = new JSONObject(response.getBody());
            String errorTxt = "Twitter returned error " + response.getCode();
            // When the body carries an error object, its message replaces the stage text and is
            // what the listener sees; the thrown exception text only reaches the log.
            if (jsonObj.has("error")) {
                JSONObject errorObj = jsonObj.getJSONObject("error");
                error = errorObj.getString("message");
                throw new Exception(errorTxt);
            }
            client.userId = jsonObj.getString("id_str");
            client.userName = jsonObj.getString("name");
            client.screenName = jsonObj.getString("screen_name");
            client.email = jsonObj.optString("email");

            boolean defaultImage = jsonObj.optBoolean("default_profile_image");
            if (defaultImage) {
                client.profileImageUrl = null;
            } else {
                client.profileImageUrl = jsonObj.getString("profile_image_url");
                // An empty suffix cuts from the last underscore and keeps the extension, so
                // avatar_normal.png becomes avatar.png.
                client.profileImageUrl = client.insertSuffix(client.profileImageUrl, "");
            }

            client.tokenStore.saveToken(client.accessToken, client.userName);

            client.handler.sendMessage(client.handler.obtainMessage(2));
        } catch (Throwable e1) {
            e1.printStackTrace();
            client.handler.sendMessage(client.handler.obtainMessage(-1, error));
        }
    }
}
