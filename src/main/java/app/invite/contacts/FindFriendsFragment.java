/*
 * Shows the find-friends screen: buttons that open a friends feed in a wrapper activity, and a
 * preview list of up to four users drawn from a FriendsLoader. onStart builds the loader once per
 * inflated view and hands it callback. Each of callback's methods redraws the preview through
 * bindSimilarUsers, but only while the fragment is added and the event comes from the current
 * loader. bindSimilarUsers keeps userViews and dividerViews as pools of rows in the container, so
 * rows made on an earlier pass are reused. onCreateView resets started and both pools, so a new
 * view gets a fresh loader and fresh rows.
 */
package app.invite.contacts;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.feed2.FriendsLoader;
import app.feed2.PagedFeed;
import app.feed2.PagedFeed.FeedListener;
import app.ui.base.FancyFragment;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;

import java.util.ArrayList;

public class FindFriendsFragment extends FancyFragment implements View.OnClickListener {

    /**
     * Replaced in onStart for each new view; callback drops events from any loader other than the
     * one held here.
     */
    public FriendsLoader loader;
    public AppPreferences session;
    public boolean started = false;
    /**
     * Inflated in onCreateView; bindSimilarUsers finds the spinner, the table, the see-more button
     * and the row container through it.
     */
    public View rootView;
    /**
     * The isAdded and loader == feed checks stop a detached fragment or a replaced loader from
     * touching the current views.
     */
    public FeedListener callback = new FeedListener() {
        
        @Override
        public void onLoaded(PagedFeed feed, int loaded, int total, boolean firstPage,
                Object tag) {
            if (isAdded() && loader == feed) {
                bindSimilarUsers(FindFriendsFragment.this, feed.items);
            }
        }
        
        @Override
        public void onError(PagedFeed feed, String message) {
            if (isAdded() && loader == feed) {
                // A null list makes bindSimilarUsers hide both the spinner and the whole
                // similar-users table.
                bindSimilarUsers(FindFriendsFragment.this, null);
            }
        }
        
        @Override
        public void onItemAdded(PagedFeed feed, ResponseMap item, int index) {
            if (isAdded() && loader == feed) {
                // One added item redraws every shown row from feed.items, not just the new row.
                bindSimilarUsers(FindFriendsFragment.this, feed.items);
            }
        }
    };
    /**
     * Row pool: entry i is the view for the i-th shown user. Rows past the current count are
     * hidden, not removed.
     */
    public ArrayList<View> userViews = new ArrayList<View>();
    /**
     * Kept parallel to userViews; divider i is added to the container just after row i.
     */
    public ArrayList<View> dividerViews = new ArrayList<View>();
    
    /**
     * Needs rootView already inflated. A null users list means the load failed. A non-null list,
     * even an empty one, shows the see-more button and hides every pooled row past the list
     * length.
     */
    public static void bindSimilarUsers(final FindFriendsFragment fragment, ResultList users) {
        fragment.rootView.findViewById(R.id.find_similar_spinner).setVisibility(View.GONE);
        
        if (users == null) {
            fragment.rootView.findViewById(R.id.find_similar_table).setVisibility(View.GONE);
        } else {
            int myUserId = AppPreferences.getInstance(fragment.getActivity()).getUserId();
            fragment.rootView.findViewById(R.id.find_btn_see_more_similar).setVisibility(View.VISIBLE);
            LinearLayout container = (LinearLayout)fragment.rootView.findViewById(R.id.find_simliar_user_container);
            LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
            // Declared outside the loop so the hiding loop below starts where this one stopped.
            int i = 0;
            // show at most four users, reusing the rows created before
            for (; i < users.size() && i < 4; i++) {
                View userView;
                ResponseMap item = users.get(i);
                // Rows made on an earlier call are reused by index; null means the pool is still
                // shorter than i.
                userView = i < fragment.userViews.size() ? fragment.userViews.get(i) : null;
                if (userView == null) {
                    userView = inflater.inflate(R.layout.list_item_user, null);
                    if (userView == null) {
                        // If inflation yields nothing, this user gets no row and the loop moves on
                        // to the next index.
                        continue;
                    } else {
                        fragment.userViews.add(userView);
                        // The values -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout sizes:
                        // full width, with height set by the row's content.
                        container.addView(userView, -1, -2);
                    }
                }
                userView.setVisibility(View.VISIBLE);
                // The divider is looked up separately from the row, so a missing divider is still
                // created when the row was reused.
                View divider = i < fragment.dividerViews.size() ? fragment.dividerViews.get(i) : null;
                if (divider == null) {
                    divider = new View(fragment.getActivity());
                    divider.setBackgroundColor(0xfff0f1f1);
                    fragment.dividerViews.add(divider);
                    // Added right after the row so it sits below it, with its height taken from
                    // the list divider dimension.
                    container.addView(divider, -1, fragment.getResources().getDimensionPixelOffset(R.dimen.ListDividerHeight));
                }
                divider.setVisibility(View.VISIBLE);
                FancyImageView userImage = (FancyImageView)userView.findViewById(R.id.list_item_icon);
                TextView name = (TextView)userView.findViewById(android.R.id.text1);
                TextView summary = (TextView)userView.findViewById(android.R.id.text2);
                FancyFollowButton button = (FancyFollowButton)userView.findViewById(R.id.user_button);
                userImage.setImageUrl(UserParser.getOriginalOrImageUrl(item));
                final int userId = UserParser.getUserId(item);
                // When the row shows the signed-in user, the follow button is hidden below.
                boolean isMe = myUserId == userId;
                // A new listener is set on every bind, so a reused row opens the profile of the
                // user it now shows.
                userView.setOnClickListener(new UserClickListener(fragment, userId));
                name.setText((String)item.get("fullname"));
                summary.setText((String)item.get("username"));
                if (isMe) {
                    button.setVisibility(View.GONE);
                } else {
                    boolean enabled = item.getBoolean("following");
                    button.setVisibility(View.VISIBLE);
                    // FollowClickListener gets the same item and button, so it can read the
                    // current flag and disable this button.
                    button.setButtonState(enabled ? FancyFollowButton.BUTTON_STATE_FOLLOWING : FancyFollowButton.BUTTON_STATE_FOLLOW, true, 
                    new FollowClickListener(fragment, item, button));
                }
            }
            // Example: four rows are pooled and users now holds two. i leaves the first loop at 2,
            // so rows 2 and 3 and their dividers are hidden.
            for (; i < fragment.userViews.size(); i++) {
                fragment.userViews.get(i).setVisibility(View.GONE);
                fragment.dividerViews.get(i).setVisibility(View.GONE);
            }
            container.requestLayout();
        }
    };
    
