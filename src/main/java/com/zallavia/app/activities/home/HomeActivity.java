/*
 * Hosts the main screen, made of a navigation drawer and one content container whose fragment is
 * replaced by showScreen, showHomeFeed or showFragment. Each of these records the chosen menu id
 * in currentScreen, which back handling, state saving and toString then read. onCreate picks the
 * first screen from saved state or from launch intent extras, may insert one feed item through a
 * loader chosen by type, and then sets up GCM registration and a one-time currency lookup. onStart
 * schedules a periodic refresh runnable and advances a review-prompt counter kept in its own
 * preferences file. onStop cancels that runnable along with the timeline loader's own refresh.
 */
package com.zallavia.app.activities.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zallavia.app.R;
import com.zallavia.app.data.ConfigManager;
import com.zallavia.app.data.FeedLoader;
import com.zallavia.app.data.FeedRegistry;
import com.zallavia.app.activities.sections.BrandFragment;
import com.zallavia.app.activities.sections.CategoryFragment;
import com.zallavia.app.activities.sections.FollowingFragment;
import com.zallavia.app.activities.sections.ProfileFragment;
import com.zallavia.app.activities.sections.SearchFragment;
import com.zallavia.app.activities.sections.ShopFragment;
import com.zallavia.app.activities.tabs.TabbedFeedFragment;
import com.zallavia.app.activities.dialog.WelcomeDialog;
import com.zallavia.app.activities.account.NotificationsFragment;
import com.zallavia.app.activities.account.SettingsFragment;
import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.activities.collections.CollectionsFragment;
import com.zallavia.app.activities.friends.FriendsFragment;
import com.zallavia.app.activities.feeds.FeedListFragment;
import com.zallavia.app.activities.feeds.GiftFragment;
import com.zallavia.app.activities.info.AboutFragment;
import com.zallavia.app.activities.info.HelpFragment;
import com.zallavia.app.activities.payment.CheckoutFragment;
import com.zallavia.app.activities.picks.PicksFragment;
import com.zallavia.app.activities.thing.ThingFragment;
import com.zallavia.app.activities.thingfeed.ThingFeedFragment;
import com.zallavia.app.model.feed.FeedSource;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.FancyApplication;
import com.zallavia.app.common.FancyFragment;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.content.LoaderRegistry;
import com.zallavia.app.content.loaders.ArticleItemLoader;
import com.zallavia.app.content.loaders.FancyListItemLoader;
import com.zallavia.app.content.loaders.FeedItemLoader;
import com.zallavia.app.content.loaders.ShopItemLoader;
import com.zallavia.app.content.loaders.ThingItemLoader;
import com.zallavia.app.content.loaders.UserItemLoader;
import com.zallavia.app.util.ActionDialogHelper;
import app.ui.util.DeviceUtils;
import app.ui.util.ReviewCancelListener;
import app.ui.util.ReviewYesListener;
import app.ui.util.ReviewNoListener;
import app.ui.util.AppPreferences;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledDialog;

import java.util.Currency;
import java.util.Locale;

public class HomeActivity extends PlusActivity
{
	/**
	 * Refresh period in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
	 */
	static int HOME_REFRESH_INTERVAL = 5 * 60 * 1000;
	/**
	 * Static, so the value is shared by every instance of this activity. onStart treats 0 as
	 * meaning no refresh has been recorded yet.
	 */
	static long lastRefreshTime = 0;
	/**
	 * Posted on handler by onStart and removed again in onStart and onStop, so at most one pending
	 * copy exists at a time.
	 */
	private Runnable refreshTask = new RefreshTask(HomeActivity.this);
	public String toString()
	{
		// Reads whatever fragment currently occupies the content container, which may be none.
		Fragment f = b_().a(R.id.fragment_container);
		return super.toString() + " " + (f != null ? f.toString() : "null") + " " + currentScreen;
	}
	
	/**
	 * Menu id of the screen shown in the content container. It is saved under "screen" on rotation
	 * and compared with R.id.menu_home to decide what back does.
	 */
	private int currentScreen;

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private DrawerFragment drawerFragment;

	AppPreferences session;

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	Handler handler = new Handler();
	
	@Override
	protected final boolean usesNavigationDrawer()
	{
		return true;
	}

