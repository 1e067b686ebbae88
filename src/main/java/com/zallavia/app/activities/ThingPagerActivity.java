/*
 * Shows one entry of a loaded list at a time and lets the user step to the previous or next entry
 * by a horizontal swipe or a channel key. The list comes from a CategoryLoader, and its listener
 * binds the first page once the list arrives. Two PagePanel views are stacked in one frame: the
 * current page, and a neighbour page that is bound on demand. The two are swapped when a swipe
 * finishes. The fields position and thingId track the shown entry and are reported back through
 * the result intent. Touch events pass through dispatchTouchEvent, which drives loadAdjacentPage,
 * applySwipeOffset, and then completeSwipe or cancelSwipe.
 */
package com.zallavia.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusClient;
import com.zallavia.app.R;
import com.zallavia.app.actions.CommentHelper;
import com.zallavia.app.activities.thing.PagePanel;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.core.Analytics;
import com.zallavia.app.core.CategoryLoader;
import com.zallavia.app.core.ImageCache;
import com.zallavia.app.core.model.Thing;
import com.zallavia.app.core.model.ThingList;
import app.ui.util.DeviceUtils;
import app.ui.util.AppPreferences;
import com.zallavia.app.widgets.ProgressSpinner;

import android.view.LayoutInflater;

public class ThingPagerActivity extends PlusActivity
{	
	/**
	 * Set from DeviceUtils in onCreate. On non-tablets it locks portrait, inverts the spinner and
	 * adds the comment bar.
	 */
	private boolean isTablet = false;

	/**
	 * Scale factor used to turn dp into pixels, rounded by adding 0.5. For example, at density 2.0
	 * a 60dp spinner becomes (int)(120.5) = 120 px.
	 */
	private float density;
	
	// Layout and controls
	private LayoutInflater inflater = null;
	/**
	 * Holds the loading spinner and the page views stacked on top of each other. Its width is the
	 * page width used in all swipe arithmetic.
	 */
	private FrameLayout contentFrame = null;
	/**
	 * Spinner container that stays visible until a page is bound or an error arrives.
	 */
	private View loadingView = null;
	
	/**
	 * The page on screen. After a completed swipe it becomes the page that was adjacent.
	 */
	private PagePanel currentPage = null;
	/**
	 * Stays null until the first swipe or channel key, when loadAdjacentPage creates it. It is
	 * then reused by swapping with currentPage.
	 */
	private PagePanel adjacentPage = null;
	
	// Page loading and data source
	private CategoryLoader dataSource = null;
	/**
	 * Index of the shown entry in dataSource.getThings(). A value of -1 means the list does not
	 * hold it at a known place.
	 */
	private int position = -1;
	/**
	 * Id of the shown entry. Loader callbacks compare against it to decide whether a result
	 * belongs to this page.
	 */
	private long thingId = 0;
	/**
	 * Read from the intent. When true, navigating up also starts HomeActivity with a cleared task
	 * top.
	 */
	private boolean topActivity = false;
	/**
	 * True only when the list entry at position carried thingId. Swipe detection in
	 * dispatchTouchEvent runs only while it is true.
	 */
	private boolean pageLoaded = false;
	
	// User actions
	private CommentHelper commentHelper = null; 
	
	private int userId = 0;
	/**
	 * Lower-cased "action" extra from the intent. It is cleared in onThingLoaded for "buy" or
	 * "book" when the page was not found in the list.
	 */
	private String action = null;
	
	// Comment editor
	private TextView commentEditText = null;
	/**
	 * Stays null on tablets, together with commentEditText, because the comment bar is inflated
	 * only on phones.
	 */
	private TextView commentButton = null;
	
	// Gesture handling
	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Coordinates of the last ACTION_DOWN. Every slop and offset test measures from them.
	 */
	private float downX, downY;	
	
	/**
	 * System distance a finger may move before the motion counts as a drag.
	 */
	private int touchSlop;
	/**
	 * Fling speed in pixels per second, 150dp per second scaled by density. It is compared against
	 * VelocityTracker output computed per 1000 ms.
	 */
	private int swipeThreshold;
		