    // --------------------------------------------------------------------------------------------------| Inherently Public

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onClick, which reads the user id, and for FollowClickListener, which checks the
        // login state.
        session = AppPreferences.getInstance(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public String getActionBarTitle(Resources res, Bundle arguments) {
        return res.getString(R.string.title_find_friends);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_friends, null);
        if (rootView == null) return null;
        // Resetting these ties the loader and the row pools to this view. onStart builds a new
        // loader, and bindSimilarUsers adds new rows to the new container.
        started = false;
        userViews.clear();
        dividerViews.clear();
        
        rootView.findViewById(R.id.find_btn_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.find_btn_twitter).setOnClickListener(this);
        rootView.findViewById(R.id.find_btn_contact).setOnClickListener(this);
        // Stays visible until the loader's first callback hides it.
        rootView.findViewById(R.id.find_similar_spinner).setVisibility(View.VISIBLE);
        
        View btnFindMore = rootView.findViewById(R.id.find_btn_see_more_similar);
        // Shown by bindSimilarUsers only after a successful load.
        btnFindMore.setVisibility(View.GONE);
        btnFindMore.setOnClickListener(this);
        
        return rootView;
    }

    @Override
    public void onClick(View view) {
        String title = null;
        String provider = null;
        int feedType = -1;
        
        // Each button sets a title, a feed type and an optional provider; any other id returns
        // before an intent is built. Example: Twitter sends feedtype 2 with feedparam tw, and the
        // contact button sends feedtype 3.
        switch (view.getId()) {
        case R.id.find_btn_facebook:
            title = getString(R.string.title_friends_page);
            provider = "fb";
            feedType = 2;
            break;
            
        case R.id.find_btn_twitter:
            title = getString(R.string.title_twitter_lookup);
            provider = "tw";
            feedType = 2;
            break;
            
        case R.id.find_btn_contact:
            title = getString(R.string.invite_address_book);
            feedType = 3;
            break;
            
        case R.id.find_btn_see_more_similar:
            title = getString(R.string.title_similar_page);
            feedType = 5;
            break;
            
        default:
            return;
        }
        
        int userId = session.getUserId();
        Intent intent = FancyWrapperActivity.newIntent(getActivity(), FriendsFeedFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("feedtype", feedType);
        intent.putExtra("feedid", userId);
        // provider stays null for the contact and see-more buttons, so a null feedparam is put.
        intent.putExtra("feedparam", provider);
        if (feedType == 4) {
            intent.putExtra("show_search_bar", true);
        }
        // FriendsFeedFragment receives 1 as the table type on tablets and 0 on other devices.
        intent.putExtra("table_type", DeviceUtils.isTablet() ? 1 : 0);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // started makes the loader get built once per fragment view, not on every return to
        // the foreground.
        if (!started) {
            started = true;
            int userId = AppPreferences.getInstance(getActivity()).getUserId();
            // The old loader's listeners are cleared first so it stops calling back into this
            // fragment.
            if (loader != null) {
                loader.clearListeners();
            }
            // Type 5 matches the feedtype the see-more button sends, so the preview and the full
            // page load the same kind of feed.
            loader = new FriendsLoader(getActivity(), 5, userId);
            // reload gets callback before refresh runs, so the first results reach
            // bindSimilarUsers.
            loader.reload(callback);
            loader.refresh(getActivity());
            String dev = " " + loader;
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
