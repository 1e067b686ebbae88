package a.g.a.b.d.l.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

import content.article.ArticleParser;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.feed.ListDetailFragment;
import app.home.GiftCardFragment;
import app.parser.ActivityParser;
import com.zallavia.app.R;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.common.FancyWrapperActivity;

/**
 * Navigation helpers: link paths to tab menu ids, and the intents of a thing, a list, the gift card
 * form and a tab; plus the ids and types read off feed items.
 */
public class NavigationHelper {

    /** The tab menu id a whole link path names ("home", "shop", "cart"); -1 for none. */
    public static int getMenuIdForPath(String path) {
        if ("home".equals(path)) {
            return R.id.drawer_menu_home;
        } else if ("shop".equals(path)) {
            return R.id.drawer_menu_shop;
        } else if ("cart".equals(path)) {
            return R.id.drawer_menu_cart;
        }
        return -1;
    }

    /** The tab menu id named by the first segment of a link path ("shop/..." or "cart?..."); -1 for none. */
    public static int getMenuIdForFirstSegment(String path) {
        int end = 0;
        while (end < path.length() && path.charAt(end) != '/' && path.charAt(end) != '?') {
            end++;
        }
        return getMenuIdForPath(path.substring(0, end));
    }

    /** The tab screen with the given menu id selected. */
    public static Intent newTabIntent(Context context, int menuId) {
        return new Intent(context, TabHomeActivity.class).putExtra("screen", menuId);
    }

    /** A single thing by its id. */
    public static Intent newThingIntent(Context context, long thingId) {
        return ActivityParser.newThingIntent(context, null, 0, null).putExtra("thing_id", thingId);
    }

    /** The form for buying a gift card. */
    public static Intent newGiftCardIntent(Context context) {
        return FancyWrapperActivity.newIntent(context, GiftCardFragment.class);
    }

    /** A user's list, shown as a collection when isCollection is set. */
    public static Intent newListIntent(Context context, int userId, int listId, boolean isCollection) {
        return newListIntent(context, userId, listId, (String) null).putExtra("is_collection", isCollection);
    }

    /** A user's list; username may be null. */
    public static Intent newListIntent(Context context, int userId, int listId, String username) {
        return FancyWrapperActivity.newIntent(context, ListDetailFragment.class)
                .putExtra("user_id", userId).putExtra("list_id", listId).putExtra("username", username);
    }

    /** An article's id; 0 for no article. */
    public static long getArticleId(ResponseMap article) {
        return ActivityParser.getArticleId(article);
    }

    /** An activity item's type number; 0 for a null item or no type. */
    public static int getType(ResponseMap item) {
        return item == null ? 0 : item.getInt("type");
    }
    /** An activity item's type (ActivityParser.getActivityType). */
    public static int getActivityType(ResponseMap item) {
        return ActivityParser.getActivityType(item);
    }

    /** The object an activity item is about (ActivityParser.getTarget). */
    public static ResponseMap getTarget(ResponseMap item) {
        return item == null ? null : ActivityParser.getTarget(item);
    }

    /** The user who did an activity, whose image and name the row shows (ActivityParser.getActor). */
    public static ResponseMap getActor(ResponseMap item) {
        return item == null ? null : ActivityParser.getActor(item);
    }

    /** The activity's own object, the first of its items. */
    public static ResponseMap getFirstPrimaryItem(ResponseMap item) {
        ResultList items = item == null ? null : ActivityParser.getPrimaryItems(item);
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    /** The things or users an activity lists (ActivityParser.getPrimaryItems). */
    public static ResultList getPrimaryItems(ResponseMap item) {
        return ActivityParser.getPrimaryItems(item);
    }

    /** A tap on the user's image opens the user's profile. */
    public static void openProfileOnClick(final Activity activity, final ResponseMap user, final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityParser.openWithTransition(activity, user, v);
            }
        });
    }

    /** Reads a trending article into the map the feeds keep (ArticleParser.populate). */
    public static void populateArticle(JSONObject json, ResponseMap article) {
        ArticleParser.populate(json, article);
    }
}
