/*
 * Runs the tabbed home screen. A bottom navigation bar switches fragments in the content frame
 * through showFragment, which hides the previously shown tagged fragment, adds or reveals the
 * target, and then rebuilds the toolbar. onCreate picks the first tab from saved state or intent
 * extras, or instead loads one item to insert into the featured feed. It also registers a listener
 * that keeps the cart badge and inbox dot current and seeds both from cached counts. onStart and
 * onStop start and cancel a five-minute stats refresh, and onStart also drives a run-counting
 * review prompt. currentFragmentTag and restoringState are shared by the navigation listener,
 * showFragment and the save and restore paths, so their order of updates matters.
 */
package com.zallavia.app.activities.home;

import app.main.core.api.ApiClient;
import app.data.ObjectType;
import app.feed.filter.ThingFeedFragment;
import app.feed.profile.TimelineFragment;
import app.feed2.FeedLoader;
import app.feed2.LocalCache;
import app.feed2.PersistentItemList;
import app.home.BrowseFragment;
import app.home2.CartCallback;
import app.home2.CurrencySelectCallback;
import app.home2.FeaturedItemCallback;
import app.home2.TabIconLayoutListener;
import app.search.LoadingDialog;
import app.ui.base.FancyFragment;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.ReviewCancelListener;
import app.ui.util.ReviewNoListener;
import app.ui.util.ReviewYesListener;
import app.activity.feed.NotificationsFragment;
import app.feed.ProfileFragment;
import app.util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewInner;
import com.zallavia.app.R;
import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.activities.payment.UnifiedCartActivity;
import com.zallavia.app.common.FancyApplication;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.service.PushIntentService;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledDialog;

