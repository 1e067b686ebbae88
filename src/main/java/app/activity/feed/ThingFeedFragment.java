/*
 * Shows the list of things attached to one activity. onCreateView decodes the activity map from
 * the launching intent's "activities" byte extra and titles the action bar with the target user's
 * full name. It then hands the map's obj_list to ThingFeedAdapter. The adapter builds each row
 * around a ThingFeedView, fills it with the thing and its image, and routes the view's menu
 * actions to an ItemMenuController.
 */
package app.activity.feed;

import app.parser.ActivityParser;
import app.feed2.FeedAdapter;
import app.feed2.ItemMenuController;
import app.api.request.FancyApi.ResponseMap;
import app.ui.base.FancyFragment;
import app.data.UserParser;
import app.data.StoreItemHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.zallavia.app.R;
import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedView;

import java.util.ArrayList;

public class
ThingFeedFragment
extends FancyFragment {

    public ResponseMap thing;
    public View rootView;
    public ListView listView;
    public ThingFeedAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);

        this.rootView = inflater.inflate(R.layout.thing_feed, null);

        adapter = new ThingFeedAdapter();
        this.listView = (ListView)rootView.findViewById(R.id.listview);
        this.listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        
        // The launching intent must carry the "activities" extra, because the chain reads it with
        // no null checks. The decoded map is kept in thing, and its target supplies the user name
        // for the title.
        ResponseMap item = this.thing = ResponseMap.fromBytes(getActivity().getIntent().getExtras().getByteArray("activities"));
        ResponseMap user = ActivityParser.getTarget(item);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_thing_feed_title, UserParser.getFullname(user)));
        }
        
        // The adapter was attached earlier with no data and showed zero rows; assigning things and
        // notifying makes the list draw them.
        adapter.things = thing.getList("obj_list");
        adapter.notifyDataSetChanged();

        return rootView;
    }

    public class
    ThingFeedAdapter
    extends BaseAdapter {

        /**
         * Stays null until onCreateView assigns it, so getCount and getItem fall back to 0 and
         * null.
         */
        public ArrayList<ResponseMap> things;
        public LayoutInflater inflater;

        public int getCount() {
            return things != null ? things.size() : 0;
        }

        public Object getItem(int position) {
            return things != null ? things.get(position) : null;
        }

        /**
         * Every row reports id 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        public class
        ThingFeedHolder {
            public ThingFeedView feedView;
        }

        public View
        getView(int position, View convertView, ViewGroup parent) {
            // Taken from the host activity on first use, so getView needs the fragment to be
            // attached.
            if(this.inflater == null) {
                this.inflater = ThingFeedFragment.this.getActivity().getLayoutInflater();
            }

            View view;
            final ThingFeedHolder holder;
            if(convertView == null) {
                view = this.inflater.inflate(R.layout.thing_feed_row, null);
                holder = new ThingFeedHolder();
                FrameLayout panel = (FrameLayout)view.findViewById(R.id.thing_feed_panel);
                // Each new row wraps a ThingFeedView created in code and added to the row's panel,
                // and the tag lets recycled rows reuse it.
                holder.feedView = new ThingFeedView(ThingFeedFragment.this.getContext(),
                        3,
                        true,
                        1,
                        true);
                panel.addView(holder.feedView);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ThingFeedHolder)convertView.getTag();
            }

            final ResponseMap item = things != null ? things.get(position) : null;

            // populate the UI
            holder.feedView.setItem(item);
            FancyImageView imageView = holder.feedView.getMainImageView();
            imageView.setImageUrl(StoreItemHelper.getImageUrl(item));
            // A fresh listener, ItemMenuController and FeedAdapter wrapping this row's item are
            // made on every bind, so menu actions act on the item the row currently shows.
            holder.feedView.setOnActionListener(new FeedView.OnActionListener() {

                final ItemMenuController menuController = new ItemMenuController(ThingFeedFragment.this.getActivity(), true, true);
                final FeedAdapter feedAdapter = new FeedAdapter(ThingFeedFragment.this.getActivity(), item);

                @Override
                public void
                onAction(BaseFeedView feedView, int action, float x, float y, Object colorSet) {
                    // The action code is forwarded with the row's view cast to ThingFeedView.
                    menuController.onMenuAction(feedAdapter, (ThingFeedView)feedView, action);
                }
            });


            view.requestLayout();

            return view;
        }
    }
}
