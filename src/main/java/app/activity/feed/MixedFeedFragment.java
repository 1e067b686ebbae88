/*
 * Shows an activity feed in which each item is drawn by one of eight view types, chosen from the
 * item's activity type and the size of its "objs" list. viewTypeFor is the one mapping behind both
 * getFeedViewType and preloadFeedImages, so the view that getFeedView builds for a type number and
 * the preloading done for that number stay in step. The layout style is recomputed from device
 * class and display shape when the view is created and again on every configuration change. Rows
 * that scroll sideways are registered as touch consumers with the view pager of a weakly held host
 * fragment.
 */
package app.activity.feed;

import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.feed2.ActivityLoader;
import app.feed2.ItemMenuController;
import app.feed2.PagedFeed;
import app.ui.util.DeviceUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.app.R;
import com.zallavia.app.widgets.HorizontalListView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.TableFeedFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MixedFeedFragment extends TableFeedFragment {
    /**
     * Created on the first getFeedView call and then shared by every view built with it (types 0,
     * 1, 2 and 5).
     */
    public ItemMenuController feedHelper;
    /**
     * May be null or already cleared; in either case sideways rows are built without being
     * registered with the host's view pager.
     */
    public WeakReference<NotificationsFragment> hostRef;

    /**
     * Tablets always get 2, whatever the orientation; otherwise 3 while mListView is still null,
     * else 1 for portrait and 2 for landscape or square. Example: a 1080x1920 phone display gives
     * 1, and the same phone rotated to 1920x1080 gives 2. Needs an attached activity once
     * mListView exists.
     */
    public int computeFeedStyle() {
        if (DeviceUtils.isTablet())
            return 2;
        if (this.mListView == null)
            return 3;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = DeviceUtils.getDisplayWidth(display),
                height = DeviceUtils.getDisplayHeight(display);
        if (width < height)
            return 1;
        else
            return 2;
    }

    @Override
    public int getFeedViewTypeCount() {
        // Covers the numbers 0 to 7, which are the only values viewTypeFor returns and the cases
        // getFeedView builds.
        return 8;
    }

    @Override
    public int getDefaultTableType() {
        return DeviceUtils.isTablet() ? 3 : 2;
    }

    @Override
    public int getFeedViewType(int position) {
        // With no list loaded yet, every row reports type 0 and position is not read.
        ArrayList<ResponseMap> list = getFeedItemList();
        if (list == null)
            return 0;

        // Position must lie inside the current list, or ArrayList.get throws.
        ResponseMap item = list.get(position);
        return viewTypeFor(item);
    }

    @Override
    public void preloadFeedImages(ResponseMap item) {
        // Each case calls the static preload or tracking helper of the view class that getFeedView
        // builds for the same number; default is never reached, because viewTypeFor only returns 0
        // to 7.
        int impl = viewTypeFor(item);
        switch (impl) {
            case 0:
                ThingActivityView.trackThing(item);
                break;
            case 1:
                ActivityFeedHolder.addTitleItems(item);
                break;
            case 2:
                CardListActivityView.trackCards(item);
                break;
            case 3:
                ProfileFeedView.prefetchImages(item);
                break;
            case 4:
                ActivityListFeedView.preloadActivityImages(item);
                break;
            case 5:
                ActivityFeedView.trackItem(item);
                break;
            case 6:
                SellerActivityView.trackSeller(item);
                break;
            case 7:
                SellerListFeedView.preloadSellerImages(item);
                break;
            default:
                break;
        }
    }

    // maps an activity item to one of the eight feed view types, by activity type and object count
    public final int viewTypeFor(ResponseMap item) {
        int type = a.g.a.b.d.l.u.NavigationHelper.getType(item);
        // objCount stays 0 when the item or its "objs" list is null, and 0 counts as "not single",
        // so type 4 with no objs gives 4, not 3.
        int objCount = 0;
        if (item != null) {
            ArrayList<ResponseMap> items = item.getList("objs");
            if (items != null)
                objCount = items.size();
        }

        // Worked cases: type 5 with one obj gives 6 and with three gives 7; types 3 and 10 give 5
        // whatever the count; types 1 and 11 map alike; an unlisted type such as 12 falls to 0.
        switch (type) {
            case 1:
                return objCount == 1 ? 0 : 2;
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
                return objCount == 1 ? 0 : 1;
            case 3:
            case 10:
                return 5;
            case 4:
                return objCount == 1 ? 3 : 4;
            case 5:
                return objCount == 1 ? 6 : 7;
            case 11:
                return objCount == 1 ? 0 : 2;
            default:
                return 0;
        }
    }


    @Override
    public PagedFeed<String> getFeedProvider(int offset, String caption) {
        // Offset and caption are ignored; each call builds a new ActivityLoader bound to the
        // current activity.
        return new ActivityLoader(getActivity());
    }

    @Override
    public Object getItemId(ResponseMap item) {
        // A null item yields a null id; otherwise the id is the "activity_id" value cast to
        // String.
        return item == null ? null : (String) item.get("activity_id");
    }

    @Override
    public String getNewItemsNoticePopupText() {
        return getString(R.string.new_item_update_notice);
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        // The display is read again at this point, so a rotation moves phones between styles 1 and
        // 2, while tablets stay at 2.
        super.setFeedStyle(computeFeedStyle(), false);
        super.onConfigurationChanged(c);
    }

    @Override
    public PagedRequest getListTask(Context context, int caption, int largeState, String cursor, Object index) {
        String error = (String) index;

        return null;
    }

    @Override
    public void showEmptyMessage(boolean state, String error) {
        // Both arguments are ignored, so the empty screen always shows the same icon and text.
        int icon = R.drawable.icon_empty_fancynews;
        int desc = R.string.empty_fancynews_desc;
        showMessages(icon, desc);
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle index) {
        return null;
    }

    @Override
    public void onFeedAction(BaseFeedView feedView, int offset, float px, float py, Object payload) {
    }

    /**
     * Every view type is full-width, and the next method makes every one wrap its height; the
     * index is not consulted.
     */
    @Override
    public boolean isFeedViewTypeFullWidth(int i) {
        return true;
    }

    @Override
    public boolean isFeedViewTypeWrapHeight(int i) {
        return true;
    }

    @Override
    public void onCreate(Bundle index) {
        super.onCreate(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle index) {
        View v = super.onCreateView(inflater, parent, index);
        // Applied after the superclass has built the view; computeFeedStyle returns 3 only while
        // mListView is null.
        super.setFeedStyle(computeFeedStyle(), false);
        return v;
    }

    @Override
    public void onFeedShow(BaseFeedView feedView, ResponseMap item) {
        super.onFeedShow(feedView, item);
    }

    /**
     * Position is used here as a view type number: cases 0 to 7 match viewTypeFor's results, and
     * any other value returns null.
     */
    @Override
    public BaseFeedView getFeedView(int position) {
        // Built lazily, so the activity must be attached by the first call.
        if (feedHelper == null) {
            feedHelper = new ItemMenuController(getActivity(), true, true);
        }
        FragmentActivity context = getActivity();
        int viewStyle = getFeedStyle();
        LayoutInflater inflater = LayoutInflater.from(context);
        NotificationsFragment h = null;
        switch (position) {
            default:
                return null;
            case 0:
                return new ThingActivityView(context, viewStyle, inflater, feedHelper);
            case 1: {
                ActivityFeedHolder view = new ActivityFeedHolder(context, viewStyle, inflater, feedHelper);
                // Cases 1 and 2 both hand their horizontal list to the host's view pager, but only
                // while the host fragment is still reachable.
                if (hostRef != null)
                    h = hostRef.get();
                if (h != null) {
                    HorizontalListView hlist = view.getListView();
                    h.viewPager.setTouchEventConsumer(hlist);
                }
                return view;
            }
            case 2: {
                CardListActivityView view = new CardListActivityView(context, viewStyle, inflater, feedHelper);
                if (hostRef != null)
                    h = hostRef.get();
                if (h != null) {
                    HorizontalListView hlist = view.getListView();
                    h.viewPager.setTouchEventConsumer(hlist);
                }
                return view;
            }
            case 3:
                // Types 3, 4, 6 and 7 are built without the shared menu helper.
                return new ProfileFeedView(context, viewStyle, inflater);
            case 4:
                return new ActivityListFeedView(context, viewStyle, inflater);
            case 5:
                return new ActivityFeedView(context, viewStyle, inflater, feedHelper);

            case 6:
                return new SellerActivityView(context, viewStyle, inflater);
            case 7:
                return new SellerListFeedView(context, viewStyle, inflater);
        }
    }
}
