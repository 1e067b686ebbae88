package app.social;

import app.ui.util.AppPreferences;
import twitter.auth.TwitterClient;

import com.zallavia.app.common.FancyActivity;

/**
 * Twitter sign-in for an activity, through its TwitterClient.
 */
public class ShareController {
    public final FancyActivity activity;
    public TwitterClient twitterAuth;

    public ShareController(FancyActivity activity) {
        this.activity = activity;
    }

    /** A Twitter account the server knows no user for: signs up with its token. */
    public static class TwitterShareOption extends SocialHandler.ShareTarget {
        public TwitterShareOption(String accessToken, String accessSecret, String badge, String label, String name, String path, String email) {
            type = AppPreferences.AuthMethod.TWITTER;
            this.accessToken = accessToken;
            this.accessSecret = accessSecret;
            profileImageUrl = badge;
            networkName = label;
            setName(path, name);
            this.email = email;
            // Twitter does not always give the address, so the form asks for it.
            emailVisible = true;
        }
    }
}
