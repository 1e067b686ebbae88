/*
 * Feed fragment that lists activity notifications, either the current user's or a given user's, in
 * ActivityFeedItemView rows. onCreate reads is_my_notification from the arguments, and that flag
 * then decides how getListTask builds each page request. preloadFeedImages queues thumbnail
 * downloads according to item type. onFeedAction maps action codes from rows to screens: things,
 * profiles, orders, badges, lists, URLs and stores.
 */
package app.feed;

import app.parser.ActivityParser;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.zallavia.app.R;
import com.zallavia.app.activities.thing.ThingPagerActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.common.Main;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.TableFeedFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.request.ImageLoader;
import app.api.request.FancyApi.ActivityNotifications;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.PagedRequest;
import app.feed2.FeedLoader.FeedType;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.account.orders.OrderDetailActivity;
import app.account.orders.OrdersFragment;

public class NotificationFeedFragment extends TableFeedFragment {
    /**
     * Set in onCreate from the is_my_notification argument; stays false when there are no
     * arguments.
     */
    public boolean isMyNotification = false;

    @Override
    public int getDefaultTableType() {
        return 1;
    }

    @Override
    public void showEmptyMessage(boolean update, String key) {
        // Shows the same icon and message regardless of the update flag and key.
        showMessages(R.drawable.empty_icon, R.string.notifications_empty);
    }

    @Override
    public BaseFeedView getFeedView(int viewType) {
        // Every view type gets the same ActivityFeedItemView row.
        BaseFeedView v = new ActivityFeedItemView(getActivity(), LayoutInflater.from(getActivity()));
        return v;
    }