	/**
	 * Any non-zero value means a drag is in progress, and dispatchTouchEvent then consumes every
	 * event itself.
	 */
	private int swipeDirection = 0; // -1 - previous, 1 - next, 0 - none
	/**
	 * True between ACTION_DOWN and the decision whether the motion is a horizontal swipe, a
	 * vertical scroll or a tap.
	 */
	private boolean swiping = false;
	/**
	 * Obtained on the first swipe and cleared at the start of each one. It is recycled in
	 * onDestroy.
	 */
	private VelocityTracker velocityTracker = null;
	
	/**
	 * Receives loader callbacks. The list callback decides whether the starting entry can be shown
	 * from the list, and the thing callback fills in the current page.
	 */
	private CategoryLoader.ThingDataListener dataListener = new CategoryLoader.ThingDataListener() {
		
		@Override
		public void onListLoaded(int count)
		{			
			// Reset on each list load, so a reloaded list that no longer matches disables swiping.
			pageLoaded = false;
			
			// Bounds check before get, because the requested index may lie beyond a shorter list.
			if ((ThingPagerActivity.this.position >= 0) && (ThingPagerActivity.this.position < count))
			{
				Thing oldThing = (Thing)dataSource.getThings().get(ThingPagerActivity.this.position);
				
				// The list may have changed since the intent was built, so the entry is used only
				// if it still has the requested id.
				if (thingId == (Long)oldThing.get("thing_id"))
				{	
					pageLoaded = true;
					
					// Update current view
					boolean lockWallpaperBtnHandled = currentPage.bind(oldThing, ThingPagerActivity.this.position, dataSource); 
					// When bind returns true, the method returns early. When it returns false,
					// loadThing below still runs for this position.
					currentPage.contentView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					
					// Preload near images
					ThingList thingList = dataSource.getThings();
					
					// Reports the position to the caller, logs the page, prefetches the next three
					// images and asks for more data near the end of the list.
					if (thingList != null && ThingPagerActivity.this.position >= 0)
					{				
						// Send position
						Intent data = new Intent();
						data.putExtra("position", ThingPagerActivity.this.position);
						setResult(RESULT_OK, data);
						
						// Log analytics
						Analytics.trackPage("/things/" + ((Thing)thingList.get(ThingPagerActivity.this.position)).getLong("thing_id"), getApplicationContext());
						
						// Restart image prefetching
						ImageCache.resetPrefetch();
						
						// Pre-cache
						for (int i = ThingPagerActivity.this.position + 1; i < Math.min(thingList.size(), ThingPagerActivity.this.position + 4); i++)
						{
							// Loop bounds: at position 10 in a list of 12, i runs from 11 to
							// min(12, 14) and stops, so only one image is prefetched.
							Thing thing = (Thing)thingList.get(i);
							ImageCache.prefetch(thing.getString("image_url"));
						}
						
						// Pages within five entries of the end trigger loadMore. In a list of 20,
						// position 15 does.
						if (ThingPagerActivity.this.position >= thingList.size() - 5)
						{
							dataSource.loadMore();
						}
					}
					
					if (lockWallpaperBtnHandled)
						return;
				}
			}
			
			if (!pageLoaded)
			{			
				// The entry is not where the caller said it was, so the thing is then requested by
				// id alone with index -1.
				ThingPagerActivity.this.position = -1;
				Analytics.trackPage("/things/" + thingId, getApplicationContext());
			}
			
			// Reached on mismatch, and also on a match whose bind returned false. In both cases
			// the loader fetches the full thing.
			dataSource.loadThing(ThingPagerActivity.this.position, thingId, true); 
		}

		@Override
		public void onLoadStarted()
		{
		}

		@Override
		public void onError(String errorMessage)
		{
			// The toast is skipped when the window lacks focus. The spinner is hidden, and the
			// page stays hidden if nothing was bound.
			if (hasWindowFocus()) Toast.makeText(ThingPagerActivity.this, errorMessage, Toast.LENGTH_LONG).show();					
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onThingLoaded(Thing thing, int position, Thing adjacent)
		{
			// The local thingId shadows the field. Results for other ids, such as a neighbour
			// requested by loadAdjacentPage, fall through untouched.
			long thingId = (Long)thing.get("thing_id");

			if (ThingPagerActivity.this.thingId == thingId)
			{
				currentPage.bind(thing, position, dataSource);
				currentPage.contentView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				
				if (!pageLoaded)
				{
					// Runs only if the page was not confirmed from the list.
					if ((action != null) && ("buy".equals(action) || "book".equals(action)))
					{
						action = null;
					}
				}
			}
		}

		@Override
		public void onItemsChanged(int fromPos, int toPos)
		{			
		}
	};
	
	// ////////////////////////////////////////////////////////////////////////////////////////
	// Lifecycle
	// ////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isTablet = DeviceUtils.isTablet();
		density = this.getResources().getDisplayMetrics().density;
        
		inflater = LayoutInflater.from(this);
		
		userId = AppPreferences.getInstance(this).getUserId();
		topActivity = this.getIntent().getBooleanExtra("topactivity", false);
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		// With density 2.0 this is (int)(300.5) = 300 px per second.
		swipeThreshold = (int)(150.0F * density + 0.5F);
		
		if (!isTablet)
		{
			// Phones stay in portrait. Tablets follow the sensor and receive
			// onConfigurationChanged.
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        
        contentFrame = new FrameLayout(this);
		contentFrame.setBackgroundColor(0xffd9dadb);
		
		// Progress controls
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(android.widget.LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		
		ProgressSpinner progress = new ProgressSpinner(this);		
		if (!isTablet)
		{
			progress.invertColor();
		}
		
		// Spinner edge of 60dp in pixels.
		int size = (int)(60.0F * density + 0.5F);		
		
		container.addView(progress, new LinearLayout.LayoutParams(size, size));		
		contentFrame.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		loadingView = container;

		currentPage = new PagePanel(this);
		
		ViewGroup root = currentPage.contentView;
		contentFrame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The page view sits above the spinner in the frame but stays hidden until a loader
		// callback binds it.
		root.setVisibility(View.GONE);

		// Create comment pane
		if (!DeviceUtils.isTablet())
		{
	        // The frame gets height 0 with weight 1, so it takes all space left above the inflated
	        // comment bar.
	        LinearLayout layout = new org.holoeverywhere.widget.LinearLayout(this);
	        layout.setOrientation(android.widget.LinearLayout.VERTICAL);

	        layout.addView(contentFrame, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	        inflater.inflate(R.layout.thing_comment_bar, layout);

	        commentEditText = (TextView)layout.findViewById(R.id.thing_commentbar_edittext);
	        commentButton = (TextView)layout.findViewById(R.id.thing_commentbar_button);
	        
	        // The bar is handed to the current page here, and moved to the incoming page in
	        // completeSwipe.
	        currentPage.attachCommentBar(commentEditText, commentButton);
	           	        
	        setContentView(layout);
	        // Keeps the keyboard closed when the activity opens with the comment field present.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		else
		{
			setContentView(contentFrame);
		}
        
		final Intent intent = getIntent();
		final String intentAction = intent.getStringExtra("action");
		
		if (intentAction != null && intentAction.length() > 0) 
			action = intentAction.toLowerCase();
				
		final Bundle extras = intent.getExtras();
		
		// The loader is built from the same extras that carry index and thing_id.
		dataSource = CategoryLoader.create(this, extras);
		
		position = -1;
		thingId = 0;
		
		if (extras != null) 
		{
			// Without an "index" extra the position stays -1. onListLoaded then skips the list
			// match and loads by id.
			position = extras.getInt("index", -1);
			thingId = extras.getLong("thing_id");
		}
		
		// The listener is attached only after position and thingId are set, since its callbacks
		// compare against both.
		dataSource.setListener(dataListener);
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the tracker obtained in dispatchTouchEvent.
		if (velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	     super.onConfigurationChanged(newConfig);
	     
	     // orientation starts as ORIENTATION_UNDEFINED, so the first call always notifies the
	     // pages.
	     int newOrientation = getResources().getConfiguration().orientation;
	     
	     if (orientation != newOrientation)
	     {
	    	 if (currentPage != null) currentPage.onOrientationChanged(newOrientation);
	    	 if (adjacentPage != null) adjacentPage.onOrientationChanged(newOrientation);	    	 
	     }
	     
	     orientation = newOrientation;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 6331 with a "navup" extra closes this screen. Other request codes go to the
		// comment helper and the base class.
		if (requestCode == 6331 && resultCode == RESULT_OK)
		{
			if (data != null)
			{
				if (data.getBooleanExtra("navup", false))
				{
					// Return to the home screen
					if (this.topActivity)
					{
						Intent intent = new Intent(this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						this.startActivity(intent);
					}
					// Use last index and not the original one
					if (dataSource.getThings() != null) 
					{
						// Overwrites the position so the caller sees the entry reached by swiping,
						// not the starting index.
						data.putExtra("position", this.position);
					}
					this.setResult(resultCode, data);	
					this.finish();
					// Zero resources disable the exit animation.
					this.overridePendingTransition(0, 0);
				}				
			}
		}
		else
		{
			// Skipped when no user action has created the helper yet.
			if (this.commentHelper != null) this.commentHelper.onActivityResult(requestCode, resultCode, data);
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////
	// Actions menu
	// ////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
	{    	
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_CHANNEL_UP:
			// Steps one page back with offset 0 and velocity 0. completeSwipe turns velocity into
			// 1, so a 720 px frame gives min(300, 720000) = 300 ms.
			if (this.loadAdjacentPage(-1))
			{
				completeSwipe(0, -1, 0);
				return true;
			}

			break;
		case KeyEvent.KEYCODE_CHANNEL_DOWN:
			if (this.loadAdjacentPage(1))
			{
				completeSwipe(0, 1, 0);
				return true;
			}

			break;
		}
    	
    	return super.onKeyUp(keyCode, keyEvent);
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {			
        // The fancy item is shown in the action bar (1, if room) only on small phones in
        // landscape. Otherwise it goes to the overflow (0).
        boolean forceShowFancy = (!isTablet && !DeviceUtils.isLargeScreen() && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);        
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.thing_button_fancy, 0, R.string.feed_button_fancy).setIcon(R.drawable.menu_icon_fancy_off), forceShowFancy ? 1 : 0);

        // String resource ids double as menu item ids, and onPrepareOptionsMenu looks items up by
        // those same ids.
        SubMenu menuShare = menu.addSubMenu(0, R.string.thing_menu_share, 0, R.string.thing_menu_share);
        // The Google share entry is added only when DeviceUtils reports it enabled.
        if (DeviceUtils.isGooglePlusEnabled())
        {
        	menuShare.addSubMenu(0, R.string.thing_menu_share_google, 0, R.string.thing_menu_share_google).setIcon(R.drawable.findfriends_google);
        }
        menuShare.addSubMenu(0, R.string.thing_menu_share_facebook, 0, R.string.thing_menu_share_facebook).setIcon(R.drawable.findfriends_facebook);
        menuShare.addSubMenu(0, R.string.thing_menu_share_twitter, 0, R.string.thing_menu_share_twitter).setIcon(R.drawable.findfriends_twitter);
        menuShare.addSubMenu(0, R.string.thing_menu_share_tumblr, 0, R.string.thing_menu_share_tumblr).setIcon(R.drawable.findfriends_tumblr);
        menuShare.addSubMenu(0, R.string.thing_menu_share_more, 0, R.string.thing_menu_share_more);
        
        menuShare.getItem().setIcon(R.drawable.action_share);
        
        MenuItemCompat.setShowAsAction(menuShare.getItem(), 1);                
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.thing_button_addtolist, 0, R.string.feed_button_add_to_list), 0);
        
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.thing_menu_buy_url, 0, R.string.thing_menu_buy_url), 0);
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.thing_menu_more_url, 0, R.string.thing_menu_more_url), 0);
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.thing_menu_show_someone, 0, R.string.thing_menu_show_someone), 0);
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.menu_item_refresh, 0, R.string.menu_item_refresh).setIcon(R.drawable.action_refresh), 1);
        
        // Hidden here. onPrepareOptionsMenu shows it when the thing belongs to the page's user.
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.comment_dialog_button_delete, 0, R.string.comment_dialog_button_delete).setVisible(false), 0);
        
        return true;
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
    	if (currentPage != null)
    	{
    		if (currentPage.thing != null && menu != null)
    		{
    			// The buy item shows if either URL exists, and the more item only if both do. With
    			// only more_info_url, the buy item is shown alone.
    			boolean hasBuyUrl = currentPage.thing.get("buy_url") != null;
    			boolean hasMoreUrl = currentPage.thing.get("more_info_url") != null;
    			
    			menu.findItem(R.string.thing_menu_buy_url).setVisible(hasBuyUrl || hasMoreUrl);
    			menu.findItem(R.string.thing_menu_more_url).setVisible(hasBuyUrl && hasMoreUrl);
    			menu.findItem(R.string.comment_dialog_button_delete).setVisible(currentPage.thing.getInt("user_id") == currentPage.userId);
    			
    			// The fancied state switches the fancy item's title and icon and renames
    			// add-to-list to edit lists.
    			boolean fancyd = currentPage.thing.getBoolean("fancyd");
    			menu.findItem(R.id.thing_button_fancy)
    				.setTitle(fancyd ? R.string.addlist_button_unfancy : R.string.feed_button_fancy)
    				.setIcon(fancyd ? R.drawable.menu_icon_fancy_on : R.drawable.menu_icon_fancy_off);
    			menu.findItem(R.id.thing_button_addtolist)
    				.setTitle(fancyd ? R.string.feed_button_editlists : R.string.feed_button_add_to_list);
    		}
    		// Returns true even before a thing is bound, leaving items as created.
    		return true;
    	}
    	else
    	{
    		return super.onPrepareOptionsMenu(menu);
    	}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The page handles its own items first. Unhandled ones go to the base class.
		if (currentPage != null && currentPage.handleOptionsItem(item))
			return true;
		
		return super.onOptionsItemSelected(item);
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////
	// Gesture handling
	// ////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	@SuppressLint("NewApi")
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean handled = false;
		
		// Two modes. During a drag every event is consumed here. Otherwise events pass to the
		// views, with ACTION_MOVE watched for a horizontal drag.
		if (swipeDirection != 0) /* swiping mode cancels all other events */
		{
			switch (ev.getActionMasked())
			{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				float velocity;
				// The argument 1000 makes getXVelocity return pixels per second, matching
				// swipeThreshold.
				velocityTracker.computeCurrentVelocity(1000);
				int offset = (int)(ev.getX() - downX);
				
				// Movement back past the start point counts as 0. With direction 1 (finger moving
				// left), an offset of +30 becomes 0.
				if (swipeDirection * offset > 0) offset = 0; 
				// The sign is flipped so positive means toward completing. With direction 1 and x
				// velocity -800, velocity is 800.
				velocity = -swipeDirection * velocityTracker.getXVelocity();
				
				// Finger flinged to side => complete swipe
				boolean swipeComplete = (velocity >= swipeThreshold); 
				
				// Finger over half way => complete swipe
				swipeComplete = swipeComplete || ((Math.abs(offset) > (contentFrame.getWidth() / 2)) && (velocity > -swipeThreshold));
				
				if (swipeComplete) 
				{
					completeSwipe((int)offset, swipeDirection, velocity);
				}
				else 
				{
					cancelSwipe(offset, swipeDirection, velocity);
				}
				
				// Ends drag mode, so the next ACTION_DOWN starts detection again.
				swipeDirection = 0;
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				offset = (int)(ev.getX() - downX);
				if (swipeDirection * offset > 0) offset = 0; // Swiping only in one direction (left-right XOR right-left)
				
				applySwipeOffset(offset);
				velocityTracker.addMovement(ev);
				
				break;
			}
			
			// No event reaches child views during the drag.
			handled = true;
		}
		else
		{
			// Swipes start only after the page was confirmed from the list, because position must
			// be valid for neighbour lookup.
			if (pageLoaded)
			{
				handled = false;
				
				switch (ev.getActionMasked())
				{
				case MotionEvent.ACTION_DOWN:
					
					swiping = true;
					downX = ev.getX();
					downY = ev.getY();
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					
					swiping = false;
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					if (swiping) try
					{
						// Vertical movement beyond slop abandons the swipe for this gesture,
						// leaving it to scrolling views.
						if (Math.abs(ev.getY() - downY) >= touchSlop)
						{
							swiping = false; // no swipe
							break;
						}
						
						if (Math.abs(ev.getX() - downX) >= touchSlop)
						{
							// Finger moving right shows the previous entry (-1), and finger moving
							// left shows the next (1).
							int swipeDirection = (ev.getX() > downX) ? -1 : 1; // swipe left/right							
							if (loadAdjacentPage(swipeDirection))
							{
								applySwipeOffset((int)(ev.getX() - downX));
								
								// Set only after the neighbour is bound, so a failed load leaves
								// normal dispatch in place.
								this.swipeDirection = swipeDirection;
								handled = true;
								
								if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
								velocityTracker.clear();
								velocityTracker.addMovement(ev);
									
								/* Cancel event in subsequent dispatch */
								MotionEvent cancelEvent = MotionEvent.obtain(ev);
								// A copy marked ACTION_CANCEL goes to the views so they drop any
								// press or scroll already started. The original move is not
								// forwarded.
								cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
								
								try
								{
									// Exceptions from child views during the cancel are swallowed.
									super.dispatchTouchEvent(cancelEvent);
								}
								catch (Throwable ee) { }
																		
								cancelEvent.recycle();				
							}
							else
							{	
								// No neighbour exists, for example at either end of the list, so
								// its leftover view is hidden.
								if (adjacentPage != null) adjacentPage.contentView.setVisibility(View.GONE);
							}
						}
					}
					catch (Throwable e)
					{
						e.printStackTrace();
						
						if (adjacentPage != null) adjacentPage.contentView.setVisibility(View.GONE);
					}
					
					break;
				}			
			}
						
			// Events not taken for a swipe reach the views as usual.
			if (!handled) handled = super.dispatchTouchEvent(ev);
		}
				
		return handled;
	}
	
	/**
	 * Exposes the plusClient field held by PlusActivity.
	 */
	public final PlusClient getPlusClient()
	{
		return plusClient;
	}
	
    public final void addThingToList(Thing thing)
    {
    	// The helper is created lazily and shared by list, share and activity-result handling. It
    	// is created even when thing is null.
    	if (this.commentHelper == null) this.commentHelper = new CommentHelper(this);
    	
    	if (thing != null)
    	{    		
    		this.commentHelper.addToList(thing);
    	}   	
    }
    
    public final void removeThingFromList(Thing thing)
    {
    	if (this.commentHelper == null) this.commentHelper = new CommentHelper(this);
    	
    	if (thing != null)
    	{    		
    		this.commentHelper.removeFromList(thing);
    	}   	
    }
    
    public final void shareThing(Thing thing)
    {
    	if (this.commentHelper == null) this.commentHelper = new CommentHelper(this);
    	
    	if (thing != null)
    	{    		
    		Intent sendIntent = new Intent(Intent.ACTION_SEND);
    		sendIntent.setType("text/plain");
    		// Plain-text share: the subject is the name, and the text is the URL with a ref
    		// parameter carrying the stored referral id.
    		sendIntent.putExtra(Intent.EXTRA_SUBJECT, thing.get("name").toString());
    		sendIntent.putExtra(Intent.EXTRA_TEXT, thing.get("url").toString() + "?ref=" + AppPreferences.getInstance(this.commentHelper.context).getReferralId());
    		this.commentHelper.share(sendIntent, thing);
    	}   	
    }
	
    @SuppressLint("NewApi")
	private void applySwipeOffset(int offset)
    {
    	// Requires adjacentPage to exist. Callers invoke it only after loadAdjacentPage succeeded.
    	ViewGroup currentView = currentPage.contentView;
		ViewGroup adjacentView = adjacentPage.contentView;
						
		// Offset 0 returns to the resting state: neighbour hidden and both views unshifted.
		if (offset == 0)
		{
			adjacentView.setVisibility(View.GONE);
			currentView.setVisibility(View.VISIBLE);
			
    	    // From API 11, translation is reset. Earlier APIs only clear the animations that the
    	    // other branch uses for positioning.
    	    if (android.os.Build.VERSION.SDK_INT >= 11)
    	    {    	    	
    	    	currentView.setTranslationX(0);
    	    	adjacentView.setTranslationX(0);
    	    }
    	    else
    	    {
    	    	currentView.clearAnimation();
    	    	adjacentView.clearAnimation();
    	    }			
		}
		else
		{    	
			int width = contentFrame.getWidth();
			
			adjacentView.setVisibility(View.VISIBLE);
			currentView.setVisibility(View.VISIBLE);

	    	currentView.clearAnimation();
	    	adjacentView.clearAnimation();
	    	
	        // A zero-length TranslateAnimation with fillAfter holds the view at the offset until
	        // the next move replaces it.
	        TranslateAnimation anim = new TranslateAnimation(offset, offset, 0.0F, 0.0F);
	        anim.setFillAfter(true);
	        anim.setDuration(0);
	        currentView.setAnimation(anim);
	        
	        // The adjacent page sits on the side the finger moves away from
	        int adjacentOffset = (offset > 0) ? offset - width : offset + width;
	        anim = new TranslateAnimation(adjacentOffset, adjacentOffset, 0.0F, 0.0F);
	        anim.setFillAfter(true);
	        anim.setDuration(0);
	        adjacentView.setAnimation(anim);
		}
    }
    
    private void completeSwipe(int offset, int swipeDirection, float velocity) 
    {    	
    	// The keyboard is closed, the draft cleared, and the comment bar handed to the incoming
    	// page before it slides in.
    	if (this.commentEditText != null)
    	{
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(this.commentEditText.getWindowToken(), 0);
    		
    		this.commentEditText.setText("");
    		this.adjacentPage.attachCommentBar(this.commentEditText, this.commentButton);
    	}
    	    	    	
    	// Prevents division by zero in the duration, as with key presses, which pass 0.
    	velocity = (velocity == 0) ? 1.0F : velocity;
    	
    	try
    	{    	
    		int width = contentFrame.getWidth();    	
	    	// Fetched before any animation. A failure here lands in the catch and falls back to
	    	// cancelSwipe.
	    	final Thing nextThing = (Thing)this.dataSource.getThings().get(position + swipeDirection);	
	    	// Travel time at the finger's speed, capped at 300 ms.
	    	final int duration = Math.min(300, (int)Math.abs(1000.0F * (swipeDirection * width - offset) / velocity));
	    	
	    	// The current page slides from its drag offset fully off screen, opposite to the
	    	// travel direction.
	    	TranslateAnimation anim = new TranslateAnimation(offset, -swipeDirection * width, 0.0F, 0.0F);
			anim.setDuration(duration);
			anim.setFillAfter(true);
			
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				// Guards against a second onAnimationEnd, so the pages are swapped and position
				// advanced once.
				private boolean done = false;
				
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					if (!done)
					{
						done = true;
						
						// The pages swap roles. The outgoing one is reset and hidden, ready to be
						// bound as the next neighbour.
						PagePanel oldPage = currentPage;
						
						currentPage = adjacentPage;
						adjacentPage = oldPage;
						
						adjacentPage.reset();
				    	ViewGroup adjacentView = (ViewGroup)adjacentPage.contentView;
						adjacentView.setVisibility(View.GONE);
						adjacentView.clearAnimation();
						
						currentPage.contentView.clearAnimation();
						
						// thingId and position change only when the animation ends, so during the
						// slide they still describe the old page.
						thingId = (Long)nextThing.get("thing_id");
						
						position += swipeDirection;
											
						// Preload near images
						ThingList thingList = dataSource.getThings();
						
						// Same bookkeeping as after a list load: result position, analytics,
						// prefetch of three images, loadMore near the end.
						if (thingList != null && position >= 0)
						{				
							// Send position
							Intent data = new Intent();
							data.putExtra("position", position);
							setResult(RESULT_OK, data);
							
							// Log analytics
							Analytics.trackPage("/things/" + ((Thing)thingList.get(position)).getLong("thing_id"), getApplicationContext());
							
							// Restart image prefetching
							ImageCache.resetPrefetch();
							
							// Pre-cache
							for (int i = position + 1; i < Math.min(thingList.size(), position + 4); i++)
							{
								Thing thing = (Thing)thingList.get(i);
								ImageCache.prefetch(thing.getString("image_url"));
							}
							
							if (position >= thingList.size() - 5)
							{
								dataSource.loadMore();
							}
						}
					}
				}
			});
			
			currentPage.contentView.startAnimation(anim);
			
			// The neighbour slides from its side to 0. With direction 1, width 720 and offset
			// -100, it moves from 620 to 0.
			anim = new TranslateAnimation(swipeDirection * width + offset, 0, 0.0F, 0.0F);
			anim.setDuration(duration);
			anim.setFillAfter(true);
	        adjacentPage.contentView.startAnimation(anim);
    	}
    	catch (Throwable e)
    	{
    		cancelSwipe(offset, swipeDirection, velocity);
    	}
    }
    
    private void cancelSwipe(int offset, int swipeDirection, float velocity) 
    {
    	int width = contentFrame.getWidth();
    	
    	// Time to return at the release speed, capped at 300 ms. Offset -200 at velocity 1000
    	// gives 200 ms.
    	final int duration = Math.min(300, (int)Math.abs(offset / ((velocity == 0) ? 1.0F : velocity) * 1000.0F));
    	
    	// The current page slides back from the drag offset to rest.
    	TranslateAnimation anim = new TranslateAnimation(offset, 0, 0.0F, 0.0F);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			private boolean done = false;
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if (!done)
				{
					done = true;				
					
					// Once settled, the neighbour is reset and hidden, and both views lose their
					// fill-after transforms.
					adjacentPage.reset();
			    	ViewGroup adjacentView = (ViewGroup)adjacentPage.contentView;
					adjacentView.setVisibility(View.GONE);
					adjacentView.clearAnimation();
					
					currentPage.contentView.clearAnimation();
				}
			}
		});
		
		currentPage.contentView.startAnimation(anim);
		
		// The neighbour slides back off screen. With direction 1, width 720 and offset -200, it
		// moves from 520 to 720.
		anim = new TranslateAnimation(swipeDirection * width + offset, swipeDirection * width, 0.0F, 0.0F);
		anim.setDuration(duration);
		anim.setFillAfter(true);
        adjacentPage.contentView.startAnimation(anim);
    }
    
    private boolean loadAdjacentPage(int swipeDirection)
    {
    	boolean b = false;
    	    			    
		try
		{
	    	// Index position plus swipeDirection. Any failure fetching or binding the neighbour is
	    	// caught and reported as false.
	    	final Thing nextThing = (Thing)this.dataSource.getThings().get(position + swipeDirection);
			
			// Created on first use and added last, so it draws above the current page in the
			// frame.
			if (adjacentPage == null)
			{
				adjacentPage = new PagePanel(this);
				contentFrame.addView(adjacentPage.contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			
			adjacentPage.contentView.setVisibility(View.VISIBLE);	
			
			// When bind returns false, the full thing is requested. onThingLoaded binds only the
			// entry whose id equals thingId.
			if (adjacentPage.bind(nextThing, position + swipeDirection, dataSource) == false)
			{
				dataSource.loadThing(position + swipeDirection, (long)nextThing.getLong("thing_id"), true); // reload this thing				
			}
			
			// True means the neighbour view is visible and bound, so the caller may start a drag
			// or complete a step.
			b = true;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		return b;
    }
}