	@Override
	protected final boolean hasActionBarHome()
	{
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		session = AppPreferences.getInstance(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.home_title);
		actionBar.setSubtitle((CharSequence)null);
		actionBar.show();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		
		drawerFragment = new DrawerFragment();
		findViewById(R.id.drawer).setVisibility(View.VISIBLE);
		// The drawer fragment is added under the tag "drawer" before any screen is chosen, so the
		// selectItem calls below find it in place.
		b_().a().b(R.id.drawer, drawerFragment, "drawer").c();

		Intent bootIntent = getIntent();		
		
		boolean needTour = false;
		// Default value, kept when onCreate ends up on a path that never calls a screen method.
		currentScreen = R.id.menu_home;
		// Restored state wins over intent extras. needTour stays false on this path, so the
		// welcome dialog is not shown after a rotation.
		if (savedInstanceState != null && savedInstanceState.containsKey("screen"))
		{
			showScreen(savedInstanceState.getInt("screen", R.id.menu_home));
		}
		else if (bootIntent.getBooleanExtra("new_things", false))
		{
			needTour = true;
			// Passing true puts a "refresh" flag into the home fragment's arguments.
			showHomeFeed(true);
			if (drawerFragment != null) drawerFragment.selectItem(R.id.menu_home);
		}
		else if (bootIntent.getBooleanExtra("feed_insert", false))
		{
			showHomeFeed(false);
			if (drawerFragment != null) drawerFragment.selectItem(R.id.menu_home);
			
			String feedType = bootIntent.getStringExtra("feed_type");
			// A "user" feed whose sub type is "list" is remapped to "fancylist" before the
			// FeedSource lookup. For example, feed_type "User" with feed_sub_type "LIST" becomes
			// "fancylist", because both comparisons ignore case.
			if (feedType.equalsIgnoreCase("user") && "list".equalsIgnoreCase(bootIntent.getStringExtra("feed_sub_type")))
				feedType = "fancylist";
			FeedSource source = FeedSource.fromType(feedType);
			final String sourceId = bootIntent.getStringExtra("feed_id");
			
			new StringBuilder("handleFeedInsert ").append(source.type);
			
			FeedItemLoader loader;
			
			switch (source)
			{
				case THING:
					loader = new ThingItemLoader(this, Long.valueOf(sourceId));
					break;
				case FLIST:
					loader = new FancyListItemLoader(this, sourceId, Integer.valueOf(bootIntent.getStringExtra("feed_sub_id")));
					break;
				case SHOP:
					loader = new ShopItemLoader(this, Integer.valueOf(sourceId));
					break;
				case USER:
					loader = new UserItemLoader(this, sourceId);
					break;
				case ARTICLE:
					// Digits-only ids use the integer constructor; any other id, for example one
					// containing letters, is passed as a string. Both constructors receive the
					// same extra argument of 5.
					if (TextUtils.isDigitsOnly(sourceId))
						loader = new ArticleItemLoader(this, Integer.valueOf(sourceId), 5);
					else
						loader = new ArticleItemLoader(this, sourceId, 5);
					break;
				default:
					Toast.makeText(this, "Unknown item type", Toast.LENGTH_SHORT).show();
					loader = null;
					break;
			}
			
			// Only the default branch leaves loader null, and in that case a toast is shown
			// instead of the progress dialog.
			if (loader != null)
			{
				FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this, "Inserting an item...");
				// The listener receives the dialog and the source, so closing the progress dialog
				// is left to the load callback.
				loader.load(new FeedInsertListener(this, dialog, source));
			}
		}
		else
		{	// check fancy:// scheme
			// A missing "screen" extra yields 0. A value of 0 or less falls back to the home
			// screen, and both branches set needTour.
			int menuId = bootIntent.getIntExtra("screen", 0);
			if (menuId > 0)
			{
				showScreen(menuId);
				needTour = true;
			}
			else
			{
				showScreen(R.id.menu_home);
				needTour = true;
			}
		}
		
		// The welcome dialog needs both the "launch" extra and a path that set needTour. The
		// feed-insert path and the restore path never set it.
		if (bootIntent.getBooleanExtra("launch", false) && needTour)
		{
			new WelcomeDialog(this).show();
		}
		
