/*
 * Keeps one access token and user name in the app-private preferences file, under keys that
 * TwitterClient also reads and clears directly.
 */
package twitter.auth;

import com.github.scribejava.core.model.OAuth1AccessToken;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {

    public SharedPreferences preferences;
    /**
     * One editor is shared by every write, including TwitterClient.logout.
     */
    public SharedPreferences.Editor editor;

    public TokenStore(Context context) {
        preferences = context.getSharedPreferences("Twitter_Preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }


    public void saveToken(OAuth1AccessToken token, String user_name) {
        editor.putString("auth_key", token.getToken());
        editor.putString("auth_secret_key", token.getTokenSecret());
        editor.putString("user_name", user_name);
        // commit writes synchronously, so the token is on disk before the caller goes on.
        editor.commit();
    }

    public OAuth1AccessToken loadToken() {
        String token = preferences.getString("auth_key", null);
        String tokenSecret = preferences.getString("auth_secret_key", null);
        // Returns null unless both the token and its secret are stored.
        return token != null && tokenSecret != null ? new OAuth1AccessToken(token, tokenSecret) : null;
    }
}
