package app.parser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.StoreItemHelper;
import app.data.UserParser;
import app.activity.feed.NotificationsFragment;
import app.article.ArticleFragment;
import app.feed.ProfileFragment;
import app.feed.filter.ThingFeedFragment;
import app.feed2.FeaturedFeed;
import app.feed2.FeedLoader;
import app.feed2.FeedSource;
import app.home.ProductFeedFragment;
import app.settings.SettingsFragment;
import app.ui.util.AppPreferences;

import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.activities.thing.ThingPagerActivity;
import com.zallavia.app.activities.vanity.VanityNumberFragment;
import com.zallavia.app.common.FancyWrapperActivity;

/**
 * Turns a link, a user or a thing into the Intent that opens its screen.
 */
public class ActivityParser {

    /** The hosts of the links the app shares: its own web pages. */
    private static final String[] HOSTS = {"shop.example", "store.example", "storefront.example"};

    /**
     * Maps a link to one of the app's own pages to its screen: ".../thing/ID" (or "things") opens
     * that thing, ".../shop/PATH" the shop's feed of that category path, ".../USERNAME" that user's profile, and ".../confirm_email?key=KEY" gives the
     * "confirm_email" action with the key. Returns null for no link, another site's link or a
     * link of another shape.
     */
    public static Intent parse(Context context, Uri uri) {
        if (uri != null && "fancy".equals(uri.getScheme())) {
            return parseAppLink(context, uri);
        }
        if (uri == null || !isOwnHost(uri.getHost())) {
            return null;
        }
        List<String> path = uri.getPathSegments();
        if (path.isEmpty()) {
            return null;
        }
        String first = path.get(0);
        if ("confirm_email".equals(first)) {
            Intent intent = new Intent("confirm_email");
            intent.putExtra("key", uri.getQueryParameter("key"));
            return intent;
        }
        if (("thing".equals(first) || "things".equals(first)) && path.size() > 1) {
            long thingId;
            try {
                thingId = Long.parseLong(path.get(1));
            } catch (NumberFormatException ex) {
                return null;
            }
            Intent intent = new Intent(context, ThingPagerActivity.class);
            intent.putExtra("feedtype", FeedLoader.FeedType.SINGLE.code);
            intent.putExtra("thing_id", thingId);
            return intent;
        }
        if ("shop".equals(first) && path.size() > 1) {
            Intent intent = FancyWrapperActivity.newIntent(context, ProductFeedFragment.class);
            intent.putExtra("product_feed_path", path.subList(1, path.size()).toArray(new String[0]));
            // A first part that names no category is looked up as a seller's name.
            intent.putExtra("feedtype", FeedLoader.FeedType.SELLER.code);
            return intent;
        }
        if (path.size() == 1 && !"help".equals(first)) { // the site's help page is no user's
            Intent intent = FancyWrapperActivity.newIntent(context, ProfileFragment.class);
            intent.putExtra("username", first);
            return intent;
        }
        return null;
    }

    /**
     * Links of the app's own scheme, as push messages and the watch hand them to Main: "things/ID"
     * opens the thing, "users/NAME" and, signed in, "me" a profile (at its "tab_name"), and "livechat/ID"
     * asks for the chat and opens the screen for its state, giving null
     * like the links that open no screen of their own (Main then opens home, or signed out the entrance).
     */
    private static Intent parseAppLink(Context context, Uri uri) {
        String first = uri.getHost();
        List<String> path = uri.getPathSegments();
        String id = path.isEmpty() ? null : path.get(0);
        if ("things".equals(first) && id != null) {
            return parse(context, Uri.parse("https://" + HOSTS[0] + "/things/" + id));
        }
        if ("livechat".equals(first) && id != null) {
            try {
                long chatId = Long.parseLong(id);
                new app.api.request.FancyApi.LiveChatInfo(context, chatId).start(new app.ui.base.LiveChatLauncher(context, chatId));
            } catch (NumberFormatException ex) {
                // not a chat's number: nothing to open
            }
            return null;
        }
        Intent intent = null;
        if ("users".equals(first) && id != null) {
            intent = FancyWrapperActivity.newIntent(context, ProfileFragment.class);
            intent.putExtra("username", id);
        } else if ("me".equals(first) && isAvailable(context)) {
            intent = getUserIntent(context, null);
        }
        if (intent != null && uri.getQueryParameter("tab_name") != null) {
            intent.putExtra("tab_name", uri.getQueryParameter("tab_name"));
        }
        return intent;
    }

    private static boolean isOwnHost(String host) {
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        for (String own : HOSTS) {
            if (own.equals(host)) {
                return true;
            }
        }
        return false;
    }

    /** True when a user is signed in. */
    public static boolean isAvailable(Context context) {
        return AppPreferences.getInstance(context).isLoggedIn();
    }

    /** True when there is no activity to start from, or it is going away. */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static Intent newLoginIntent(Context context) {
        return new Intent(context, EntranceActivity.class);
    }

    /** The profile of a user; name is shown as the screen's title. */
    public static Intent newUserIntent(Context context, int userId, String name) {
        Intent intent = FancyWrapperActivity.newIntent(context, ProfileFragment.class);
        intent.putExtra("user_id", userId);
        if (name != null) {
            intent.putExtra("title", name);
        }
        return intent;
    }

