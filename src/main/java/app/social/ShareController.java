package app.social;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.RequestTask;
import app.data.ObjectJsonParser;
import app.data.StoreItemHelper;
import app.ui.util.AppPreferences;
import twitter.auth.TwitterClient;

import com.zallavia.app.common.FancyActivity;

/**
 * Twitter sign-in for an activity, through its TwitterClient; as network 0 it links the account
 * and shares.
 */
public class ShareController extends SocialHandler {
    public TwitterClient twitterAuth;

    public ShareController(FancyActivity activity) {
        super(0, activity);
    }

    /** Links the Twitter account to the signed-in user, signing in to Twitter first when needed. */
    @Override
    public void login(final ResultCallback callback) {
        ensureLoggedIn(new Runnable() {
            @Override
            public void run() {
                RequestTask task = new RequestTask(activity);
                task.post = true;
                task.params = new String[]{"type:tw", "auth_token:" + twitterAuth.getToken()};
                task.request(new app.social.ShareResultCallback(ShareController.this, callback));
            }
        });
    }

    @Override
    public void handleResult(ResponseMap item, String title) {
        shareTo(null, item, title);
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
    /** Runs the job once a Twitter token is stored, signing in first when there is none. */
    public void ensureLoggedIn(final Runnable job) {
        (twitterAuth = new TwitterClient(activity, "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET")).prepare();
        twitterAuth.listener = new TwitterClient.AuthListener() {
            @Override
            public void onSuccess(String callbackUrl) {
                if (twitterAuth.accessToken == null) {
                    twitterAuth.authenticate();
                    return;
                }
                job.run();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
        twitterAuth.authorize();
    }

    /** A thing: its name and link, with the user's ref; text, when given, goes first. */
    public void shareTo(ActivityInfo twitterApp, ResponseMap item, String text) {
        String link = (String) item.get("url") + "?ref=" + AppPreferences.getInstance(activity).getUsername();
        String name = StoreItemHelper.getName(item);
        tweet(twitterApp, (text != null ? text + " " : "") + (name != null ? name + " " : "") + link);
    }

    /** A user's profile page. */
    public void shareUserProfile(ActivityInfo twitterApp, ResponseMap item) {
        tweet(twitterApp, "http://store.example/" + (String) item.get("username"));
    }

    /** A web page: its title and link. */
    public void shareLink(ActivityInfo twitterApp, ResponseMap item) {
        tweet(twitterApp, item.get("title") + " " + item.get("url"));
    }

    /** An article: its title and link. */
    public void shareLinkTo(ActivityInfo twitterApp, ResponseMap item) {
        shareLink(twitterApp, item);
    }

    /** A list: its title and page. */
    public void shareWithText(ActivityInfo twitterApp, ResponseMap item) {
        tweet(twitterApp, ObjectJsonParser.getTitle(item) + " " + ObjectJsonParser.buildListUrl(item));
    }

    /** Hands the text to the Twitter app, or posts it with the signed-in account when there is none. */
    public void tweet(ActivityInfo twitterApp, final String text) {
        if (twitterApp != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setClassName(twitterApp.packageName, twitterApp.name);
            activity.startActivity(intent);
            return;
        }
        if (twitterAuth == null) {
            ensureLoggedIn(new Runnable() {
                @Override
                public void run() {
                    tweet(null, text);
                }
            });
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    twitterAuth.postTweet(text);
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }
}