		// Any exception in the checks below, including the API level and package tests, only sets
		// gcmAvailable to false and skips registration.
		if (DeviceUtils.isGcmSupported())
		{
			boolean gcmAvailable = true;
			// Make sure the device has the proper dependencies.
			try
			{
				int sdkInt = Build.VERSION.SDK_INT;
				if (sdkInt < 8)
				{
					throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + sdkInt + ")");
				}
				PackageManager packageManager = getPackageManager();
				try
				{
					// Throws NameNotFoundException when the package is missing, which is then
					// rethrown as UnsupportedOperationException.
					packageManager.getPackageInfo("com.google.android.gsf", 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
				}
				GCMRegistrar.checkManifest(this);
			}
			catch (Exception e)
			{
				new StringBuilder("GCM Unavailable on this device/app: ").append(e);
				gcmAvailable = false;
			}
			
			if (gcmAvailable)
			{
		        // Get GCM registration id
		        final String regId = GCMRegistrar.getRegistrationId(HomeActivity.this);

		        // Check if regid already presents
		        if (regId.equals("")) {
		            // Register with GCM
		            GCMRegistrar.register(HomeActivity.this, FancyApplication.gcmSenderId);
		        } else {
		            // Device is already registered on GCM Server
		        	FancyApplication.getInstance(HomeActivity.this).gcmRegistrationId = regId;
		        }
			}
		}
		
		// The lookup runs only while no "currency_code" preference is stored, so once a code is
		// saved it is never repeated.
		final String currencyCode = session.prefs.getString("currency_code", null);
		if (currencyCode == null)
		{
			try
			{
				Locale currentLocale = Locale.getDefault();
				// Currency.getInstance throws IllegalArgumentException for a locale with no
				// country, for example a language-only locale. The Throwable catch below absorbs
				// that.
				Currency loc = Currency.getInstance(currentLocale);
				new StringBuilder("Locale: ").append(currentLocale).append(", Currency: ").append(loc);
				// USD locales do not trigger a config load; any other locale currency code is
				// handed to CurrencyListener.
				if (loc != null && !"USD".equalsIgnoreCase(loc.getCurrencyCode()))
				{
					ConfigManager.getInstance().load(this, new CurrencyListener(this, loc.getCurrencyCode()));
				}				
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Clears any copy still pending so that a restart does not queue a second one.
		handler.removeCallbacks(refreshTask);
		if (lastRefreshTime > 0)
			handler.postDelayed(refreshTask, Math.max(1L, lastRefreshTime + HOME_REFRESH_INTERVAL - System.currentTimeMillis()));
		else
			handler.postDelayed(refreshTask, HOME_REFRESH_INTERVAL);
		
		final Activity activity = this;
		Window window = activity.getWindow();
		
        final SharedPreferences prefs = activity.getSharedPreferences("fancy_review", 0);
        
        if (!prefs.getBoolean("disabled", false))
        {
        	// Review timestamps are stored in seconds, not milliseconds.
        	long currentTime = System.currentTimeMillis()/1000L;
        	
        	long firstRun = prefs.getLong("firstRun", 0);
        	long lastRun = prefs.getLong("lastRun", 0);
        	int totalRun = prefs.getInt("runCount", 0);
        	// Starts a new counting window when the window has never been set or when firstRun is
        	// more than 864000 seconds (10 days) old. Counting restarts at 1.
        	if (lastRun == 0 || firstRun == 0 || currentTime - firstRun > 864000L)
        	{
	        	prefs.edit()
        		.putLong("firstRun", currentTime)
        		.putLong("lastRun", currentTime)
        		.putInt("runCount", 1)
        		.apply();
        	}
        	else if (currentTime - lastRun >= 14400L)
        	{
        		// Counted launches raise runCount up to 9. Starting from 1, eight counted launches
        		// reach 9, and the ninth shows the dialog, as long as all of them fall inside the
        		// same 10-day window.
        		if (totalRun < 9)
        		{
        			prefs.edit()
        			.putLong("lastRun", currentTime)
        			.putInt("runCount", totalRun+1)
        			.apply();
            	}
        		else
        		{
        			// After the prompt the window restarts with runCount 3, so the next prompt
        			// needs seven more counted launches: six to climb from 3 to 9 and one more to
        			// show it.
        			prefs.edit()
        			.putLong("firstRun", currentTime)
        			.putLong("lastRun", currentTime)
        			.putInt("runCount", 3)
        			.apply();
        			
					StyledDialog dialog = new StyledDialog(activity);
					dialog.setDialogTitle(R.string.review_notification_dlg_title)
					.setMessage(R.string.review_notification_dlg_msg)
					.setNegativeButton(R.string.review_notification_dlg_no, new ReviewNoListener(activity, prefs, dialog))
					.setPositiveButton(R.string.review_notification_dlg_yes, new ReviewYesListener(activity, prefs, dialog))
					;
					// Each review listener receives the same preferences object, so it can write
					// to the same "fancy_review" file whose "disabled" flag this method checks.
					dialog.setOnCancelListener(new ReviewCancelListener(activity, prefs));
					dialog.show(window);
        		}
        	}
        }
        
		// Runs on every start, whether or not the review block above ran.
		DeviceUtils.checkPayAvailability((FancyActivity) this, (Runnable) null);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancels the pending refresh while the activity is hidden; onStart reschedules it from
		// lastRefreshTime.
		handler.removeCallbacks(refreshTask);
		FeedLoader loader = FeedRegistry.getLoader(this, FeedRegistry.FeedType.TIMELINE);
		if (loader != null)
		{
			// Also halts the shared timeline loader's own refresh loop. It is skipped when the
			// registry returns no loader.
			loader.running = false;
			loader.handler.removeCallbacks(loader.refreshTask);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Loaders tied to this activity are unregistered before the superclass teardown runs.
		LoaderRegistry.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle out)
	{
		super.onSaveInstanceState(out);
		// Read back by onCreate, which calls showScreen with this id.
		out.putInt("screen", currentScreen);
		// Failures while saving the feed fragment's state are swallowed, so the screen id and
		// title are still saved.
		try
		{
			Fragment f = b_().a(R.id.fragment_container);
			if (f instanceof ThingFeedFragment)
			{
				ThingFeedFragment feedFragment = ((ThingFeedFragment)f);
				if (feedFragment.state != null)
					feedFragment.state.saveInstanceState(out);
			}
		}
		catch (Throwable e)
		{ }
		// The title is saved only when the action bar has one.
		if (getSupportActionBar().getTitle() != null)
			out.putString("title", getSupportActionBar().getTitle().toString());
	}
	
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // DPAD right closes an open drawer; the menu key toggles it.
        if (DeviceUtils.isTv())
        {
	        final DrawerLayout layout = drawerLayout;
	        // Only checked on TV devices; the key event still reaches the superclass unless the
	        // first branch returns true.
	        if (layout.e(Gravity.START) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
	            layout.d(Gravity.START);
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
	            toggleDrawer();
	        }
        }
        return super.onKeyUp(keyCode, event);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The extra item appears only for users who are not logged in. A show-as-action value of 0
		// keeps it out of the action bar.
		if (!this.session.isLoggedIn())
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2131428013, 100, 2131428013), 0);
		
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		final ActionBarDrawerToggle toggle = drawerToggle;
		// The drawer toggle gets the first chance at the item; the switch runs only when there is
		// no toggle or the toggle does not take the item.
		if (toggle == null || !toggle.a(item)) {
			switch (item.getItemId()) {
			case 2131428013: // login
				// Same id as the item added in onCreateOptionsMenu, so choosing it opens the
				// entrance activity.
				startActivity(new Intent(this, EntranceActivity.class));
				break;
			case android.R.id.home:
				toggleDrawer();
				break;
			// Id 999 is consumed with no action, which keeps it away from the superclass.
			case 999:
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}

		return handled;
	}