    /** The profile of the given user map (own profile when null). */
    public static Intent getUserIntent(Context context, ResponseMap user) {
        Intent intent = FancyWrapperActivity.newIntent(context, ProfileFragment.class);
        if (user != null) {
            intent.putExtra("user_id", UserParser.getUserId(user));
            intent.putExtra("username", UserParser.getUsername(user));
        }
        return intent;
    }

    /** Opens the profile of a user or a seller. */
    public static void openProfile(Activity activity, ResponseMap user, View from) {
        activity.startActivity(getUserIntent(activity, user));
    }

    /** Opens a thing on its own. */
    public static void openActivity(Activity activity, ResponseMap thing) {
        activity.startActivity(newThingIntent(activity, thing, -1, null));
    }

    /** Search results for the keyword. */
    public static Intent getSearchIntent(Context context, String keyword) {
        Intent intent = FancyWrapperActivity.newIntent(context, ThingFeedFragment.class);
        intent.putExtra("feedtype", FeedLoader.FeedType.SEARCH.code);
        intent.putExtra("feedparam", keyword);
        intent.putExtra("title", keyword);
        return intent;
    }

    /** The activity tab of the notifications screen. */
    public static Intent newIntent(Context context) {
        Intent intent = FancyWrapperActivity.newIntent(context, NotificationsFragment.class);
        intent.putExtra("tab_name", "activity");
        return intent;
    }

    public static Intent newSettingsIntent(Context context) {
        return FancyWrapperActivity.newIntent(context, SettingsFragment.class);
    }

    /** An article by its id. */
    public static Intent newArticleIntent(Context context, long articleId) {
        Intent intent = FancyWrapperActivity.newIntent(context, ArticleFragment.class);
        intent.putExtra("article_id", articleId);
        return intent;
    }

    /**
     * The thing pager at the item's place in its feed; the feed is handed on in the extras.
     * Without a feed the thing opens on its own.
     */
    public static Intent newThingIntent(Context context, ResponseMap item, int index, FeedSource source) {
        Intent intent = new Intent(context, ThingPagerActivity.class);
        Bundle extras = new Bundle();
        if (source != null) {
            source.saveToBundle(extras);
            if (source instanceof FeaturedFeed) {
                // the pager takes the featured feed by this mark, not by its feed type
                extras.putString("item_type", "featured");
            }
        } else {
            extras.putInt("feedtype", FeedLoader.FeedType.SINGLE.code);
        }
        extras.putInt("index", index);
        extras.putLong("thing_id", StoreItemHelper.getThingId(item));
        intent.putExtras(extras);
        return intent;
    }

    /** An article's id; 0 for no article. */
    public static long getArticleId(ResponseMap article) {
        return article == null ? 0 : article.getLong("id");
    }

    /*
     * An activity feed item: "type" and "subtype" (numbers), the actor under "user", the target
     * under "target" (its kind in "target_type", 1 for a user), the phrased objects in "objs" and
     * "target_objs", and the things, cards or users it lists in "obj_list".
     */

    public static int getType(ResponseMap item) {
        return item == null ? 0 : item.getInt("type");
    }

    public static int getActivityType(ResponseMap item) {
        return getType(item);
    }

    public static int getSubType(ResponseMap item) {
        return item == null ? 0 : item.getInt("subtype");
    }

    public static ResponseMap getActor(ResponseMap item) {
        return item == null ? null : item.getMap("user");
    }

    public static ResponseMap getTarget(ResponseMap item) {
        return item == null ? null : item.getMap("target");
    }

    public static ResponseMap getTargetUser(ResponseMap item) {
        return getTarget(item);
    }

    public static int getTargetType(ResponseMap item) {
        return item == null ? 0 : item.getInt("target_type");
    }

    public static ResultList getPrimaryItems(ResponseMap item) {
        return list(item, "objs");
    }

    public static ResultList getActorItems(ResponseMap item) {
        return getPrimaryItems(item);
    }

    public static ResultList getSecondaryItems(ResponseMap item) {
        return list(item, "target_objs");
    }

    public static ResultList getTargetItems(ResponseMap item) {
        return getSecondaryItems(item);
    }

    public static ResultList getTargetList(ResponseMap item) {
        return list(item, "obj_list");
    }

    public static ResultList getCards(ResponseMap item) {
        return getTargetList(item);
    }

    public static ResultList getImages(ResponseMap item) {
        return getTargetList(item);
    }

    /** The list under key; empty when missing. */
    private static ResultList list(ResponseMap item, String key) {
        ResultList list = item == null ? null : item.getList(key);
        return list == null ? new ResultList() : list;
    }

    /** Opens a user's profile from the view showing them. */
    public static void openWithTransition(Activity activity, ResponseMap user, View from) {
        openProfile(activity, user, from);
    }

    /** Opens an activity's actor, a user or a seller: openProfile's. */
    public static void openActor(Activity activity, ResponseMap user, View from) {
        openProfile(activity, user, from);
    }

    public static void openActor(Activity activity, ResponseMap user) {
        openProfile(activity, user, null);
    }
    /** The vanity-number search screen. */
    public static Intent newVanityNumberIntent(Activity activity) {
        return FancyWrapperActivity.newIntent(activity, VanityNumberFragment.class);
    }

    /** The vanity-number search screen. */
    public static Intent createVanityIntent(Context context) {
        return FancyWrapperActivity.newIntent(context, VanityNumberFragment.class);
    }
}
