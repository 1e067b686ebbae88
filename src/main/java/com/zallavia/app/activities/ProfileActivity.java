/*
 * Shows a user's profile. onCreate shows a loading view, decides from the intent extras whether to
 * fetch the signed-in user, a username or a numeric id, and sends one ThingRequest. On success it
 * builds a ProfileTabs view from the returned User and swaps it in for the loading view.
 * ProfileTabs stacks a TabView over a SwipableViewAnimator that holds four TabFragment views, and
 * it keeps the tab highlight and the swipe position in step. The options menu offers refresh,
 * which refreshes the current tab behind a refresh animation, and share entries that stay hidden
 * until the profile has loaded; lifecycle pause and resume reach only the tab on screen.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.plus.PlusShare;
import com.zallavia.app.R;
import com.zallavia.app.activities.profile.BadgesTabFragment;
import com.zallavia.app.activities.profile.FancydTabFragment;
import com.zallavia.app.activities.profile.ListsTabFragment;
import com.zallavia.app.activities.profile.ProfileTabFragment;
import com.zallavia.app.activities.profile.TabFragment;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.data.Analytics;
import com.zallavia.app.api.ThingModels.ApiCallback;
import com.zallavia.app.api.ThingModels.Thing;
import com.zallavia.app.api.ThingModels.ThingRequest;
import com.zallavia.app.social.CommentHelper;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.common.User;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.ImageEffects;
import com.zallavia.app.util.ViewEffects;
import app.ui.util.AppPreferences;
import app.ui.util.ViewUtils;
import com.zallavia.app.widgets.SwipableViewAnimator;
import com.zallavia.app.widgets.TabView;

import org.holoeverywhere.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends PlusActivity {
    
    /**
     * Vertical layout with the tab strip on top and the pager below. The fragments list index is
     * shared with the animator's child index and the tab item order, so the four fragment adds and
     * the four addItem calls must stay in the same order.
     */
    public static final class ProfileTabs extends LinearLayout {
        
        /**
         * Position i here is child i of the animator; the swipe listener and getCurrentTabItem
         * rely on that.
         */
        private final List fragments = new ArrayList();
        /**
         * Keyed by each fragment's key; a duplicate key would overwrite the earlier entry.
         */
        private final Map fragmentsByKey = new HashMap();
        private final User profile;
        
        private SwipableViewAnimator animator;
        private TabView tabView;
        
        /**
         * profile is assigned before setUp because every fragment is built with it.
         */
        public ProfileTabs(final ProfileActivity activity, final User profile) {
            super(activity);
            this.profile = profile;
            setUp(activity);
        }
        
        private void setUp(final ProfileActivity activity) {
            // The same colour is used behind the pager and behind the whole strip.
            int color = Color.parseColor("#dfe0e0");

            animator = new SwipableViewAnimator(activity);
            animator.setBackgroundColor(color);
            // A swipe moves the tab highlight to the new page and tells that page's fragment it is
            // selected.
            animator.setOnSwipeListener(new SwipableViewAnimator.OnSwipeListener() {

                @Override
                public final void onSwiped(int index) {
                    // Reads tabView when the swipe happens; the field itself is assigned further
                    // down in setUp.
                    tabView.setSelectedIndex(index);
                    ((TabFragment) fragments.get(index)).onSelected();
                }
            });
            ViewUtils.setFill(animator, true, true);
            fragments.add(new ProfileTabFragment(activity, profile).setKey("profile"));
            FancydTabFragment fancydTabFragment = new FancydTabFragment(activity, profile);
            // Only the fancyd fragment gets a fixed view id, container_profile_fancyd.
            fancydTabFragment.setId(R.id.container_profile_fancyd);
            fancydTabFragment.setKey("fancyd");
            fragments.add(fancydTabFragment);
            fragments.add(new ListsTabFragment(activity, profile).setKey("lists"));
            fragments.add(new BadgesTabFragment(activity, profile).setKey("badges"));

            TabFragment tabFragment;
            // The update clause adds each fragment's view to the animator after it has been
            // registered by key, so the children end up as profile 0, fancyd 1, lists 2, badges 3.
            for (Iterator iterator = fragments.iterator(); iterator.hasNext(); animator
                    .addView(tabFragment.getView())) {
                tabFragment = (TabFragment) iterator.next();
                fragmentsByKey.put(tabFragment.getKey(), tabFragment);
            }
            ((TabFragment) fragmentsByKey.get("profile")).onSelected();
            Resources resources = getResources();
            tabView = new TabView(activity);
            // Tab labels use 13 on screens that aren't large; large screens keep the TabView
            // default.
            if (!DeviceUtils.isLargeScreen())
                tabView.setTextSize(13.0F);
            // Item keys match the fragment keys, and the four items follow the same order as the
            // fragments.
            tabView.addItem(resources.getString(R.string.profile_tab_profile), "profile");
            tabView.addItem(resources.getString(R.string.profile_tab_fancyd), "fancyd");
            tabView.addItem(resources.getString(R.string.profile_tab_lists), "lists");
            tabView.addItem(resources.getString(R.string.profile_tab_badges), "badges");
            // A tab tap drives the animator, which is the reverse of the swipe listener above.
            tabView.setOnSelectListener(new TabView.AnimatedSelectedListener(animator, tabView));
            ViewUtils.setFill(tabView, true, false);
            setOrientation(VERTICAL);
            setBackgroundColor(color);
            addView(tabView);
            addView(animator);
        }
        
        /**
         * Maps the displayed child to its fragment. For example, after swiping to the third page
         * getDisplayedChild returns 2 and the lists fragment is returned.
         */
        public final TabFragment getCurrentTabItem() {
            int currentIndex = animator.getDisplayedChild();
            return (TabFragment) fragments.get(currentIndex);
        }
        
        /**
         * Hands the Runnable to the current fragment's refresh; refreshContent passes the Runnable
         * returned by startRefreshAnimation.
         */
        public final void runOnCurrentTab(Runnable runnable) {
            int currentIndex = animator.getDisplayedChild();
            TabFragment fragment = (TabFragment) fragments.get(currentIndex);
            fragment.refresh(runnable);

        }
        
    }

    private boolean fromTopActivity = false;
    private float density;
    /**
     * Kept so onActivityResult can start a refresh with the same menu item.
     */
    private MenuItem refreshItem = null;
    
    FrameLayout contentFrame;
    /**
     * Stays null until the request succeeds; the share cases check it before building links.
     */
    User profile;
    /**
     * Null until the profile has loaded; refresh and the lifecycle hooks do nothing before then.
     */
    ProfileTabs tabs;
    
    AppPreferences profileHelper;
    /**
     * Null until the options menu is built; the success callback uses it to reveal sharing.
     */
    SubMenu shareMenu = null;
    /**
     * Created on the first Facebook or Twitter share and reused after that.
     */
    private CommentHelper shareHelper = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // When true, Up goes to the home instead of navigating up.
        fromTopActivity = getIntent().getBooleanExtra("topactivity", false);

        setContentView(R.layout.profileactivity);

        density = getResources().getDisplayMetrics().density;

        contentFrame = (FrameLayout) findViewById(R.id.content);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A loading placeholder fills the content frame until the request returns.
        contentFrame.removeAllViews();
        contentFrame.addView(ViewEffects.createLoadingView(this));
        
        profileHelper = AppPreferences.getInstance(this);

        Intent intent = getIntent();
        // 0 stands for "no id given".
        int userId = intent.getIntExtra("user_id", 0);
        String username = intent.getStringExtra("username");

        // no user given, or the given user is the signed-in one
        boolean loadingMine = (userId == 0 && username == null) || userId == profileHelper.getUserId();
        // The signed-in user is also matched by username, ignoring case.
        loadingMine = loadingMine || profileHelper.getUsername().equalsIgnoreCase(username);

        ThingRequest request;
        // Picks one of three requests: no argument for the signed-in user, by username, or by id.
        // Username wins over id when both are given. For example, with user_id 42, no username and
        // signed-in id 7, the request goes by id 42, the page view is /users/42, and the title
        // falls back to profile_title.
        if (loadingMine) {
            request = new ThingRequest(this);
            Analytics.trackPageView("/users/me", getApplicationContext());
            // Filling in username lets the title show it before the response arrives.
            username = profileHelper.getUsername();
        }
        else if (username != null) {
            request = new ThingRequest(this, username);
            Analytics.trackPageView("/users/" + username, getApplicationContext());
        }
        else {
            request = new ThingRequest(this, userId);
            Analytics.trackPageView("/users/" + userId, getApplicationContext());
        }

        ActionBar aactionBar = getSupportActionBar();
        if (username != null) {
            aactionBar.setTitle(username);
        }
        else {
            aactionBar.setTitle(R.string.profile_title);
        }


        request.send(new ApiCallback() {

            @Override
            public void onError(String message) {
                // On error the loading view stays on screen and the message is shown as a long
                // toast.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(Thing thing) {
                profile = User.fromThing(thing);
                // If the menu was already built, its share item was created hidden, so it is shown
                // here and the menu is invalidated. If the menu is built later,
                // onCreateOptionsMenu sees a non-null profile instead.
                if (shareMenu != null) {
                    shareMenu.getItem().setVisible(true);
                    supportInvalidateOptionsMenu();
                }
                // Replaces the loading view with the tabs.
                contentFrame.removeAllViews();
                tabs = new ProfileTabs(ProfileActivity.this, profile);
                contentFrame.addView(tabs);
                contentFrame.requestLayout();

                // set title
                ActionBar aactionBar = getSupportActionBar();
                // The title is replaced with the username the server returned.
                aactionBar.setTitle(profile.getUsername());

                // take action if needed
                String action = getIntent().getStringExtra("action");
                new StringBuilder("action = ").append(action);
                
                // Follows automatically only when the action extra is "follow", the profile isn't
                // the signed-in user's own, and the user isn't already followed.
                if ("follow".equals(action) && 
                        profile.getId() != profileHelper.getUserId() && !profile.isFollowing()) {
                    // the follow button uses the string resource id as its view id
                    findViewById(R.string.profile_button_follow).performClick();
                }
            }
            
        });
        
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids reuse string resource ids, and onOptionsItemSelected switches on those ids.
        refreshItem = menu.add(Menu.NONE, R.string.menu_item_refresh, Menu.NONE, R.string.menu_item_refresh).setIcon(R.drawable.action_refresh);
        MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        shareMenu = menu.addSubMenu(Menu.NONE, R.string.thing_menu_share, Menu.NONE, R.string.thing_menu_share);
        // The Google+ entry is added only when DeviceUtils reports it enabled.
        if (DeviceUtils.isGooglePlusEnabled()) {
            shareMenu.addSubMenu(Menu.NONE, R.string.thing_menu_share_google, Menu.NONE, R.string.thing_menu_share_google).setIcon(R.drawable.findfriends_google);
        }
        shareMenu.addSubMenu(Menu.NONE, R.string.thing_menu_share_facebook, Menu.NONE, R.string.thing_menu_share_facebook).setIcon(R.drawable.findfriends_facebook);
        shareMenu.addSubMenu(Menu.NONE, R.string.thing_menu_share_twitter, Menu.NONE, R.string.thing_menu_share_twitter).setIcon(R.drawable.findfriends_twitter);
        shareMenu.addSubMenu(Menu.NONE, R.string.thing_menu_share_more, Menu.NONE, R.string.thing_menu_share_more);
        MenuItem shareMenuItem = shareMenu.getItem();
        // Share stays hidden while profile is null and is revealed by the request callback.
        shareMenuItem.setIcon(R.drawable.action_share).setVisible(profile != null);
        MenuItemCompat.setShowAsAction(shareMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean ret = true;
        switch (menuItem.getItemId()) {
        case android.R.id.home:
            // CLEAR_TOP closes any activities above an existing home in the task. This
            // activity is finished either way.
            if (fromTopActivity) {
                Intent intent = new Intent(this, TabHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            else {
                navigateUp();
            }
            break;
        // Consumed without doing anything, and true is returned.
        case R.string.menu_item_add:
            break;
        case R.string.menu_item_refresh:
            refreshContent(menuItem);
            break;
        case R.string.thing_menu_share_facebook:
            // The Facebook share gets a Bundle whose "link" is the profile page built from the
            // username.
            if (profile != null) {
                if (shareHelper == null) {
                    shareHelper = new CommentHelper(this);
                }
                Bundle params = new Bundle();
                params.putString("link", "http://shop.example/" + profile.getUsername());
                shareHelper.shareToFacebook(params);
            }
            break;
        case R.string.thing_menu_share_google:
            if (profile != null) {
                // Even after the wait for a connection, nothing is shared unless the Plus client
                // is connected.
                runWhenPlusConnected(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (isPlusClientConnected()) {
                            Uri mentionedId = Uri.parse("http://shop.example/" + profile.getUsername());
                            // The call-to-action target is the profile link with action=follow
                            // added; the deep link ids are "users/" plus the username.
                            Uri profileUrl = mentionedId.buildUpon().
                                    appendQueryParameter("action", "follow").build();
                            
                            Intent shareIntent = new PlusShare.Builder(ProfileActivity.this, plusClient)
                                .setContentUrl(mentionedId)
                                .setContentDeepLinkId("users/" + profile.getUsername())
                                .addCallToAction("FOLLOW", profileUrl, "users/" + profile.getUsername() + "?action=follow")
                                .setText(getString(R.string.profile_share_message, profile.getUsername()))
                                .getIntent();
                            startPlusShareActivity(shareIntent);
                        }
                    }
                });
            }
            break;
        case R.string.thing_menu_share_twitter:
            if (profile != null) {
                if (shareHelper == null) {
                    shareHelper = new CommentHelper(this);
                }
                // Tweet text is the localized share message, a space, then the profile link.
                shareHelper.shareToTwitter(getString(R.string.profile_share_message, profile.getUsername()) +
                        " http://shop.example/" + profile.getUsername());
            }
            break;
        case R.string.thing_menu_share_more:
            // A generic plain-text send shown through a chooser.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://shop.example/" + profile.getUsername());
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.thing_menu_share)));
            break;
        default:
            ret = super.onOptionsItemSelected(menuItem);
        }
        return ret;
    }

    /**
     * Does nothing before the profile has loaded; otherwise it starts the refresh animation and
     * has the current tab refresh.
     */
    private void refreshContent(MenuItem menuItem) {
        if (tabs != null) {
            Runnable refresher = ImageEffects.startRefreshAnimation(this, menuItem);
            tabs.runOnCurrentTab(refresher);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (tabs != null) {
            tabs.getCurrentTabItem();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (tabs != null) {
            // Only the displayed tab is resumed; the other tabs get no call.
            tabs.getCurrentTabItem().onResume();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (tabs != null) {
            // Likewise, only the displayed tab is paused.
            tabs.getCurrentTabItem().onPause();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 4001 and RESULT_OK refreshes the current tab through the
        // stored refresh item.
        if (requestCode == 4001 && resultCode == RESULT_OK) {
            refreshContent(refreshItem);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