	private void toggleDrawer()
	{
		final DrawerLayout layout = drawerLayout;
		if (layout.e(Gravity.START))
		{
			layout.d(Gravity.START);
		}
		else
		{
			layout.c(Gravity.START);
		}
	}

	@Override
	public void onBackPressed()
	{
		final DrawerLayout layout = drawerLayout;
		if (layout.e(Gravity.START))
		{
			layout.d(Gravity.START);
		}
		else
		{
			// Away from home, back first tries popping a fragment. If nothing is popped, back
			// returns to the home feed rather than leaving the activity.
			if (currentScreen != R.id.menu_home)
			{
				if (!popFragment())
				{
					showHomeFeed(false);
					if (drawerFragment != null) drawerFragment.selectItem(R.id.menu_home);
				}
			}
			else {
				// Only on the home screen with the drawer closed does back reach the default
				// behavior.
				super.onBackPressed();
			}
		}
	}

	/**
	 * Called when a user clicks on a navigation drawer item.
	 * 
	 * @param view
	 *            Menu item view.
	 */
	public void onMenuClicked(View view)
	{
		// The clicked view's id is used directly as the menu id, so drawer item views need ids
		// that match the switch cases in showScreen.
		showScreen(view.getId());
	}
	
	public final void showScreen(int menuId)
	{
        boolean updateDrawerItem = true;

        ActionBar actionBar;

        Bundle args;
        
		// This check comes before the switch, so a user who is not logged in gets no screen
		// change, no drawer selection and no drawer close.
		if (!session.isLoggedIn()) {
            // the user is not logged in, so always use the entrance screen
            startActivity(new Intent(this, EntranceActivity.class));
            return;
        }
        
		switch (menuId) {
		case R.id.menu_home: // home
			showHomeFeed(false);
			break;
		case R.id.menu_notifs:
	        // API 11 and above get the tabbed notification feed; older versions get the plain
	        // notifications fragment.
	        if (Build.VERSION.SDK_INT >= 11)
	        {
				args = new Bundle();
				args.putString("tab_name", "notification");
				TabbedFeedFragment tabbedFeed = new TabbedFeedFragment();
				tabbedFeed.setArguments(args);
	            showFragment(menuId, tabbedFeed);
	        }
	        else
	        {
				args = new Bundle();
				// The "table_type" argument is 1 on tablets and 0 otherwise.
				args.putInt("table_type", DeviceUtils.isTablet() ? 1 : 0);
				args.putBoolean("is_my_notification", true);
				args.putBoolean("swipe_to_refresh_enabled", true);
				NotificationsFragment notifyFragment = new NotificationsFragment();
				notifyFragment.setArguments(args);
				showFragment(menuId, notifyFragment);
	        }
			break;
		case R.id.menu_fancylists: // my friends
			showFragment(menuId, new FriendsFragment());
			break;
		case R.id.menu_stories: // top stories
		{
			args = new Bundle();
			args.putString("tab_name", "global");
			TabbedFeedFragment tabbedFeed = new TabbedFeedFragment();
			tabbedFeed.setArguments(args);
			showFragment(menuId, tabbedFeed);
			break;
		}
		case R.id.menu_picks: // picks
			showFragment(menuId, new PicksFragment());
			break;
		case R.id.menu_profile: // my profile
			showFragment(menuId, new ProfileFragment());
			break;
		case R.id.menu_categories: // fancy categories
			showFragment(menuId, new CategoryFragment());
			break;
		case R.id.menu_brands: // fancy brands
			showFragment(menuId, new BrandFragment());
			break;
		case R.id.menu_following: // following
			showFragment(menuId, new FollowingFragment());
			break;
		case R.id.menu_favorites: // favorites
			showFragment(menuId, CollectionsFragment.newInstance());
			break;
		case R.id.menu_shops: // shops
			showFragment(menuId, new ShopFragment());
			break;
		case R.id.menu_search: // find shops, brands, dudes and categories
			showFragment(menuId, new SearchFragment());
			break;
		case 2131820570: // checkout
			showFragment(menuId, CheckoutFragment.newInstance());
			break;
		case R.id.menu_shuffle: // shuffle
            args = new Bundle();
            args.putInt("feedtype", FeedRegistry.FeedType.SHUFFLE.value);
			ThingFragment sf = new ThingFragment();
			sf.setArguments(args);
			showFragment(menuId, sf);
			break;
		// Shows the same fragment class as the home feed but with "tab_name" set to "recommended",
		// and records currentScreen as the home id rather than this case's id.
		case 2131428383: // recommended
			if (!isFinishing())
			{
				currentScreen = R.id.menu_home;
				actionBar = getSupportActionBar();
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
				showFancyLogoTitle();
				actionBar.setSubtitle((CharSequence)null);
				RecommendedFragment rClass = new RecommendedFragment();
				args = new Bundle();
				args.putString("tab_name", "recommended");
				args.putBoolean("refresh", true);
				rClass.setArguments(args);
				showContentFragment(rClass);
			}
            break;
		case R.id.menu_shop_sales: // shop sales
		{
            args = new Bundle();
            args.putInt("feedtype", FeedRegistry.FeedType.SHOP_SALES.value);
			args.putString("title", getString(R.string.drawer_shop_sales));
			FeedListFragment ff = new FeedListFragment();
			ff.setArguments(args);
			showFragment(menuId, ff);
			break;
		}
		case R.id.menu_category: // a category
		{
            args = new Bundle();
            args.putInt("feedtype", FeedRegistry.FeedType.SINGLE.value);
            // A fixed thing id is passed as the single item to show.
            args.putLong("thing_id", 792860249903073265L);
			ThingFragment tf = new ThingFragment();
			tf.setArguments(args);
			showFragment(menuId, tf);
			break;
		}
		case R.id.menu_sharing2:
		{
            args = new Bundle();
            args.putInt("feedtype", FeedRegistry.FeedType.SINGLE.value);
            args.putLong("thing_id", 773136280337782604L);
			ThingFragment tf = new ThingFragment();
			tf.setArguments(args);
			showFragment(menuId, tf);
			break;
		}
		case R.id.menu_gifts:
		case R.id.menu_gifts_implicit: // gifts
			showFragment(menuId, new GiftFragment());
			break;
		case R.id.menu_gift_recommends: // gift recomends
		{
            args = new Bundle();
            args.putInt("feedtype", FeedRegistry.FeedType.GIFT_RECOMMEND.value);
			args.putString("title", getString(R.string.drawer_gift_recs));
			FeedListFragment ff = new FeedListFragment();
			ff.setArguments(args);
			showFragment(menuId, ff);
			break;
		}
		case R.id.menu_about: // about
			showFragment(menuId, new AboutFragment());
			break;
		case R.id.menu_help: // help
			showFragment(menuId, new HelpFragment());
			break;
		case R.id.menu_invite: // invite
		{
			final String sharePath = getString(R.string.share_promo_path);
			InviteHandler handler  = new InviteHandler(this);
			ActionDialogHelper helper = new ActionDialogHelper(this, handler);
			helper.showInviteDialog(sharePath);
			
			// Dialog-only items leave currentScreen and the drawer selection unchanged, because no
			// fragment replaces the content.
			updateDrawerItem = false; // we fake it
			break;
		}
		case R.id.menu_share_app: // share
		{
			updateDrawerItem = false; // we fake it
            final ShareHandler target = new ShareHandler(this);
            new ActionDialogHelper(this, target).showShareDialog();
            break;
		}
		case R.id.menu_follow: // follow us
		{
            final FollowHandler target = new FollowHandler(this);
            new ActionDialogHelper(this, target).showFollowDialog();
            updateDrawerItem = false; // we fake it
			break;
		}
		case R.id.menu_like: // like us
		{
            final LikeHandler target = new LikeHandler(this);
            new ActionDialogHelper(this, target).showLikeDialog(null);
            updateDrawerItem = false; // we fake it
			break;
		}
		case R.id.menu_settings_group: // settings
		case R.id.menu_settings: // settings
		case R.id.menu_settings_alt: // settings
			showFragment(menuId, SettingsFragment.newInstance());
			break;
		}
		// A menu id that matches no case still reaches this point, so it is selected in the drawer
		// and the drawer is closed, while the content stays as it was.
		if (updateDrawerItem && drawerFragment != null)
		{
			drawerFragment.selectItem(menuId);
		}
		
		e().g();
		
		closeDrawer();
	}

