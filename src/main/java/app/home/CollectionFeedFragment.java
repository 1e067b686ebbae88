/*
 * Shows a user's lists as a table feed. Each row is a CollectionTableView with its follow button
 * hidden, items are keyed by their numeric id, and rows come from a PagedThingFeed built with this
 * fragment's feed type. On every start, the shared fancyd flag updater is re-run over each loaded
 * item, and then the adapter is told to redraw.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.zallavia.app.R;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.TableFeedFragment;

import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.data.ObjectJsonParser;
import app.feed2.FlagUpdater;
import app.feed2.PagedFeed;
import app.feed2.PagedThingFeed;

import java.util.ArrayList;

public class CollectionFeedFragment extends TableFeedFragment<Long> {
    public CollectionFeedFragment() {
        // Set in the constructor, before any feed exists; getFeedProvider passes it on to
        // PagedThingFeed.
        this.mFeedType = 2;
    }

    @Override
    public Bundle getDefaultArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_refresh_menu", true);
        bundle.putBoolean("swipe_to_refresh_enabled", true);
        return bundle;
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle bundle) {
        return resources.getString(R.string.profile_list_tab_title);
    }

    @Override
    public int getDefaultTableType() {
        return 3;
    }

    @Override
    public BaseFeedView getFeedView(int i) {
        // The index argument is not used, so every row gets the same view type. Hiding the follow
        // button here also decides which corners setRoundedCorner rounds.
        CollectionTableView collectionTableView = new CollectionTableView(getActivity(), getActivity().getLayoutInflater());
        collectionTableView.setFollowButtonVisible(false);
        return collectionTableView;
    }

    @Override
    public Long getItemId(ResponseMap responseMap) {
        // Widens the parsed id to Long to match the fragment's Long type parameter.
        return Long.valueOf(ObjectJsonParser.getId(responseMap));
    }

    @Override
    public PagedFeed<Long> getFeedProvider(int feedId, String feedParam) {
        return new PagedThingFeed(getActivity(), this.mFeedType, feedId, feedParam, 5);
    }

    @Override
    public PagedRequest getListTask(Context context, int loadType, int start, String query, Long loadToken) {
        return null;
    }

    @Override
    public void showEmptyMessage(boolean show, String message) {
        showMessages(R.drawable.icon_feedempty_list, R.string.alm_empty_profile_mylist);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped when no provider exists yet. The cast relies on getFeedProvider having built a
        // PagedThingFeed.
        if (this.mProvider != null) {
            ArrayList arrayList = ((PagedThingFeed) this.mProvider).items;
            if (arrayList != null) {
                FlagUpdater<Boolean> flagUpdater = FlagUpdater.fancydUpdater;
                // Updates each loaded item map in place; notifyDataSetChanged below then rebinds
                // the rows from those maps.
                for (int i = 0; i < arrayList.size(); i++) {
                    flagUpdater.update((ResponseMap) arrayList.get(i));
                }
            }
            this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFeedAction(BaseFeedView baseFeedView, int i, float x, float y, Object data) {
    }

    @Override
    public void preloadFeedImages(ResponseMap responseMap) {
        CollectionTableView.preloadThumbnails(responseMap);
    }
}
