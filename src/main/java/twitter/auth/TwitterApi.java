package twitter.auth;

import a.f.a.a.a.a.a_2;
import a.f.a.a.e.b;

/**
 * Provides the authorize, access-token and request-token endpoints; a single shared instance is
 * created when TwitterApiHolder is first used.
 */
public class TwitterApi extends a_2 {

    public static class TwitterApiHolder {
        public static final TwitterApi INSTANCE = new TwitterApi();
    }

    @Override
    public String a(b requestToken) {
        // The oauth_token query parameter is filled from the request token passed in.
        return String.format("https://api.twitter.com/oauth/authorize?oauth_token=%s", requestToken.b_3);
    }
    
    @Override
    public String a() {
        return "https://api.twitter.com/oauth/access_token";
    }

    @Override
    public String b() {
        return "https://api.twitter.com/oauth/request_token";
    }
}
