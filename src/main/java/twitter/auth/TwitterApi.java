/*
 * Names Twitter's OAuth 1.0a endpoints for ScribeJava's service, which calls them for request
 * tokens, the authorization page and access tokens.
 */
package twitter.auth;

import com.github.scribejava.core.builder.api.DefaultApi10a;
import com.github.scribejava.core.model.OAuth1RequestToken;

public class TwitterApi extends DefaultApi10a {

    /**
     * The nested holder class creates the single instance only when first used.
     */
    public static class TwitterApiHolder {
        public static final TwitterApi INSTANCE = new TwitterApi();
    }

    @Override
    public String getAuthorizationUrl(OAuth1RequestToken requestToken) {
        // The request token is inserted as the page's oauth_token parameter.
        return String.format("https://api.twitter.com/oauth/authorize?oauth_token=%s", requestToken.getToken());
    }
    
    @Override
    public String getAccessTokenEndpoint() {
        return "https://api.twitter.com/oauth/access_token";
    }

    @Override
    public String getRequestTokenEndpoint() {
        return "https://api.twitter.com/oauth/request_token";
    }
}
