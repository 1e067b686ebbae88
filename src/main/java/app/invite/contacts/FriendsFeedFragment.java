/*
 * Shows a paged table of users loaded by a FriendsLoader, with a follow or invite button on each
 * row and an optional search bar. The feed type, id and parameter come from the fragment arguments
 * set by the launching screens. doLoadFeed builds or reuses a loader and wires mCallback to it.
 * onFeedLoaded then stores that loader in providerCache, so a later non-append load of the same
 * feed is answered from memory. onFeedAction turns row events into follow toggles, invite requests
 * or profile launches.
 */
package app.invite.contacts;

import app.api.request.FancyApi;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.feed.ProfileFragment;
import app.feed2.FlagUpdater;
import app.feed2.FriendsLoader;
import app.feed2.InviteResultCallback;
import app.feed2.PagedFeed.FeedListener;
import app.social.ShareController;
import app.social.ShareResultCallback;
import app.parser.ActivityParser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.app.R;
import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.TableFeedFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsFeedFragment extends TableFeedFragment {

    public UserSearchHeader searchHeader;
    /**
     * Stays empty unless onCreate finds an invite_link argument.
     */
    public String inviteLink = "";
    /**
     * The key joins feed id and parameter with an underscore, e.g. 12_tw. A null parameter gives
     * 12_null.
     */
    public HashMap<String, FriendsLoader> providerCache = new HashMap<String, FriendsLoader>();
    
    // --------------------------------------------------------------------------------------------------| Inherently Public

    public void loadSearch(String keyword, boolean append){
        // The keyword goes into the feed-parameter slot of loadFeed for the current feed id.
        super.loadFeed(getFeedId(), keyword, append);
    }
    
    @Override
    public FancyApi.PagedRequest getListTask(Context ctx, int feedType, int feedId, String feedParam,
            Object key) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle parameter = getArguments();
        if (parameter != null) {
            if (parameter.containsKey("invite_link")) {
                inviteLink = parameter.getString("invite_link");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // Only feed type 4 can get a search bar.
        if (mFeedType == 4) {
            String feedParam = null;
            boolean showSearchBar = false;
            Bundle parameter = getArguments();
            if (parameter != null) {
                if (parameter.containsKey("feedparam"))
                    feedParam = parameter.getString("feedparam");
                showSearchBar = parameter.getBoolean("show_search_bar", false);
            }
            // Manual loading is on only when the bar is shown and no feedparam was given. When a
            // parameter is given, the feed loads as usual.
            setManualLoading(showSearchBar && feedParam == null);

            if (showSearchBar) {
                LinearLayout barLayout = (LinearLayout)view.findViewById(R.id.top_attachable_container);
                if (barLayout != null) {
                    searchHeader = new UserSearchHeader(inflater, new UserSearchHeader.KeywordListener(){
                        @Override
                        public void onKeywordChanged(String keyword) {
                            // A null, empty or whitespace-only keyword clears the list. Other
                            // keywords are trimmed first, so " ab " searches for "ab".
                            if (keyword != null && keyword.trim().length() != 0) {
                                loadSearch(keyword.trim(), false);
                            } else {
                                clearFeed();
                            }
                        }
                    });
                    // Added at full width and content height.
                    barLayout.addView(searchHeader.rootView,-1,-2);
                    setTopAttachable(searchHeader);
                }
            }
        }
        
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the screen comes back, every loaded item is run through the following updater, then
        // the adapter redraws the rows with the flags it set.
        if (this.mProvider != null) {
            ArrayList<ResponseMap> items = ((FriendsLoader)this.mProvider).items;
            if (items != null) {
                FlagUpdater<Boolean> updater = FlagUpdater.followingUpdater;
                for (int i = 0; i < items.size(); i++) {
                    updater.update(items.get(i));
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void preloadFeedImages(ResponseMap item) {
        UserTableItemView.openUserProfile(item);
    }
    
    @Override
    public void showEmptyMessage(boolean isLoading, String message) {
        // Type 0 shows the Twitter tip; type 4 and every other type show the no-results message.
        if (mFeedType == 4) {
            showMessages(R.drawable.big_icon_search, R.string.no_results);
        } else if (mFeedType == 0) {
            showMessages(R.drawable.big_icon_search, R.string.friends_twitter_tip);
        } else {
            showMessages(R.drawable.big_icon_search, R.string.no_results);
        }
    }
    
    @Override
    public BaseFeedView getFeedView(int position) {
        return new UserTableItemView(getActivity(), LayoutInflater.from(getActivity()));
    }
    
    @Override
    public int getDefaultTableType() {
        return 1;
    }
    
    @Override
    public int getDividerColor() {
        return 0xffe7e9ea;
    }
    
    @Override
    public int getDividerHeight() {
        // Divider height and left margin are pixel sizes read from dimension resources.
        Resources res = getContext().getResources();
        return res.getDimensionPixelSize(R.dimen.ListDividerHeight);
    }
    
    @Override
    public int getDividerLeftMargin() {
        Resources res = getContext().getResources();
        return res.getDimensionPixelSize(R.dimen.RegularPadding);
    }
    
    @Override
    public Object getItemId(ResponseMap item) {
        // Rows are identified by user id widened to long.
        return (long)UserParser.getUserId(item);
    }
    
    @Override
    public Bundle getDefaultArguments() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("need_search_menu", true);
        arguments.putBoolean("need_refresh_menu", false);
        arguments.putBoolean("swipe_to_refresh_enabled", true);
        return arguments;
    }
    
    @Override
    public void doLoadFeed(int feedId, String feedParam, boolean append) {
        // The previous loader stops calling back before it is swapped out.
        if (this.mProvider != null) {
            mProvider.clearListeners();
        }
        // Appends always build a new loader; only a fresh load checks the cache.
        if (!append) {
            // reuse the loader cached for the same feed id and parameter
            FriendsLoader current = this.providerCache.get(feedId + "_" + feedParam);
            if (current != null) {
                FeedListener callback = this.mCallback;
                // Its load token is zeroed and its listeners reset, so only mCallback hears the
                // cached loader.
                current.loadToken = 0;
                current.clearListeners();
                current.addListener(callback);
                this.mProvider = current;
                // Calls the superclass directly, so this class's onFeedLoaded is skipped: the
                // uploader row is not inserted again and the cache entry is not rewritten.
                // Example: a cached loader with 30 items reports loaded 0, total 30, first page.
                super.onFeedLoaded(0, current.items.size(), true);
                return;
            }
        }
        // Built for the current feed type; reload is given mCallback, then refreshFeed starts from
        // 0.
        FriendsLoader loader = new FriendsLoader(getActivity(), mFeedType, feedId, feedParam);
        loader.reload(mCallback);
        mProvider = loader;
        refreshFeed(0);
    }

    @Override
    public void onFeedLoad(int feedId, String feedParam, boolean append) {
        getActivity().getApplicationContext();
    }

    @Override
    public void onFeedLoaded(int loaded, int total, boolean firstPage) {
        Bundle arguments = getArguments();
        // The uploader argument holds a ResponseMap as bytes, which is rebuilt with fromBytes.
        if (arguments.containsKey("uploader")) {
            final ArrayList<ResponseMap> items = mProvider.items;
            // put the uploader at the top of the list
            if (items != null && (items.isEmpty() || !items.get(0).getBoolean("is_uploader"))) {
                byte[] itemData = arguments.getByteArray("uploader");
                items.add(0, ResponseMap.fromBytes(itemData));
            }
        }
        super.onFeedLoaded(loaded, total, firstPage);
        // Cached after every load, appends included, under the loader's own feedId_feedParam key.
        this.providerCache.put(mProvider.feedId + "_" + mProvider.feedParam, (FriendsLoader)mProvider);
    }
    
    @Override
    public void onFeedAction(BaseFeedView view, int action, float x, float y, Object tag) {
        // Action 0 is invite, 1 is follow and 2 is profile; any other value is ignored.
        if (action == 0) { // invite click
            UserTableItemView tableView = (UserTableItemView)view;
            if (tableView != null) {
                // A signed-out user goes to the entrance screen, and the row is left unchanged.
                if (!mSettings.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), EntranceActivity.class));
                } else {
                    ResponseMap item = mLists.get(tableView.getItemIndex());
                    if (item != null) {
                        FriendsLoader loader = (FriendsLoader)this.mProvider;
                        int index = tableView.getItemIndex();
                        int uid = item.getInt("user_id");
                        FragmentActivity activity = getActivity();
                        // Invite requests are sent only for feed type 100, which
                        // InviteFriendsFragment sends for Twitter, and only inside a
                        // FancyActivity.
                        if (loader.feedType == 100 && activity instanceof FancyActivity) {
                            // Finds the user by id, starting from the row index; a negative result
                            // means no request is sent.
                            int position = loader.indexOfUser(uid, index);
                            ResponseMap invitee = null;
                            if (position >= 0) {
                                invitee = loader.items.get(position);
                            }
                            if (invitee != null) {
                                // The request time is stored on the item and handed to
                                // InviteResultCallback with uid and index, so the result can be
                                // matched to this invite.
                                long requestTime = System.currentTimeMillis();
                                invitee.put("invite_reqtime", Long.valueOf(requestTime));
                                invitee.put("inviting", Boolean.TRUE);
                                String networkId = loader.feedParam;
                                InviteResultCallback callback = 
                                        new InviteResultCallback(loader, uid, index, requestTime);
                                // The loader records which network the invite went through.
                                loader.provider = networkId;
                                if ("tw".equals(networkId)) {
                                    ShareController shareController = new ShareController((FancyActivity)activity);
                                    long twitterId = invitee.getLong("twitter_id");
                                    
                                    FancyApi.InviteFriends api = new FancyApi.InviteFriends(shareController.activity);
                                    // Sends one parameter of the form twitter_ids:<id>, e.g.
                                    // twitter_ids:42.
                                    api.params = new String[]{"twitter_ids:" + twitterId};
                                    ShareResultCallback twitterCallback = new ShareResultCallback(shareController, callback);
                                    api.start(twitterCallback);
                                } else if ("fb".equals(networkId)) {
                                    FancyActivity fancyActivity = (FancyActivity)activity;
                                    invitee.getLong("facebook_id");
                                }
                            }
                        }
                        // Disabled once a list item is found, whether or not a request was sent
                        // above.
                        tableView.setButtonEnabled(false);
                    }
                }
            }
        } else if (action == 1) { // follow click
            UserTableItemView tableView = (UserTableItemView)view;
            if (tableView != null) {
                if (!mSettings.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), EntranceActivity.class));
                } else {
                    ResponseMap item = mLists.get(tableView.getItemIndex());
                    if (item != null) {
                        // Sends the opposite of the current following flag, with this row's index
                        // and user id.
                        boolean enabled = UserParser.isFollowing(item);
                        ((FriendsLoader)this.mProvider).setFollowing(
                                tableView.getItemIndex(),
                                UserParser.getUserId(item),
                                !enabled);
                        tableView.setButtonEnabled(false);
                    }
                }
            }
        } else if (action == 2) { // user profile
            // Feed type 15 opens the user through ActivityParser with an empty last argument.
            // Other types open ProfileFragment in a wrapper activity. In both cases tag must be
            // the user id as an Integer.
            if (mFeedType == 15) {
                startActivity(ActivityParser.newUserIntent(getContext(), ((Integer)tag).intValue(), ""));
            } else {
                FragmentActivity activity = getActivity();
                int userId = (Integer)tag;
                Intent intent = FancyWrapperActivity.newIntent(activity, ProfileFragment.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }
        }
    }
}
