package twitter.auth;

import a.f.a.a.e.j_2;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Exchanges the callback for an access token, then fetches the user's profile. All outcomes are
 * reported to client.handler.
 */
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
        // error is updated at each stage, so the catch reports the step that failed.
        String error = "Error obtaining an access token from Twitter";

        try {
            Uri uri = Uri.parse(callbackUrl);
            // Null if the callback url has no oauth_verifier parameter.
            String oauth_verifier = uri.getQueryParameter("oauth_verifier");
            client.accessToken = client.service.a(client.requestToken, oauth_verifier);
            String token = client.accessToken.b_3;
            String secret = client.accessToken.c;
            error = "Failed to fetch the user info";
            
            String verifyCredUrl = "https://api.twitter.com/1.1/account/verify_credentials.json?include_email=true";
            a.f.a.a.e.e oAuthRequest = new a.f.a.a.e.e(j_2.GET, verifyCredUrl); 
            String userAgent = System.getProperty("http.agent");
            oAuthRequest.e.put("User-Agent", userAgent);
            client.service.a(client.accessToken, oAuthRequest);
            a.f.a.a.e.h response = client.service.a(oAuthRequest);

            JSONObject jsonObj = new JSONObject(response.a());
            String errorTxt = "Twitter returned error " + response.a_5;
            // The listener receives the server's message in error, not errorTxt.
            if (jsonObj.has("error")) {
                JSONObject errorObj = jsonObj.getJSONObject("error");
                error = errorObj.getString("message");
                throw new Exception(errorTxt);
            }
            // getString throws if a field is missing, and that failure is reported as an error.
            // optString gives "" when there is no email.
            client.userId = jsonObj.getString("id_str");
            client.userName = jsonObj.getString("name");
            client.screenName = jsonObj.getString("screen_name");
            client.email = jsonObj.optString("email");

            boolean defaultImage = jsonObj.optBoolean("default_profile_image");
            if (defaultImage) {
                client.profileImageUrl = null;
            } else {
                client.profileImageUrl = jsonObj.getString("profile_image_url");
                client.profileImageUrl = client.insertSuffix(client.profileImageUrl, "");
            }

            // The token is stored only after the profile lookup succeeds. It has already been
            // assigned to client.accessToken before this point.
            client.tokenStore.saveToken(client.accessToken, client.userName);

            client.handler.sendMessage(client.handler.obtainMessage(2));
        } catch (Throwable e1) {
            e1.printStackTrace();
            client.handler.sendMessage(client.handler.obtainMessage(-1, error));
        }
    }
}
