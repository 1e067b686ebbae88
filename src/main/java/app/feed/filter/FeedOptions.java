/*
 * Holds the display options for one thing feed: the feed type and a map of optional settings, read
 * once from a launch Bundle. Each getter returns the stored value when the Bundle supplied one.
 * Otherwise it derives a default from the feed type, the device class or the screen shape.
 * isLongTapMenuEnabled and createFeedView both depend on shouldShowActionButtons. On a phone, with
 * no stored value and a feed type that does not rule the buttons out, that default reads the
 * host's activity window, so the host must be attached to an activity by then.
 */
package app.feed.filter;

import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import android.os.Bundle;
import android.view.Display;

import app.feed2.FeedLoader;
import app.ui.util.DeviceUtils;

import java.util.HashMap;

public class FeedOptions
{
    public ThingFeedFragment host;
    /**
     * Values are Integer for FEED_STYLE and Boolean for every other key; the getters cast them, so
     * a value of another type would throw ClassCastException.
     */
    public HashMap<FeedOptionKey, Object> options;
    public FeedLoader.FeedType feedType;

    public FeedOptions(ThingFeedFragment host, Bundle extra)
    {
        options = new HashMap<>();
        this.host = host;

        // A null Bundle or a missing "feedtype" key both fall back to TIMELINE.
        feedType = extra != null && extra.containsKey("feedtype") ? FeedLoader.FeedType.fromCode(extra.getInt("feedtype")) : FeedLoader.FeedType.TIMELINE;

        // Only keys that are present get copied. Absent options stay out of the map, so the
        // getters use their derived defaults instead of reading false.
        if(extra != null)
        {
            if(extra.containsKey("feedstyle"))
                options.put(FeedOptionKey.FEED_STYLE, extra.getInt("feedstyle"));
            if(extra.containsKey("need_search_menu"))
                options.put(FeedOptionKey.NEED_SEARCH_MENU, extra.getBoolean("need_search_menu"));
            if(extra.containsKey("need_refresh_menu"))
                options.put(FeedOptionKey.NEED_REFRESH_MENU, extra.getBoolean("need_refresh_menu"));
            if(extra.containsKey("swipe_to_refresh_enabled"))
                options.put(FeedOptionKey.SWIPE_TO_REFRESH_ENABLED, extra.getBoolean("swipe_to_refresh_enabled"));
            if(extra.containsKey("manual_loading"))
                options.put(FeedOptionKey.MANUAL_LOADING, extra.getBoolean("manual_loading"));
            if(extra.containsKey("feed_view_shows_action_buttons"))
                options.put(FeedOptionKey.FEED_VIEW_SHOWS_ACTION_BUTTONS, extra.getBoolean("feed_view_shows_action_buttons"));
            if(extra.containsKey("refresh"))
                options.put(FeedOptionKey.REFRESH_AT_START, extra.getBoolean("refresh"));
            if(extra.containsKey("long_tap_menu_enabled"))
                options.put(FeedOptionKey.LONG_TAP_MENU_ENABLED, extra.getBoolean("long_tap_menu_enabled"));
        }
    }

    public int getFeedStyle()
    {
        // With no stored style, the default is 4 for every feed type except THING_POPULAR, which
        // gets 2.
        Integer style = (Integer) options.get(FeedOptionKey.FEED_STYLE);
        if(style != null)
            return style;
        else
            return feedType != FeedLoader.FeedType.THING_POPULAR ? 4 : 2;
    }

    public final boolean shouldShowActionButtons()
    {
        Boolean v = (Boolean) options.get(FeedOptionKey.FEED_VIEW_SHOWS_ACTION_BUTTONS);
        if (v != null) {
            return v;
        } else {
            // The default is decided in order: shop feeds and THING_POPULAR never show the
            // buttons, tablets always do, and phones show them only in portrait. For example,
            // 1080x1920 gives true, while 1920x1080 or a square display gives false.
            if (isShopFeed() || feedType == FeedLoader.FeedType.THING_POPULAR) {
                return false;
            } else {
                if (DeviceUtils.isTablet()) {
                    return true;
                } else {
                    Display display = host.getActivity().getWindowManager().getDefaultDisplay();
                    return DeviceUtils.getDisplayWidth(display) < DeviceUtils.getDisplayHeight(display);
                }
            }
        }
    }

    // Feed types that list shop products.
    public final boolean isShopFeed()
    {
        return feedType == FeedLoader.FeedType.SHOP ||
               feedType == FeedLoader.FeedType.SHOP_SALES ||
               feedType == FeedLoader.FeedType.SALES_POPULAR ||
               feedType == FeedLoader.FeedType.GIFT_RECOMMEND ||
               feedType == FeedLoader.FeedType.SAMEDAY_DELIVERY ||
               feedType == FeedLoader.FeedType.SELLER ||
               feedType == FeedLoader.FeedType.SHOP_EDITOR_PICKS ||
               feedType == FeedLoader.FeedType.NEW_PRODUCTS;
    }

    public boolean isLongTapMenuEnabled()
    {
        Boolean v = (Boolean) options.get(FeedOptionKey.LONG_TAP_MENU_ENABLED);
        if(v != null) {
            return v;
        } else {
            // By default the long-tap menu is on only for non-popular feeds without action
            // buttons, so the two are never both on unless the Bundle sets them.
            return feedType != FeedLoader.FeedType.THING_POPULAR &&
                   !shouldShowActionButtons();
        }
    }


    /**
     * A thing row in this feed's style, with action buttons as shouldShowActionButtons says.
     */
    public BaseFeedView createFeedView(int feedStyle)
    {
        // Uses the feedStyle argument rather than getFeedStyle, so callers choose the style; the
        // remaining constants are passed as they are.
        return new ThingFeedView(host.getActivity(), feedStyle, true, 1, shouldShowActionButtons());
    }

    public enum FeedOptionKey
    {
        NEED_SEARCH_MENU, NEED_REFRESH_MENU, SWIPE_TO_REFRESH_ENABLED, FEED_VIEW_SHOWS_ACTION_BUTTONS, FEED_STYLE, MANUAL_LOADING, REFRESH_AT_START, LONG_TAP_MENU_ENABLED
    }
}
