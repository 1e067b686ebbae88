/*
 * Lists the users attached to one activity. Each row shows an avatar, a name, a location, a follow
 * button and up to five thing thumbnails. onCreateView decodes the activity map from the intent's
 * "activities" extra, titles the action bar from its target user and gives the map's obj_list to
 * UserFeedAdapter. Follow button clicks go through the static follow and unfollow helpers, which
 * call UserParser.toggleFollow with a callback that sets the button's state once the toggle is
 * accepted.
 */
package app.activity.feed;

import app.parser.ActivityParser;
import app.api.request.FancyApi.ResponseMap;
import app.ui.base.FancyFragment;
import app.data.UserParser;
import app.data.StoreItemHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

import java.util.ArrayList;

public class
UserFeedFragment
extends FancyFragment {

    public ResponseMap user;
    public View rootView;
    public ListView listView;
    public UserFeedAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);

        this.rootView = inflater.inflate(R.layout.user_feed, null);

        adapter = new UserFeedAdapter();
        this.listView = (ListView)rootView.findViewById(R.id.listview);
        this.listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        
        // The field user keeps the whole activity map, while the local user below shadows it with
        // the target; obj_list is read from the field, not from the target.
        ResponseMap item = this.user = ResponseMap.fromBytes(getActivity().getIntent().getExtras().getByteArray("activities"));
        ResponseMap user = ActivityParser.getTarget(item);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_user_feed_title, UserParser.getFullname(user)));
        }
        
        // The list was attached empty; assigning users and notifying makes it draw the rows.
        adapter.users = this.user.getList("obj_list");
        adapter.notifyDataSetChanged();



        return rootView;
    }

    /**
     * Reached from rows whose user is already followed. It passes false to toggleFollow together
     * with an UnfollowCallback, which moves the button to state 0.
     */
    public static void 
    follow(final UserFeedFragment fragment, final ResponseMap user, final FancyFollowButton button) {
        UserParser.toggleFollow(fragment.getContext(), user, false, new UnfollowCallback(fragment, button));
    }

    /**
     * Reached from rows whose user is not followed. It passes true together with a FollowCallback,
     * which moves the button to state 1.
     */
    public static void 
    unfollow(final UserFeedFragment fragment, final ResponseMap user, final FancyFollowButton button) {
        UserParser.toggleFollow(fragment.getContext(), user, true, new FollowCallback(fragment, button));
    }


    public class
    UserFeedAdapter
    extends BaseAdapter {

        public ArrayList<ResponseMap> users;
        public LayoutInflater inflater;

        /**
         * users is null until onCreateView assigns it, and count and item then return 0 and null.
         */
        public int getCount() {
            return this.users != null ? users.size() : 0;
        }

        public Object getItem(int position) {
            return this.users != null ? users.get(position) : null;
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public class
        UserViewHolder {
            public FancyImageView icon;
            public FancyTextView username;
            public FancyTextView userId;
            public LinearLayout thingPanel;

            public FancyFollowButton followButton;
        }

        public View
        getView(int position, View convertView, ViewGroup parent) {
            // Taken from the host activity on first use, so the fragment must be attached.
            if(this.inflater == null) {
                this.inflater = getActivity().getLayoutInflater();
            }

            View view;
            final UserViewHolder holder;
            // A new row looks up its views once and stores them in the tag, and recycled rows read
            // them back.
            if(convertView == null) {
                view = this.inflater.inflate(R.layout.follower_feed_row, null);

                holder = new UserViewHolder();
                holder.icon = (FancyImageView)view.findViewById(R.id.list_item_icon);
                holder.username = (FancyTextView)view.findViewById(R.id.username);
                holder.userId = (FancyTextView)view.findViewById(R.id.userid);
                holder.thingPanel = (LinearLayout)view.findViewById(R.id.user_thing_panel);
                holder.followButton = (FancyFollowButton)view.findViewById(R.id.user_button);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (UserViewHolder)convertView.getTag();
            }

            final ResponseMap user = users != null ? users.get(position) : null;
            // The five thumbnail slots in display order; the loop below walks them by index.
            final int thingViewIds[] = new int[] {
                    R.id.thing_image_1,
                    R.id.thing_image_2,
                    R.id.thing_image_3,
                    R.id.thing_image_4,
                    R.id.thing_image_5
            };

            // populate the UI

            holder.icon.setImageUrl(UserParser.getOriginalOrImageUrl(user));
            // Each bind installs new listeners that capture this row's user and holder, replacing
            // those from the row's previous position.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void
                onClick(View v) {
                    ActivityParser.openWithTransition(UserFeedFragment.this.getActivity(), user, holder.icon);
                }
            });
            holder.username.setText(UserParser.getFullname(user));
            // The view named userId shows the location value, which is cast to String.
            holder.userId.setText(user != null ? (String)user.get("location") : null);

            // The button mirrors the user's current follow flag: state 1 clicks through to
            // follow(), and state 0 clicks through to unfollow(). The callbacks from those helpers
            // flip the state afterwards, but the click listener stays until the next bind.
            if(UserParser.isFollowing(user)) {
                holder.followButton.setButtonState(1, true);
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void
                    onClick(View v) {
                        // follow
                        follow(UserFeedFragment.this, user, holder.followButton);
                    }
                });
            } else {
                holder.followButton.setButtonState(0, true);
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void
                    onClick(View v) {
                        // unfollow
                        unfollow(UserFeedFragment.this, user, holder.followButton);
                    }
                });
            }

            // With a count of 3, slots 1 to 3 show the user's first three things and slots 4 and 5
            // are hidden. A count of 8 fills all five slots, and 0 or less hides the whole panel.
            // Every slot is set on each bind because recycled rows still carry the previous user's
            // visibility.
            int thingCount = UserParser.getThingCount(user);

            if(thingCount > 0) {

                for(int x = 0; x < thingViewIds.length; x++) {

                    holder.thingPanel.setVisibility(View.VISIBLE);

                    FancyImageView imageView = (FancyImageView)holder.thingPanel.findViewById(thingViewIds[x]);

                    if(x < thingCount) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageUrl(StoreItemHelper.getImageUrl(UserParser.getThingAt(user, x)));
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }

            } else {
                holder.thingPanel.setVisibility(View.GONE);
            }



            // Asks for a new measure and layout pass after visibility and content changed in this
            // bind.
            view.requestLayout();

            return view;
        }
    }
}