	public final void closeDrawer() {
		final DrawerLayout layout = drawerLayout;
		// Null-checked here, unlike toggleDrawer and onBackPressed, which call the layout
		// directly.
		if (layout != null) {
			layout.d(Gravity.START);
		}
	}

	private void showHomeFeed(boolean refresh)
	{
		// Once the activity is finishing, no fragment is shown and currentScreen is not changed.
		if (!isFinishing())
		{
			currentScreen = R.id.menu_home;
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			showFancyLogoTitle();
			actionBar.setSubtitle((CharSequence)null);
			
            RecommendedFragment rClass = new RecommendedFragment();
            Bundle bdl = new Bundle();
            // The "refresh" key is only written when true. The home fragment therefore sees it as
            // absent, not false, when no refresh is wanted.
            if (refresh)
                bdl.putBoolean("refresh", refresh);
            rClass.setArguments(bdl);
            showContentFragment(rClass);
		}
	}

	private void showFragment(final int menuId, final FancyFragment fragment)
	{
		if (!isFinishing())
		{
			// currentScreen is updated before the fragment is shown, so it already reflects the
			// new screen while the fragment is being shown.
			currentScreen = menuId;
			showContentFragment(fragment);

			ActionBar actionBar;
			
			// The fragment decides between the logo title and a text title built from its own
			// arguments, such as the "title" values set in showScreen.
			if (fragment.useFancyLogoTitle())
			{
				showFancyLogoTitle();
			}
			else
			{
				actionBar = getSupportActionBar();
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setTitle(fragment.getActionBarTitle(getResources(), fragment.getArguments()));
				actionBar.setSubtitle((CharSequence)null);
			}
		}
	}
	
	public static Intent createIntent(final Context context)
	{
		// Passing 0 adds no "screen" extra, so onCreate falls through to the home screen.
		return createIntent(context, 0);
	}

	public static Intent createIntent(final Context context, int screenId)
	{
		Intent intent = new Intent(context, HomeActivity.class);
		if (screenId > 0)
			intent.putExtra("screen", screenId);
		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this
		// activity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