import q.rorbin.badgeview.QBadgeView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class TabHomeActivity extends PlusActivity {

	/**
	 * Set in onCreate before any listener call that reads it. It supplies login state, the
	 * notification count, the cached cart count and the stored currency code.
	 */
	public AppPreferences userSession;

    /**
     * Created with the activity, so it runs cartRefreshTask on the thread that built the activity.
     */
    public Handler handler = new Handler();
    /**
     * Tag of the fragment last passed to showFragment, or null before the first switch. It is
     * saved with instance state and is how showFragment finds the fragment to hide.
     */
    public String currentFragmentTag;
    /**
     * True only around programmatic reselects in onResume and state restore, so that showFragment
     * does not treat them as a user tapping the current tab.
     */
    public boolean restoringState = false;
    /**
     * Static, so it is shared by every instance and survives recreation. It holds the wall-clock
     * millis of the last UserStats request, and 0 means none has been sent yet.
     */
    public static long lastCartSyncTime = 0;

    public BottomNavigationViewEx bottomNavigation;
    /**
     * Built lazily by the first cartCountListener.onStateChanged call; later calls only change its
     * number.
     */
    public QBadgeView badge;

    /**
     * The boolean returned tells the bar whether to mark the tapped item as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {

            switch (menuItem.getItemId()) {

                case R.id.navigation_home:
                    showFeaturedFeed(TabHomeActivity.this);
                    return true;

                case R.id.navigation_shop:
                    switchFragment(TabHomeActivity.this, "NavigationFragment");
                    return true;

                case R.id.navigation_cart:
                    openCart(TabHomeActivity.this);
                    // Returning false keeps the highlight on the previous tab while the cart opens
                    // as a separate screen.
                    return false;

                case R.id.navigation_profile:
                    switchFragment(TabHomeActivity.this, "UserFragment");
                    return true;

            }

            // Ids not listed above are still accepted as selections, without switching fragments.
            return true;

        }

    };

    /**
     * Added to the application's listener list only as a WeakReference in onCreate, so this field
     * is what keeps it reachable for the activity's lifetime.
     */
    public FancyApplication.Listener cartCountListener = new FancyApplication.Listener() {

        @Override
        public void onStateChanged(final int appCartCount, ApiClient.ResultList response) {

            if (badge != null) {

                badge.setBadgeNumber(appCartCount);

            } else {

                final TabHomeActivity activity = TabHomeActivity.this;
                // Position 3 is the cart tab, the same position selectMenuItem uses for
                // drawer_menu_cart.
                final View cartNav = activity.bottomNavigation.getBottomNavigationItemView(3);
                final BottomNavigationViewInner navigationInner = activity.bottomNavigation;
                View cartNavImg = null;
                try {
                    // Reads the item view's "icon" field by reflection. Any failure is swallowed
                    // and leaves cartNavImg null.
                    cartNavImg = (ImageView) navigationInner.getField(BottomNavigationItemView.class, navigationInner.getBottomNavigationItemView(3), "icon");
                } catch (Exception e) { }

                // Positions the badge from the item's left edge (gravity TOP|START), just inside
                // the icon's right side. Example: a 120 px item, a 24 px icon and 4 dp equal to 8
                // px give 60 + 6 − 8 = 58 px.
                final float badgeOffsetX = (cartNav.getWidth() / 2.0f + (float) cartNavImg.getWidth() / 4.0f) - DeviceUtils.dpToPx(4.0f);
                final float badgeOffsetY = DeviceUtils.dpToPx(1.0f);

                QBadgeView badgeView = new QBadgeView(activity);
                badgeView.mColorBackground = 0xFF2184DC;
                badgeView.mBadgeBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                badgeView.invalidate();
                badgeView.setBadgeNumber(appCartCount);
                badgeView.setShowShadow(false);
                badgeView.setBadgeGravity(Gravity.TOP | Gravity.START);
                // The offsets were computed in pixels, hence false for the dp flag.
                badgeView.setGravityOffset(badgeOffsetX, badgeOffsetY, false);
                badgeView.bindTarget(cartNav);
                activity.badge = badgeView;

                // Attached only once, because this branch runs only while badge is still null.
                cartNav.addOnLayoutChangeListener(new TabIconLayoutListener(activity));

            }

        }

        @Override
        public void onNotificationCountChanged(int count) {
            // The count argument is ignored; refreshCartBadge reads the current count from
            // userSession instead.
            refreshCartBadge();
        }

        @Override
        public void onUnreadMessageChanged(int count, boolean hasUnread) {
            refreshCartBadge();
        }

        @Override
        public void onDailyEmailChanged(boolean isEnabled) {
            refreshCartBadge();
        }

        @Override
        public void onCouponsUpdated() {
        }

        // Despite its name, it only toggles the inbox dot on the featured timeline. It does
        // nothing until that fragment exists. Example: a count of 3 shows the dot, and 0 hides it.
        public final void refreshCartBadge() {

            TimelineFragment fragment = findFeaturedFeedFragment(TabHomeActivity.this);
            if (fragment != null && userSession != null) {
                if (userSession.getNotificationCount() > 0) {
                    fragment.setInboxDotVisible(true);
                } else {
                    fragment.setInboxDotVisible(false);
                }
            }

        }

    };

    @Override
    public boolean hasCustomToolbarLayout() {
        return false;
    }

    @Override
    public boolean hasLeftDrawerContent() {
        return false;
    }

    /**
     * Maps drawer menu ids to bottom-navigation positions and reports whether the id was known.
     * Position 2 is never chosen here. An unknown id, including the 0 saved for other tabs,
     * returns false and leaves the selection unchanged.
     */
    public boolean selectMenuItem(final int menuItemId) {
        boolean result = false;
        if (menuItemId == R.id.drawer_menu_home) {
            result = true;
            bottomNavigation.setCurrentItem(0);
        } else if (menuItemId == R.id.drawer_menu_shop) {
            result = true;
            bottomNavigation.setCurrentItem(1);
        } else if (menuItemId == R.id.drawer_menu_cart) {
            result = true;
            bottomNavigation.setCurrentItem(3);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492908);

        bottomNavigation = (BottomNavigationViewEx)findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        bottomNavigation.enableShiftingMode(false);
        try {
            bottomNavigation.setLabelVisibilityMode(1);
        } catch (Exception e) { }
        try {
            bottomNavigation.setItemHorizontalTranslationEnabled(true);
        } catch (Exception e) { }

        // reserve room for the bottom navigation below the content
        Resources resources = getResources();
        // Looks up the material library's bottom-navigation height by name. When the dimen is
        // absent the id is 0 and the bottom margin stays 0.
        int navHeightResourceId = resources.getIdentifier("design_bottom_navigation_height", "dimen", getPackageName());

        int navigationHeight = 0;
        if (navHeightResourceId > 0) {
            navigationHeight = resources.getDimensionPixelSize(navHeightResourceId);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)contentFrame.getLayoutParams();
        // Keeps the existing top margin and only reserves the bar's height at the bottom.
        lp.setMargins(0, lp.topMargin, 0, navigationHeight); // left, top, right, bottom
        contentFrame.setLayoutParams(lp);
        contentFrame.requestLayout();

        userSession = AppPreferences.getInstance(this);
        
        setSupportActionBar(getToolbar());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(2131755683);
        actionBar.setSubtitle(null);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        boolean launchMain = false;
        Intent intent = getIntent();
        // A fresh launch, or saved state without a "screen" entry; otherwise the else branch
        // restores the saved tab.
        if (savedInstanceState == null || !savedInstanceState.containsKey("screen")) {
            // Without "feed_insert" this is an ordinary launch. With it, the featured feed is
            // shown and the item named by feed_type/feed_id is requested.
            if (!intent.getBooleanExtra("feed_insert", false)) {
                int screen = intent.getIntExtra("screen", 0);
                // "screen" carries a drawer menu id, not a position, so it goes through
                // selectMenuItem.
                if (screen > 0) {
                    selectMenuItem(screen);
                } else {
                    bottomNavigation.setCurrentItem(0);
                }
                // Set only on the ordinary path, so the loading dialog below never appears during
                // an item insertion.
                launchMain = true;
            } else {
            	if (!isFinishing()) {
                	showFragment("FeaturedFeedFragment");
            	}
            	String feedTypeString = intent.getStringExtra("feed_type");
            	// A user feed whose sub-type is "list" (in any case) is treated as the "fancylist"
            	// type before the lookup.
            	if (feedTypeString.equalsIgnoreCase("user") && "list".equalsIgnoreCase(intent.getStringExtra("feed_sub_type"))) {
            		feedTypeString = "fancylist";
            	}
            	ObjectType feedType = ObjectType.fromValue(feedTypeString);
                String feedId = intent.getStringExtra("feed_id");
                ApiClient.ApiRequest api = null;
                // Item types not handled here leave api null, which ends in the "Unknown item
                // type" toast.
                switch (feedType) {
                    case THING:
                        // THING and SHOP need a numeric feed_id, and FLIST a numeric
                        // feed_sub_id, or valueOf throws.
                        api = new ApiClient.ThingInfo(TabHomeActivity.this, Long.valueOf(feedId));
                        break;
                    case USER:
                        api = new ApiClient.UserInfo(TabHomeActivity.this, feedId, 5);
                        break;
                    case SHOP:
                        api = new ApiClient.SellerInfo(TabHomeActivity.this, Integer.valueOf(feedId), 5);
                        break;
                    case FLIST:
                        String feedSubId = intent.getStringExtra("feed_sub_id");
                        api = new ApiClient.ListInfo(TabHomeActivity.this, feedId, Integer.valueOf(feedSubId), 5);
                        break;
                    case ARTICLE:
                        // Chooses the numeric overload for all-digit ids and the string overload
                        // otherwise. Example: "42" becomes Integer 42, while "spring-sale" is
                        // passed through as text.
                        if (TextUtils.isDigitsOnly(feedId)) {
                            api = new ApiClient.ArticleInfo(TabHomeActivity.this, Integer.valueOf(feedId), 5);
                        } else {
                            api = new ApiClient.ArticleInfo(TabHomeActivity.this, feedId, 5);
                        }
                        break;
                }
                if (api != null) {
                    FullScreenProgressDialog dialog = FullScreenProgressDialog.show(TabHomeActivity.this, "Inserting an item...");
                    // The callback receives the progress dialog and the resolved feed type along
                    // with the activity.
                    api.start(new FeaturedItemCallback(this, dialog, feedType));
                } else {
                    Toast.makeText(TabHomeActivity.this, "Unknown item type", Toast.LENGTH_SHORT).show();
                }
            }

            if (intent.getBooleanExtra("launch", false)
            		&& launchMain) {
            	LoadingDialog ld = new LoadingDialog(this);
            	ld.showSafely(this);
            }

        } else {
            // Restored before selectMenuItem so that showFragment can find and hide the fragment
            // the manager recreated under this tag.
            currentFragmentTag = savedInstanceState.getString("current_fragment_tag");
            // Prevents the restoring reselect from counting as a repeat tap on the current tab.
            restoringState = true;
            selectMenuItem(savedInstanceState.getInt("screen", R.id.drawer_menu_home));
            restoringState = false;
        }

        // push notification service
        PushIntentService.registerExistingToken(this);

        // Runs only while no currency code is stored. Non-USD locales start a currency load with a
        // callback built for the locale's code.
        if (userSession.prefs.getString("currency_code", null) == null) {

        	try {

	        	final Locale locale = Locale.getDefault();
	        	// Currency.getInstance throws for a locale with no country and may return null.
	        	// The catch below and the null check cover both cases.
	        	final Currency currency = Currency.getInstance(locale);

	        	final String country = "Locale: " + locale + ", Currency: " + currency;

	        	if (currency != null && !"USD".equalsIgnoreCase(currency.getCurrencyCode())) {
	        		String currencyCode = currency.getCurrencyCode();
		        	LocalCache.getInstance().loadCurrencies(this, false, new CurrencySelectCallback(this, currencyCode));
	        	}

        	} catch (Throwable throwable) {
        		throwable.printStackTrace();
        	}

        }

        FancyApplication application = FancyApplication.from(this);
        if (cartCountListener != null) {
            // Only a weak reference is stored, so the application's list does not keep this
            // activity alive.
            application.listeners.add(new WeakReference<>(cartCountListener));
        }

        if (userSession.isLoggedIn()) {

            // load cart count from cache
            int cachedCount = userSession.prefs.getInt("cart_count", 0);
            // Shows the cached count at once, which also creates the badge, before any network
            // refresh.
            cartCountListener.onStateChanged(cachedCount, null);

            final long prevCartUpdated = userSession.prefs.getLong("cart_updated", 0L);
            // Refetches the cart only when the cached value is more than 300000 ms (five minutes)
            // old. Example: a cache updated 200 s ago is left alone.
            if (System.currentTimeMillis() - prevCartUpdated > 300000L) {
                new ApiClient.CartItemRequest(this).start(null);
            }

            // update notifications count
            int notificationsCount = userSession.getNotificationCount();
            cartCountListener.onNotificationCountChanged(notificationsCount);

        } else {

            // Logged-out users still get a badge, created with a count of 0, and the inbox dot is
            // hidden.
            cartCountListener.onStateChanged(0, null);
            cartCountListener.onNotificationCountChanged(0);

        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (!userSession.isLoggedIn()) {
            // The same resource number serves as the item id that onOptionsItemSelected matches to
            // open EntranceActivity.
            final MenuItem loginMenuItem = menu.add(0, 2131756080, 100, 2131756080);
            loginMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        
        return true;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets the first chance to consume the home/up press.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        
        switch (item.getItemId()) {
        	case 2131756080: {
        		startActivity(new Intent(this, EntranceActivity.class));
                return true;
        	}

            case 999: {
                // Consumed without any action.
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        restoringState = true;
        // Reselects the current position after resume. restoringState stops showFragment from
        // firing the logo-tap behaviour.
        int currentMenuItemId = bottomNavigation.getCurrentItem();
        bottomNavigation.setCurrentItem(currentMenuItemId);
        restoringState = false;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	try {
        	// Saves the feed loader's state only when the content frame holds a ThingFeedFragment.
        	// Any error is ignored so the title and tag below are still saved.
        	Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        	if (f instanceof ThingFeedFragment) {
        		FeedLoader fl = ((ThingFeedFragment)f).feedLoader;
        		if (fl != null) {
        			fl.saveToBundle(outState);
        		}
        	}
    	} catch (Throwable t) { }
    	
    	if (getSupportActionBar().getTitle() != null) {
    	    outState.putString("title", getSupportActionBar().getTitle().toString());
    	}

    	outState.putString("current_fragment_tag", currentFragmentTag);
    	// Only the home and shop tags map to menu ids. The profile tag or a null tag saves 0,
    	// which selectMenuItem ignores on restore.
    	int screen = 0;
    	if ("FeaturedFeedFragment".equals(currentFragmentTag)) {
    	    screen = R.id.drawer_menu_home;
    	} else if ("NavigationFragment".equals(currentFragmentTag)) {
    	    screen = R.id.drawer_menu_shop;
    	}
    	outState.putInt("screen", screen);
    }
    
    @Override
	public void onStart() {
		super.onStart();
        // Removing any pending run first stops repeated onStart calls from stacking refresh tasks.
        handler.removeCallbacks(cartRefreshTask);
        if (lastCartSyncTime > 0) {
            // Waits until five minutes after the last sync. Example: a sync 120000 ms ago gives a
            // 180000 ms delay, and an overdue sync gives the 1 ms floor.
            handler.postDelayed(cartRefreshTask, Math.max(1, lastCartSyncTime + 300000 - System.currentTimeMillis()));
        } else {
            handler.postDelayed(cartRefreshTask, 300000);
        }

        Window window = getWindow();
        final SharedPreferences preferences = getSharedPreferences("fancy_review", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("disabled", false)) {

            // check if we need to ask for review
            long now = System.currentTimeMillis() / 1000L;
            long firstRun = preferences.getLong("firstRun", 0);
            long lastRun = preferences.getLong("lastRun", 0);
            int runCount = preferences.getInt("runCount", 0);

            boolean process = true;

            // first run, or more than 10 days since the first run: start counting again
            if (lastRun == 0 || firstRun == 0 || now - firstRun > 864000L) {
                process = false;
                // A reset also skips the prompt on this start, and the count begins again at 1.
                preferences.edit().putLong("firstRun", now).putLong("lastRun", now).putInt("runCount", 1).apply();
            }

            // process dialogs
            if (process) {

                // calculate time since last run
                long delta = now - lastRun;

                // react to delta
                if (delta >= 14400L) { // react if 4h since last run

                    // increment run counter
                    if (runCount < 9) {

                        preferences.edit().putLong("lastRun", now).putInt("runCount", runCount + 1).apply();

                    } else {

                        StyledDialog dialog = new StyledDialog(this);
                        dialog.setDialogTitle(2131755816).setMessage(2131755815)
                                .setNegativeButton(2131755818, new ReviewNoListener(this, preferences, dialog))
                                .setPositiveButton(2131755819, new ReviewYesListener(this, preferences, dialog));
                        // Cancelling the dialog has its own listener, separate from the yes and no
                        // buttons.
                        dialog.setOnCancelListener(new ReviewCancelListener(this, preferences));
                        dialog.show(window);

                    }

                }

            }

        }

        DeviceUtils.checkPayAvailability(this, null);
	}
    
	@Override
	public void onStop() {
		super.onStop();
        // Pairs with onStart so that no stats refresh runs while the activity is stopped.
        handler.removeCallbacks(cartRefreshTask);

        PersistentItemList f = FeedLoader.getInstance(this, FeedLoader.FeedType.TIMELINE, 0, "");
        // Also stops the timeline list's own refresh by clearing its scheduled flag and removing
        // its pending task.
        if (f != null) {
            f.scheduled = false;
            f.handler.removeCallbacks(f.refreshTask);
        }

    }
    
	@Override
	public String toString() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Adds the content-frame fragment and the current tag to the default description.
		return super.toString() + " " + (f == null ? "null" : f.toString()) + " " + currentFragmentTag;
	}

    public final void showFragment(String fragmentTag) {

        // No fragment transaction is attempted once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Any overlay above the toolbar is cleared and hidden on every switch.
        if (contentFrameOverToolbar != null) {
            contentFrameOverToolbar.removeAllViews();
            contentFrameOverToolbar.setVisibility(View.GONE);
        }

        FancyFragment currentFragment;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentFragmentTag != null) {

            currentFragment = (FancyFragment)fm.findFragmentByTag(currentFragmentTag);
            if (currentFragment != null) {
                // Records the toolbar offset so that applyScrollOffset can restore it when this
                // fragment is shown again.
                currentFragment.saveLastToolbarTopMargin(getToolbarTopMargin());
                // hide the current fragment; one attached to another manager makes hide throw
                ft.hide(currentFragment);
            }

        } else {

            currentFragment = null;

        }

        // Reuses the fragment already registered under the tag, so each tab keeps one instance.
        // Example: the first "UserFragment" creates a ProfileFragment, and later switches find
        // that same one.
        FancyFragment f = (FancyFragment)fm.findFragmentByTag(fragmentTag);
        if (f == null) {

            if (fragmentTag == "ActivityHomeFragment") {
                Bundle args = StringUtils.singleStringBundle("tab_name", "global");
                f = new NotificationsFragment();
                f.setArguments(args);
            }

            else if (fragmentTag == "UserFragment") {
                f = new ProfileFragment();
                f.setArguments(null);
            }

            else if (fragmentTag == "FeaturedFeedFragment") {
                Bundle args = new Bundle();
                args.putInt("feedtype", 0);
                args.putBoolean("need_search_menu", false);
                args.putBoolean("need_refresh_menu", false);
                args.putBoolean("swipe_to_refresh_enabled", true);
                args.putBoolean("install_tap_actionbar_to_top", false);
                // "new_things" makes the timeline refresh; otherwise it restores the previous
                // scroll position.
                if (getIntent().getBooleanExtra("new_things", false)) {
                    args.putBoolean("refresh", true);
                } else {
                    args.putBoolean("restore_position", true);
                }
                f = new TimelineFragment();
                f.setArguments(args);
            }

            else if (fragmentTag == "NavigationFragment") {
                f = new BrowseFragment();
            }

        	// Added under its tag so that later findFragmentByTag lookups, including
        	// findFeaturedFeedFragment, can find it.
        	ft.add(R.id.content_frame, f, fragmentTag);
        }

        // show the target fragment; one attached to another manager makes show throw
        ft.show(f);

        // Reselecting the fragment already shown acts as a tap on the logo, except during the
        // onResume and restore reselects.
        if (currentFragment != null) {
            if (currentFragment == f) {
                if (!restoringState) {
                    f.onClickFancyLogoView();
                }
            }
        }

        currentFragmentTag = fragmentTag;

        // Reselecting the same fragment commits nothing. Allowing state loss lets a switch that
        // happens after state is saved proceed without throwing.
        if (currentFragment != f) {
            ft.commitAllowingStateLoss();
        }

        boolean fullHeight = f.useFullHeight();
        boolean translucentActionBar = f.useTranslucentActionBar();
        // The fragment's translucency flag is passed for both the third and the last arguments.
        applyToolbarLayout(fullHeight, translucentActionBar, f.useToolbarShadow(), translucentActionBar);

        if (f.useFancyLogoTitle()) {
            setupCustomLogo(f);
        } else {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(f.getActionBarTitle(getResources(), f.getArguments()));
            actionBar.setSubtitle(null);
        }

        // Applies the offset saved when this fragment was last hidden (see
        // saveLastToolbarTopMargin above).
        applyScrollOffset(f.mLastToolbarTopMargin);

    }

    public static void switchFragment(TabHomeActivity activity, String fragmentTag) {
        activity.showFragment(fragmentTag);
    }


    /**
     * Reposts itself every 300000 ms for as long as it is scheduled. It sends UserStats only for a
     * logged-in user and only when more than five minutes have passed since lastCartSyncTime,
     * which changes only when a request is sent.
     */
    public Runnable cartRefreshTask = new Runnable() {

        @Override
        public void run() {

            if (userSession.isLoggedIn()) {

                long now = System.currentTimeMillis();
                if (now - lastCartSyncTime > 300000) {
                    new ApiClient.UserStats(getApplicationContext()).start(null);
                    lastCartSyncTime = now;
                }

            }

            handler.postDelayed(this, 300000);

        }

    };

    /**
     * Uses the top back stack entry's name as a tag; with an empty back stack, takes the first
     * visible FancyFragment in the manager's list.
     */
    public static Fragment findTopFragment(FragmentActivity activity) {

        Fragment result = null;

        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();

        int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {

            String name = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            result = supportFragmentManager.findFragmentByTag(name);

        } else {

            List<Fragment> fragments = supportFragmentManager.getFragments();
            // With no visible FancyFragment, or no fragments at all, the method returns null.
            if (fragments != null && fragments.size() > 0) {

                for (Fragment f : fragments) {
                    if (f instanceof FancyFragment && f != null && !f.isHidden()) {
                        result = f;
                        break;
                    }
                }

            }

        }

        return result;

    }

    public static TimelineFragment findFeaturedFeedFragment(TabHomeActivity activity) {
        // Returns null until showFragment has first added the featured feed.
        return (TimelineFragment)activity.getSupportFragmentManager().findFragmentByTag("FeaturedFeedFragment");
    }

    public static void showFeaturedFeed(TabHomeActivity activity) {
        if (!activity.isFinishing()) {
            activity.showFragment("FeaturedFeedFragment");
        }
    }

    public static void openCart(TabHomeActivity activity) {
        UnifiedCartActivity.loadCart(activity);
        // The static cartHolder is set right after loadCart is called, replacing any earlier
        // holder.
        UnifiedCartActivity.cartHolder = new CartCallback(activity);
    }

}