    @Override
    public void preloadFeedImages(ResponseMap item) {
        // Only the fancy, follow and comment types preload; other types, or a missing or empty
        // items list, queue nothing.
        String type = (String) item.get("type");
        ArrayList<ResponseMap> list;
        HashMap<String, Object> image;
        if ("fancy".equals(type)) {
            list = item.getList("items");
            if (list != null && list.size() != 0) {
                // Fancy items queue thumbnails for at most the first four entries; an entry
                // without entity_thing is skipped but still counts toward the four. With six
                // entries, only indices 0 to 3 are visited.
                int i = 0;
                int max = 4;
                while (i < list.size() && i < max) {
                    HashMap<String, Object> thing = list.get(i).getMap("entity_thing");
                    if (thing != null) {
                        String imageUrl = (String) thing.get("thumb_image_url");
                        ImageLoader.queueDownload(imageUrl);
                    }
                    i++;
                }
            }
        } else if ("follow".equals(type)) {
            list = item.getList("items");
            if (list != null && list.size() != 0) {
                int i = 0;
                int max = 4;
                while (i < list.size() && i < max) {
                    // Follow items do the same for up to four entity_user maps, using the image
                    // URL chosen by UserParser.getOriginalOrImageUrl.
                    ResponseMap user = list.get(i).getMap("entity_user");
                    if (user != null) {
                        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(user));
                    }
                    i++;
                }
            }
        } else if ("comment".equals(type)) {
            list = item.getList("items");
            if (list != null && list.size() != 0) {
                // Comment items preload only the first entry's thing thumbnail.
                image = list.get(0).getMap("entity_thing");
                if (image != null) {
                    ImageLoader.queueDownload((String) image.get("thumb_image_url"));
                }
            }
        }
    }

    @Override
    public PagedRequest getListTask(Context context, int callerId, int feedId, String path, Object cursor) {
        // Each page asks for 20 entries starting at the cursor, which must be a Long or null
        // because it is cast.
        ActivityNotifications task = new ActivityNotifications(context, (Long) cursor, 20);
        // For the user's own notifications no user id is set; otherwise the feed id is sent as the
        // user id.
        if (this.isMyNotification) {
            task.isNotifications = true;
        } else {
            task.isNotifications = false;
            task.userId = feedId;
        }
        return task;
    }

    @Override
    public String getActionBarTitle(Resources r, Bundle b) {
        // Only the own-notifications screen gets a title; null is returned otherwise.
        if (b.getBoolean("is_my_notification")) {
            return r.getString(R.string.notifications);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Analytics are sent only when the own-notifications screen is opened.
            this.isMyNotification = bundle.getBoolean("is_my_notification", false);
            if (this.isMyNotification) {
                sendAnalytics("Notifications");
            }
        }
    }

    @Override
    public Object getItemId(ResponseMap item) {
        // Row ids come from the item's int id field, boxed as a Long.
        return Long.valueOf((long) item.getInt("id"));
    }

    /**
     * Each branch that needs data first checks that it is a ResponseMap and returns silently
     * otherwise; ids of zero or below open nothing.
     */
    @Override
    public void onFeedAction(BaseFeedView view, int actionCode, float x, float y, Object data) {
        Intent intent;
        switch (actionCode) {
            // Code 0 opens a single-thing pager for a positive thing_id.
            case 0:
                if (data instanceof ResponseMap) {
                    long thingId = ((ResponseMap) data).getLong("thing_id");
                    if (thingId > 0) {
                        intent = new Intent(getActivity(), ThingPagerActivity.class);
                        intent.putExtra("feedtype", FeedType.SINGLE.code);
                        intent.putExtra("thing_id", thingId);
                        startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
            // Code 1 opens the profile of a positive user_id.
            case 1:
                if (data instanceof ResponseMap) {
                    int userId = ((ResponseMap) data).getInt("user_id");
                    if (userId > 0) {
                        intent = FancyWrapperActivity.newIntent(getActivity(), ProfileFragment.class);
                        intent.putExtra("user_id", userId);
                        startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
            // Code 2 opens order details for a positive order_id.
            case 2:
                if (data instanceof ResponseMap) {
                    int orderId = ((ResponseMap) data).getInt("order_id");
                    if (orderId > 0) {
                        intent = FancyWrapperActivity.newIntent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("order_id", orderId);
                        startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
            // Code 3 opens the badges tab of a profile. Non-null data must be a ResponseMap
            // because it is cast directly; null data opens the profile without a username.
            case 3:
                intent = FancyWrapperActivity.newIntent(getActivity(), ProfileFragment.class);
                if (data != null) {
                    intent.putExtra("username", (String) ((ResponseMap) data).get("username"));
                }
                intent.putExtra("tab_name", "badges");
                startActivity(intent);
                return;
            // Code 4 opens the orders list and ignores the data.
            case 4:
                startActivity(FancyWrapperActivity.newIntent(getActivity(), OrdersFragment.class));
                return;
            // Codes 5 and 6 both open the item's url when it is present.
            case 5:
            case 6:
                if (data instanceof ResponseMap) {
                    String url = (String) ((ResponseMap) data).get("url");
                    if (url != null) {
                        Main.openUrl(getActivity(), url);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                if (data instanceof ResponseMap) {
                    ResponseMap entity = (ResponseMap) data;
                    int ownerId = entity.getInt("user_id");
                    // A user_id of zero or below falls back to the feed id; for example, user_id 0
                    // with feed id 42 passes 42. The list id comes from the item's id field.
                    if (ownerId < 0 || ownerId == 0) {
                        ownerId = getFeedId();
                    }
                    int listId = entity.getInt("id");
                    intent = FancyWrapperActivity.newIntent(getActivity(), ListDetailFragment.class);
                    intent.putExtra("user_id", ownerId);
                    intent.putExtra("list_id", listId);
                    startActivity(intent);
                    return;
                }
                return;
            // Code 8 opens store_url when it is present.
            case 8:
                if (data instanceof ResponseMap) {
                    String brandUrl = (String) ((ResponseMap) data).get("store_url");
                    if (brandUrl != null) {
                        Main.openUrl(getActivity(), brandUrl);
                        return;
                    }
                    return;
                }
                return;
            // Code 9 opens a user screen for the store's user id and brand name, with no check
            // that the id is positive.
            case 9:
                if (data instanceof ResponseMap) {
                    ResponseMap store = (ResponseMap) data;
                    int storeUserId = StoreItemHelper.getUserId(store);
                    startActivity(ActivityParser.newUserIntent(getActivity(), storeUserId, StoreItemHelper.getBrandName(store)));
                    return;
                }
                return;
            // Any other code is ignored.
            default:
                return;
        }
    }
}
