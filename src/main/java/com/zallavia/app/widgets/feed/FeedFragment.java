/*
 * Shows a scrolling feed as a list whose rows each hold up to six item cells, and runs loading,
 * refreshing, paging and status messages around hooks that subclasses fill in. onCreate turns the
 * merged argument bundle into flags; initComponents wires the views; then onStart or showResources
 * calls loadFeed, which resets the rows and adapter before the subclass fetches data. When items
 * arrive, buildRows packs them into Row records that FeedAdapter binds, and dispatchFeedLoadFinish
 * clears the spinners or shows an empty or error message. Scroll position is saved in onPause and
 * restored by the mSyncPosition runnable on mHandler. Settings given before the list view exists
 * are parked in the Tmp fields and applied once it does.
 */
package com.zallavia.app.widgets.feed;

import app.api.request.FancyApi;
import app.api.request.ImageLoader;
import app.ui.base.FancyFragment;
import app.feed.FeedHost;
import app.search.SearchDialog2;
import app.ui.state.ResourceController;
import app.ui.util.ActionViewReset;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.activities.multifeed.NoticePopupView;
import com.zallavia.app.widgets.ProgressSpinner;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEventListView;
import com.zallavia.app.widgets.extscroll.OnExtendedScrollListener;
import com.zallavia.app.widgets.extscroll.OnSwipeToActionListener;
import com.zallavia.app.widgets.extscroll.ScrollBouncer;
import com.zallavia.app.widgets.extscroll.ScrollTopAttachable;
import com.zallavia.app.widgets.extscroll.ToolbarScrollTopAttachable;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Subclasses supply the cell and row views, the load, refresh and paging calls, the header count
 * and the storage for the last position; the item list comes from getFeedItemList, which the host
 * side provides.
 */
public abstract class FeedFragment extends FancyFragment implements ResourceController, FeedHost {

	public static final String TAG = "FeedFragment";
	
	// parameters
	public static final String PARAM_FEED_QUERY                  = "feedparam";
	
	/**
	 * These keys are read in onCreate from getFeedArguments, so values from getDefaultArguments
	 * apply unless the fragment's own arguments override them; a flag changes only when its key is
	 * present.
	 */
	public static final String PARAM_FEED_STYLE                  = "feedstyle";
	public static final String PARAM_FEED_NEEDS_SEARCH_MENU      = "need_search_menu";
	public static final String PARAM_FEED_NEEDS_REFRESH_MENU     = "need_refresh_menu";
	public static final String PARAM_FEED_SWIPE_TO_REFRESH_ENABLED
	                                                             = "swipe_to_refresh_enabled";
	public static final String PARAM_FEED_MANUAL_LOADING         = "manual_loading";
	public static final String PARAM_FEED_BACKGROUND_COLOR       = "background_color";
	public static final String PARAM_FEED_REFRESH_AT_START       = "refresh";
	public static final String PARAM_FEED_RESTORE_POSITION_AT_START
		                                                         = "restore_position";
	public static final String PARAM_FEED_TAP_ACTION_BAR_TO_TOP  = "install_tap_actionbar_to_top";
	public static final String PARAM_FEED_ROW_TABLE_TYPE		 = "table_type"; // int
	public static final String PARAM_FEED_USER_NAME              = "user_name"; // string
	/**
	 * When both empty flags are set, the private one wins, because onCreate checks it first and
	 * only falls back to is_empty otherwise.
	 */
	public static final String PARAM_FEED_IS_EMPTY               = "is_empty";
	public static final String PARAM_FEED_IS_EMPTY_FOR_PRIVATE   = "is_empty_for_private";
	/**
	 * Read with Bundle.getInt, so if this key is missing the feed id becomes 0 rather than staying
	 * -1.
	 */
	public static final String PARAM_FEED_USER_ID                = "feedid";
	public static final String PARAM_FEED_TYPE                   = "feedtype";
	
	/**
	 * Created with the looper of the thread that constructs the fragment; position sync and
	 * row-build retries are posted here.
	 */
	public Handler mHandler = new Handler();
	public SearchDialog2 mSearchDialog = null;
	public AppPreferences mSettings;
	
	/**
	 * True while the swipe progress indicator is shown; showResources uses it to show the
	 * indicator again, and hideDialogs only acts while it is set.
	 */
	public boolean mProgressIndicatorIsBusy = false;
	
	public String mFeedUserName = null;
	/**
	 * When mEmpty is true, loadFeed shows the empty message instead of loading; refreshFeed clears
	 * it and forces a full load.
	 */
	public boolean mEmpty = false;
	public boolean mEmptyForPrivate = false;
	
	// transient variables
	public ViewGroup mRootView;	
	/**
	 * The view references below stay null until initComponents runs, which is why most methods
	 * check them before use.
	 */
	public ExtendedScrollEventListView mListView;
	public ViewGroup mTopAttachableContainer;
	public ViewGroup mNoticeContainer;
	public NoticePopupView mNoticePopup;
	
	/**
	 * Spinner in the list footer; getView shows it only when doLoadNextPage reports that a page
	 * load started, and dispatchFeedLoadFinish hides it.
	 */
	public View mLoadingFooter;
	
	public TextView mMessageMainTextView;
	public TextView mMessageSubTextView;
	
	public TextView mMessageButton;
	
	public View mSpinner;
	public FullScreenProgressDialog mSpinnerDialog;

	public ViewGroup mMessageContainer;
	public ImageView mMessageImageView;
	
	/**
	 * Handed to each cell's resetImages when a row releases its images.
	 */
	public ImageViewLoader mBitmapCache = new ImageViewLoader();
	
	/**
	 * Replaced with a fresh adapter by each dispatchFeedLoad and rebuildRows, so it is null before
	 * the first load or rebuild.
	 */
	public FeedAdapter mAdapter;
	public int mFeedId = -1;
	/**
	 * When set, each load swaps this item's action view for a spinning image until the load
	 * finishes.
	 */
	public MenuItem mRefreshMenuItem;
	/**
	 * True between onStart and onStop; onTabShown only replays cell shows while it is set.
	 */
	public boolean mFragmentStarted = false;
	public FeedEventListener mFeedListener = null;
	public interface FeedEventListener {
		public void onListScrolled();
	}
	
	// feed view
	public ArrayList<Row> mRows;
	public static final int MAX_ITEMS_PER_ROW = 6;
	
	// spinner styles
	public static final int SPINNER_STYLE_CLEAR_CONTENTS = 0;
	public static final int SPINNER_STYLE_SWIPE_INDICATOR = 1;
	public static final int SPINNER_STYLE_FULLSCREEN_DIALOG = 2;
	/**
	 * Style 3 matches no branch in showSpinner, so it shows nothing.
	 */
	public static final int SPINNER_STYLE_NONE = 3;
	
	public boolean mManualLoading = false;
	public boolean mRefreshAtStart = false;
	public boolean mRestorePositionAtStart = false;
	/**
	 * On by default, so onStart hooks the toolbar tap unless the arguments turn it off.
	 */
	public boolean mInstallTapActionBarToTop = true;
	/**
	 * createFeedView gives styles 0 and 2 a card wrapper on Lollipop and later, and style 4
	 * rounded corners.
	 */
	public int mFeedStyle = 2;
	
	/**
	 * Holds scroll settings given before mListView exists; setListComponents applies them and the
	 * setters null them once used.
	 */
	public ExtendedScrollEffector mScrollEffectorTmp = null;
	public ScrollTopAttachable mTopAttachableTmp = null;
	public ScrollBouncer.ScrollBouncerAdapter mScrollBouncerAdapterTmp = null;
	
	/**
	 * 0 means the root view keeps its own background.
	 */
	public int mBackgroundColor = 0;
	
	public boolean mSwipeToRefreshEnabled = false;
	
	public boolean mNeedRefreshMenu = false;
	public boolean mNeedSearchMenu = false;
	
	/**
	 * startManageResources clears mLoadAtStart so onStart skips its automatic load and
	 * showResources triggers it instead; mLoadStarted marks that the first load has begun.
	 */
	public boolean mLoadAtStart = true;
	public boolean mLoadStarted = false;
	
	/**
	 * A message requested while the fragment is not added is parked here as resource ids, -1
	 * meaning none; onStart shows it once and resets the fields.
	 */
	public int mMessageIconResTmp = -1;
	public int mMessageMainTextResTmp = -1;
	public int mMessageSubTextResTmp = -1;
	public int mMessageButtonResTmp = -1;
	public View.OnClickListener mMessageListenerTmp = null;
	
	/**
	 * Run when a load finishes and in onDestroyView; refreshFeed stores its listener here, and
	 * dispatchFeedLoad replaces it with an ActionViewReset when a refresh menu item exists.
	 */
	public Runnable mCallbackFinish;
	
	// ui actions
	public static interface RefreshHandler {
	}

	public FeedFragment() {
		mRows = new ArrayList<Row>();
	}

	/**
	 * Looks up views by id in rawRootView and keeps rootView as mRootView, whose pending-layout
	 * state gates buildRowsImpl. List components come first, so setMessageComponents can pad the
	 * message container against the list's top attachable.
	 */
	public ExtendedScrollEventListView initComponents(ViewGroup rootView, View rawRootView) { 	
		
		mTopAttachableContainer = (ViewGroup) rawRootView.findViewById(R.id.top_attachable_container);
		
		ExtendedScrollEventListView listView = (ExtendedScrollEventListView)rawRootView.findViewById(R.id.listview);
		ViewGroup noticeContainer = (ViewGroup)rawRootView.findViewById(R.id.notice_container);
		NoticePopupView noticePopup = (NoticePopupView)rawRootView.findViewById(R.id.notice_popup);
				
		setListComponents(rootView, listView, noticeContainer, noticePopup);
		
		ViewGroup messageContainer = (ViewGroup)rawRootView.findViewById(R.id.message_container);
		
		View spinner = rawRootView.findViewById(R.id.spinner);
		
		ImageView messageImageView = (ImageView)rawRootView.findViewById(R.id.message_icon);
		TextView mainTextView = (TextView)rawRootView.findViewById(R.id.message_main_text);
		TextView subTextView = (TextView)rawRootView.findViewById(R.id.message_sub_text);
		TextView button = (TextView)rawRootView.findViewById(R.id.empty_message_button);
		
		setMessageComponents(messageContainer, spinner, messageImageView, mainTextView, subTextView, button);
		
		// apply background color
		if ( mBackgroundColor != 0 ) {
			rawRootView.setBackgroundColor(mBackgroundColor);
		}
		
		return listView;
	}	
	
	/**
	 * Called for up to ten items after a bound row, and only while the list is idle.
	 */
	public abstract void preloadFeedImages(FancyApi.ResponseMap item);
	
	/**
	 * Skips the show callback while the tab is hidden; onTabShown replays it for cells on screen
	 * when the tab becomes visible.
	 */
	public void dispatchFeedShow(FeedView v, FancyApi.ResponseMap item) {
		if ( mTabVisible ) {
			onFeedShow(v.getBaseFeedView(), item);
		}
	}
	
	public abstract void onFeedShow(BaseFeedView v, FancyApi.ResponseMap item);
	public abstract void onFeedAction(BaseFeedView v, int action, float actionPosition, float scrollPosition, Object data);
	/**
	 * Called after rows are built and any fade-in ends, just after mIsBuildingRows is cleared.
	 */
	public void onFeedBuildFinished() {}
	
	/**
	 * While mIsBuildingRows is true, the sync runnable and dispatchFeedLoadFinish leave the list
	 * hidden so that buildRows alone decides when it appears.
	 */
	public boolean mTabVisible = true;
	public boolean mIsBuildingRows = false;
	
	/**
	 * One shared listener is attached to each cell that getView creates, and it forwards actions
	 * to onFeedAction.
	 */
	public FeedView.OnActionListener mFeedViewEventListener = new FeedView.OnActionListener() { 		
		@Override
		public void onAction(BaseFeedView wrapperView, int action, float actionPosition,
				float scrollPosition, Object data) {
			onFeedAction(wrapperView, action, actionPosition, scrollPosition, data);
		}
	};
	
	/**
	 * Pending scroll target: mSyncRow is an index into mRows without headers, mSyncTop is the
	 * pixel offset, mSyncTried counts failed passes, and mFocus is a cell index to focus or -1.
	 */
	public boolean mSyncNeeded = false;
	public int mSyncRow = 0;
	public int mSyncTop = 0;
	public int mSyncTried = 0;
	public int mFocus = -1;
	
	// scrolls the list to the pending row, retrying a few times until the row is laid out
	public Runnable mSyncPosition = new Runnable() {
		@Override
		public void run() {
			// The list position adds the header count, so with one header and row 5 the target is
			// position 6. If it is on screen, the final selection is applied and the list is
			// shown; otherwise the selection is applied again and the runnable reposts itself.
			// mSyncTried goes 1, 2, 3, 4, then 5 ends it, so there are at most five passes.
			if ( mSyncNeeded && mListView != null ) {
				int position = getHeaderViewCount() + mSyncRow;
				mListView.getFirstVisibleRow();
				mListView.getLastVisibleRow();
				
				if ( mListView.getFirstVisibleRow() <= position && mListView.getLastVisibleRow() >= position ) {
					mListView.setSelectionFromTop(position, mSyncTop);
					if ( !mIsBuildingRows ) {
						setListVisible(true);
					}
					
					// The focus request is posted on the cell so it runs after the current layout
					// pass; any error while finding the cell is only printed.
					if ( mFocus >= 0 ) {
						View rowView = mListView.getRowView(0);
						if ( rowView != null && rowView instanceof FeedRow ) {
							try {
								final View focusView = ((FeedRow)rowView).getChildAt(mFocus);
								if ( focusView != null ) {
									focusView.post(new Runnable() {
										@Override
										public void run() {
											String message = "requestFocus " + focusView;
											focusView.requestFocus();
										}
									});
								}
							} catch ( Throwable t ) {
								t.printStackTrace();
							}
						}
					}
					mSyncNeeded = false;
				} else {
					mListView.setSelectionFromTop(position, mSyncTop);
					// Removing queued copies first keeps a single pass pending.
					mHandler.removeCallbacks(FeedFragment.this.mSyncPosition);
					if ( ++mSyncTried > 4 ) {
						mSyncNeeded = false;
					} else {
						mHandler.post(FeedFragment.this.mSyncPosition);
					}
				}
			}
		}
	};
	
	/**
	 * Starts a new sync from scratch: it resets the try count and drops any pass already queued,
	 * so the latest call wins.
	 */
	public void setSyncPosition(int row, int top, int focus) {
		mSyncRow = row;
		mSyncTop = top;
		mSyncTried = 0;
		mFocus = focus;
		mSyncNeeded = true;
		mHandler.removeCallbacks(mSyncPosition);
		mHandler.post(mSyncPosition);
	}
	
	/**
	 * If rows survived from an earlier attachment, they are cleared and built again for the new
	 * activity; mSettings is fetched afterwards.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if ( mRows.size() > 0 ) {
			mRows.clear();
			buildRows();
		}
		
		mSettings = AppPreferences.getInstance(activity);
	}
	
	/**
	 * The current item index is read before super runs, and rows are then rebuilt around it, so
	 * the same item stays at the top when the row width changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		long itemIndex = getCurrentFeedIndex();		
		super.onConfigurationChanged(newConfig);		
		rebuildRows(itemIndex);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getFeedArguments();
		
		if ( args != null ) {
			if ( args.containsKey(PARAM_FEED_STYLE) ) {
				setFeedStyle(args.getInt(PARAM_FEED_STYLE), false);
			}
			if ( args.containsKey(PARAM_FEED_NEEDS_SEARCH_MENU) ) {
				mNeedSearchMenu = args.getBoolean(PARAM_FEED_NEEDS_SEARCH_MENU);
			}			
			if ( args.containsKey(PARAM_FEED_NEEDS_REFRESH_MENU) ) {
				mNeedRefreshMenu = args.getBoolean(PARAM_FEED_NEEDS_REFRESH_MENU);
			}
			
			if ( args.containsKey(PARAM_FEED_SWIPE_TO_REFRESH_ENABLED) ) {
				setSwipeToRefreshEnabled(args.getBoolean(PARAM_FEED_SWIPE_TO_REFRESH_ENABLED));
			}
			
			if ( args.containsKey(PARAM_FEED_MANUAL_LOADING) ) {
				setManualLoading(args.getBoolean(PARAM_FEED_MANUAL_LOADING));
			}
			
			if ( args.containsKey(PARAM_FEED_REFRESH_AT_START) ) {
				setRefreshAtStart(args.getBoolean(PARAM_FEED_REFRESH_AT_START));
			}
			
			if ( args.containsKey(PARAM_FEED_BACKGROUND_COLOR) ) {
				mBackgroundColor = args.getInt(PARAM_FEED_BACKGROUND_COLOR);
			}
			
			if ( args.containsKey(PARAM_FEED_RESTORE_POSITION_AT_START) ) {
				setRestorePositionAtStart(args.getBoolean(PARAM_FEED_RESTORE_POSITION_AT_START));
			}
			
			if ( args.containsKey(PARAM_FEED_TAP_ACTION_BAR_TO_TOP) ) {
				setInstallTapActionBarToTop(args.getBoolean(PARAM_FEED_TAP_ACTION_BAR_TO_TOP));
			}
			
			mFeedUserName =	args.getString(PARAM_FEED_USER_NAME);
			
			// Both setters call showEmptyMessage; setEmpty also clears any existing rows.
			if ( args.getBoolean(PARAM_FEED_IS_EMPTY_FOR_PRIVATE, false) ) {
				setEmptyForPrivate(true);
			} else {
				if ( args.getBoolean(PARAM_FEED_IS_EMPTY, false) ) {
					setEmpty(true);
				}
			}
			
			setFeedId(args);
		}
	}
	
	/**
	 * Null args leave mFeedId unchanged.
	 */
	public void setFeedId(Bundle args) {
		if ( args != null )
			mFeedId = args.getInt(PARAM_FEED_USER_ID);
	}		
	
	public void setFeedId(int feedId) {
		mFeedId = feedId;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String message = "onActivityResult " + requestCode + " " + resultCode + " " + data;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The string resource id doubles as the menu item id, and the findItem check stops a second
	 * search item from being added when the menu is built again.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		if ( mNeedSearchMenu ) {
			if ( menu.findItem(R.string.title_search) == null ) {
		        MenuItem searchItem = menu.add(0, R.string.title_search, 10, R.string.title_search);
		        searchItem.setIcon(R.drawable.ic_menu_search);
		        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
	}
	
	/**
	 * Returns false when the search menu is off, so other handlers can take the item; the dialog
	 * is created on first use and reused afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	    
	    switch (item.getItemId()) {
		case R.string.title_search:
			if ( mNeedSearchMenu ) {
				if (null == mSearchDialog) {
					mSearchDialog = new SearchDialog2((FancyActivity)getActivity());
				}
				mSearchDialog.show();
				return true;
			}
			return false;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Needs mAdapter, which exists only after a load or rebuild.
	 */
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Saved position as item index plus pixel top; updateLastFeed(0, 0) resets it to the start.
	 */
	public abstract void updateLastFeed(long feedIndex, int top);
	public abstract long getLastFeedIndex();
	public abstract int getLastFeedTop();
	
	@Override
	public void repositionTopAttachable(boolean animate) {
		if ( mListView != null ) {
			mListView.repositionTopAttachable(animate);
			
			adjustPaddingTop();
		}
	}
	
	/**
	 * A null text hides its view and a negative icon id hides the icon. The button shows if it has
	 * text or a listener, so a listener alone keeps the button's earlier text. It also makes the
	 * list visible and removes the inline spinner and dialog.
	 */
	public void showMessages(int iconResId, String mainText, String subText, String button, View.OnClickListener listener) {
		
		adjustPaddingTop();
		setListVisible(true);
		
		if ( mSpinner != null ) {
			mSpinner.setVisibility(View.GONE);
		}
		
		if ( mSpinnerDialog != null ) {
			mSpinnerDialog.dismiss();
			mSpinnerDialog = null;
		}
		
		if ( mMessageImageView != null ) {
			if ( iconResId >= 0 ) {
				mMessageImageView.setImageResource(iconResId);
				mMessageImageView.setVisibility(View.VISIBLE);
			} else {
				mMessageImageView.setVisibility(View.GONE);
			}
		}
		if ( mMessageMainTextView != null ) {
			if ( mainText != null ) {
				mMessageMainTextView.setText(mainText);
				mMessageMainTextView.setVisibility(View.VISIBLE);
			} else {
				mMessageMainTextView.setVisibility(View.GONE);
			}
		}
		
		if ( mMessageSubTextView != null ) {
			if ( subText != null ) {
				mMessageSubTextView.setText(subText);
				mMessageSubTextView.setVisibility(View.VISIBLE);
			} else {
				mMessageSubTextView.setVisibility(View.GONE);
			}
		}
		
		if ( mMessageButton != null ) {
			if ( button != null || listener != null ) {
				if ( button != null ) {
					mMessageButton.setText(button);
				}
				mMessageButton.setVisibility(View.VISIBLE);
				mMessageButton.setOnClickListener(listener);
			} else {
				mMessageButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets the container's top padding to the visible height of the list's top attachable; with 56
	 * px of toolbar showing, the message starts 56 px down instead of under the toolbar.
	 */
	public void adjustPaddingTop() {
		
		if ( mListView != null && mMessageContainer != null ) {
			int visHeight = mListView.getTopAttachableVisibleHeight();
			mMessageContainer.setPadding(mMessageContainer.getPaddingLeft(), visHeight, mMessageContainer.getPaddingRight(), mMessageContainer.getPaddingBottom());
		}
	}
	
	/**
	 * Replays onFeedShow for each cell currently on screen, using the item index that getView
	 * stored on the cell, when the tab becomes visible while the fragment is started.
	 */
	public void onTabShown(boolean visible) {
		String message = "onTabSelected " + this + " " + visible;
		
		mTabVisible = visible;
		if ( mFragmentStarted && visible ) {
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View child = mListView.getChildAt(i);
				if ( child instanceof FeedRow ) {				
					ArrayList<FeedView> v = ((FeedRow)child).getFeedViews();
					if ( v != null ) {
						for (FeedView feed : v ) {
							int itemIndex = feed.getItemIndex();
							FancyApi.ResponseMap item = getFeedItemList().get(itemIndex);							
							onFeedShow(feed.getBaseFeedView(), item);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stops every spinner, removes the spinning refresh action view and runs the finish callback
	 * before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		
		hideSpinner();
		
		if ( mRefreshMenuItem != null ) {
			View actionView = mRefreshMenuItem.getActionView();
			if ( actionView != null ) {
				actionView.clearAnimation();
				mRefreshMenuItem.setActionView(null);
			}
		}
		
		if ( mCallbackFinish != null ) {
			try {
				mCallbackFinish.run();
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
				
		super.onDestroyView();
	}
	
	/**
	 * On the first start it sets up the top attachable and loads unless loading is manual or
	 * deferred by startManageResources. On later starts it restores the images dropped in onStop
	 * and syncs back to the saved position if the list has moved away from it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		mFragmentStarted = true;
		
		if ( !mLoadStarted ) {
			mListView.scrollForTopAttachable();
			adjustPaddingTop();
			
			if ( !mManualLoading && mLoadAtStart ) {		
				loadFeed(mRefreshAtStart);
				
				if ( !mRestorePositionAtStart ) {
					// Resets the saved position so a later restart goes back to the top.
					updateLastFeed(0, 0);
				}
				mLoadStarted = true;
			}
		} else {
			if ( mAdapter != null ) {
				mAdapter.restoreImages();
			}
		
			long feedIndex = getCurrentFeedIndex();
			long lastIndex = getLastFeedIndex();
			int lastTop = getLastFeedTop();
				
			if ( lastIndex >= 0 ) {
				if ( feedIndex != lastIndex ) {
					// The saved position is an item index, so it is mapped to its row before
					// syncing.
					setSyncPosition(getRowFromFeedIndex(lastIndex), lastTop, -1);
				}
			}
		}
		
		if ( mMessageIconResTmp >= 0 || mMessageMainTextResTmp >= 0 || mMessageSubTextResTmp >= 0 
				|| mMessageButtonResTmp >= 0 || mMessageListenerTmp != null ) {
			showMessages(mMessageIconResTmp, mMessageMainTextResTmp, mMessageSubTextResTmp, mMessageButtonResTmp, mMessageListenerTmp);
			mMessageIconResTmp = -1;
			mMessageMainTextResTmp = -1;
			mMessageSubTextResTmp = -1;
			mMessageButtonResTmp = -1;
			mMessageListenerTmp = null;
		}
		
		if ( mInstallTapActionBarToTop ) {
			// tapping the toolbar scrolls the list to the top
		    FancyActivity activity = getFancyActivity();
		    
		    if ( activity != null ) {			    	
		    	ViewGroup view = activity.getToolbar();
		    	if ( view != null ) {
		    		// onActionBarClick lets a subclass take the tap; if it returns false, the list
		    		// scrolls to position 0.
		    		view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ( mListView != null && isAdded()) {
								if ( !onActionBarClick() ) {
									mListView.smoothScrollToPosition(0);
								}
							}
						}
					});
		    	}
		    }
		}
	}
	
	/**
	 * Removes the toolbar click handler that onStart set and makes the adapter release images
	 * until the next start.
	 */
	@Override
	public void onStop() {

		mFragmentStarted = false;

		if ( mInstallTapActionBarToTop ) {
			// remove click handler
		    FancyActivity activity = getFancyActivity();		    
		    if ( activity != null ) {			    	
		    	ViewGroup view = activity.getToolbar();
		    	if ( view != null ) {
		    		view.setOnClickListener(null);
		    	}
		    }
		}
						
		if ( mAdapter != null ) {
			mAdapter.resetImages();
		}
		
		super.onStop();
	}
	
	/**
	 * Saves the first visible item index and its pixel top so onStart can return to them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		updateLastFeed(getCurrentFeedIndex(), getCurrentFeedTop());
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the list laid out, so buildRowsImpl can still read a
	 * nonzero width and height while it is hidden.
	 */
	private void setListVisible(boolean visible) {
		if ( mListView != null )
			mListView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Stores the message views and starts with every message part hidden.
	 */
	private void setMessageComponents(ViewGroup msgContainer, View spinner, ImageView imageView, TextView mainText,
			TextView subText, TextView msgButton) {
		mMessageContainer = msgContainer;
		mSpinner = spinner;
		
		mMessageImageView = imageView;
		mMessageMainTextView = mainText;
		mMessageSubTextView = subText;
		mMessageButton = msgButton;
		
		hideMessages();
		
		adjustPaddingTop();
	}
	
	/**
	 * Shows or hides the notice popup by scroll direction. With a threshold of 6 px, an amount of
	 * 10 dismisses it, -10 shows it and 3 does nothing. For an event id other than -99999 that
	 * isNoticePopupVisible rejects, it is dismissed at once. The feed listener is told about every
	 * scroll.
	 */
	public OnExtendedScrollListener mScrollListener = new OnExtendedScrollListener() {
		public int scrollThreshold = DeviceUtils.dpToPx(2.0F);

		@Override
		public void onTouchMovedUp() {
		}

		@Override
		public void onTouchMovedDown() {
		}

		@Override
		public void onTopEdgeScrolled(boolean bounceEnabled) {
		}

		@Override
		public void onScrollStateChanged(int prevState, int newState) {
		}

		@Override
		public void onScroll(int amount, boolean immediate, int eventId) {

			if(eventId != -99999 && !isNoticePopupVisible(eventId)) {
				mNoticePopup.dismiss();
			}
			else {
				if(amount > scrollThreshold) {
					mNoticePopup.dismiss();
				}
				else if(amount < -scrollThreshold) {
					mNoticePopup.show();
				}
			}
			if(mFeedListener != null) {
				mFeedListener.onListScrolled();
			}
		}

		@Override
		public void onScrollStoppedAtEdge(float exceedVelocity) {
		}

	};
	
	/**
	 * Returning true lets every event id drive the popup by direction; subclasses can limit it.
	 */
	public boolean isNoticePopupVisible(int eventId) {
		return true;
	}
	
	public boolean onActionBarClick() {
		return false;
	}
	
	/**
	 * Pads the notice container down to the reported bottom edge, so the popup sits just below the
	 * toolbar or effector as it moves.
	 */
	public ToolbarScrollTopAttachable.OnBottomChangedListener mNoticePositionCallback = new ToolbarScrollTopAttachable.OnBottomChangedListener() {
		@Override
		public void onBottomChanged(int bottomPosition) {
			mNoticeContainer.setPadding(0, bottomPosition, 0, 0);
		}
	};

	/**
	 * A parked effector is applied first, and the parked attachable and bouncer only when there is
	 * no effector and the list has no attachable yet. The paging footer is a ProgressSpinner in a
	 * centered vertical LinearLayout, sized to the indeterminate_progress dimension with 16 dp
	 * above and below, and added as a non-selectable footer. An existing scroll listener is kept.
	 */
	private void setListComponents(ViewGroup rootView, ExtendedScrollEventListView listView, 
			ViewGroup noticeContainer, 
			NoticePopupView noticePopup) {
		
		mRootView = rootView;
		mListView = listView;
		mNoticeContainer = noticeContainer;
		mNoticePopup = noticePopup;

		// set grid type list
		mListView.setItemsCanFocus(true);
		mListView.setDividerHeight(0);
		
		// Passing a null effector only stores null, so the list is untouched when nothing was
		// parked.
		setScrollEffector(mScrollEffectorTmp);
		if ( mScrollEffectorTmp == null ) {
			if ( mListView.getTopAttachable() == null ) {
				setTopAttachable(mTopAttachableTmp);
				setScrollBouncerAdapter(mScrollBouncerAdapterTmp);
			}
		}
		
		if ( mSwipeToRefreshEnabled ) {
			mListView.setOnSwipeToActionListener(getActivity(), new OnSwipeToActionListener() {
				@Override
				public void onFullSwiped() {
					refreshFeed(1);
				}
			});
		}
		
		mListView.scrollForTopAttachable();
		adjustPaddingTop();
		
		FragmentActivity activity = getActivity();
		int sz = getActivity().getResources().getDimensionPixelOffset(R.dimen.indeterminate_progress);
		int padding = DeviceUtils.dpToPx(16.0F);
		View loadingFooter = new ProgressSpinner(activity, 1);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(0, 0, 0, DeviceUtils.dpToPx(16.0F));
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(sz, sz);
		params.topMargin = padding;
		linearLayout.addView(loadingFooter, params);
		mLoadingFooter = loadingFooter;		
		mLoadingFooter.setVisibility(View.GONE);		
		mListView.addFooterView(linearLayout, null, false);
		
		// hide notice popup on init
		noticePopup.setVisibility(View.GONE);
		if(mListView.getOnExtendedScrollListener() == null) {
			mListView.setOnExtendedScrollListener(mScrollListener);
		}
		
		mProgressIndicatorIsBusy = false;
	}
	
	/**
	 * Does nothing if the style is unchanged; onCreate passes false because no rows exist yet.
	 */
	public void setFeedStyle(int style, boolean needsRebuild) {
		if ( mFeedStyle == style )
			return;
		
		mFeedStyle = style;
		
		if ( needsRebuild ) {
			rebuildRows();
		}
	}
	
	/**
	 * With a list present, true installs a full-swipe listener that refreshes with spinner style
	 * 1; false only records the flag, which setListComponents reads later.
	 */
	public void setSwipeToRefreshEnabled(boolean enabled) {
		mSwipeToRefreshEnabled = enabled;

		if ( mListView != null ) {
			if ( enabled ) {			
				mListView.setOnSwipeToActionListener(getActivity(), new OnSwipeToActionListener() {
					@Override
					public void onFullSwiped() {
						refreshFeed(1);
					}
				});
			}
		}
	}
	
	// manual loading means the fragment will not load any feed automatically - you just gotta use refreshFeed
	public void setManualLoading(boolean manual) {
		mManualLoading = manual;
	}
	
	// refresh at start passes the refresh flag to doLoadFeed when the feed is loaded at start
	public void setRefreshAtStart(boolean refresh) {
		mRefreshAtStart = refresh;
	}
	
	public void setRestorePositionAtStart(boolean restore) {
		mRestorePositionAtStart = restore;
	}
	
	public void setInstallTapActionBarToTop(boolean value) {
		mInstallTapActionBarToTop = value;
	}
	
	/**
	 * Parks the effector while there is no list, or stores null when given null. Otherwise it
	 * binds the effector to the list, adds the notice callbacks only when a notice container
	 * exists, updates it, and then realigns the list and the message padding.
	 */
	public void setScrollEffector(ExtendedScrollEffector effector) {
		if ( mListView == null || effector == null ) {
			mScrollEffectorTmp = effector;
			return;
		}
		
		effector.setScrollable(mListView);
		if(mNoticeContainer != null) {
			effector.addBottomChangedListener(mNoticePositionCallback);
			effector.setOnExtendedScrollListener(mScrollListener);
		}
		
		effector.update();			
		
		mListView.scrollForTopAttachable();
		adjustPaddingTop();
		
		mScrollEffectorTmp = null;
	}
	
	/**
	 * The notice callback is added only when the toolbar's view lives outside this fragment's own
	 * top container.
	 */
	public void setTopAttachable(ScrollTopAttachable attachable) {
		if ( mListView == null ) {
			mTopAttachableTmp = attachable;
			return;
		}
		
		if ( attachable instanceof ToolbarScrollTopAttachable ) {
			ViewParent attachableParent = ((ToolbarScrollTopAttachable)attachable).getAttachableView().getParent(); 
			if ( attachableParent != mTopAttachableContainer && mNoticeContainer != null ) {
				((ToolbarScrollTopAttachable)attachable).addBottomChangedListener(mNoticePositionCallback);
			}
		}
		
		mListView.setTopAttachable(attachable);
		mListView.scrollForTopAttachable();
		adjustPaddingTop();
		
		mTopAttachableTmp = null;
	}
	
	/**
	 * Null clears anything parked and leaves the list as it is.
	 */
	public void setScrollBouncerAdapter(ScrollBouncer.ScrollBouncerAdapter adapter) {
		if ( adapter == null ) {
			mScrollBouncerAdapterTmp = null;
			return;
		}
		
		if ( mListView == null ) {
			mScrollBouncerAdapterTmp = adapter;
			return;
		}
		
		mListView.setScrollBouncerAdapter(adapter);
		mListView.scrollForTopAttachable();
		adjustPaddingTop();
		
		mScrollBouncerAdapterTmp = null;
	}
	
	/**
	 * autoHeight is true for rows whose Row.height is 0.
	 */
	public abstract FeedRow createFeedRow(boolean autoHeight);
	
	private FeedView createFeedView(int viewType) {
		// styles 2 and 0 are wrapped in a card view on Lollipop and later
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			if ( mFeedStyle == 2 || mFeedStyle == 0 ) {
				BaseFeedView v = getFeedView(viewType);
	            FeedCardWrapperView wv = new FeedCardWrapperView(getActivity(), v);
				return wv;
			}
		}
		
		// Style 4 cells get a corner radius of 15 instead of a card wrapper.
		if ( mFeedStyle == 4 ) {
			BaseFeedView v = getFeedView(viewType);
			v.setRoundedCorner(15);
			return v;
		}
		
		return getFeedView(viewType);
	}
								   
	/**
	 * False until onAttach has loaded the preferences.
	 */
	public boolean isLoggedIn() {
		if ( mSettings != null ) {
			return mSettings.isLoggedIn();
		}
		return false;
	}
	
	@Override
	public int getMyUserId() {		
		return mSettings == null ? 0 : mSettings.getUserId();
	}
	
	@Override
	public int getFeedStyle() {
		return mFeedStyle;
	}	
	
	/**
	 * These defaults give every item view type 0 and never full width; getViewTypeCount and
	 * fillLastRow read them.
	 */
	@Override
	public int getFeedViewTypeCount() {
		return 1;
	}
	
	@Override
	public boolean isFeedViewTypeFullWidth(int viewType) {
		return false;
	}
	
	@Override
	public int getFeedViewType(int itemIndex) {
		return 0;
	}
	
	/**
	 * Finds the last row whose start is at or before the index. With row starts 0, 3 and 5, index
	 * 4 fails the check at row 1 (4 < 3 is false) and stops at row 2 (4 < 5), so it returns 1. An
	 * index past every start gives the last row, and with no rows it returns -1.
	 */
	public int getRowFromFeedIndex(long feedIndex) {
		for ( int i=1; i<mRows.size(); i++ ) {
			if ( feedIndex < mRows.get(i).start ) {
				return i-1;
			}
		}
		return mRows.size()-1;
	}
	
	public int getFeedId() {
		return mFeedId;
	}
	
	/**
	 * Returns the start item of the first visible row, clamped to the last row when the row is
	 * past the end, and 0 when there is no list or no visible row.
	 */
	public long getCurrentFeedIndex() {
		if ( mListView == null )
			return 0;
		
		int rowIndex = getFirstVisibleItemRow();		
		int itemIndex = 0;
		
		if ( rowIndex >= 0 ) {
			if ( rowIndex < mRows.size() ) {
				itemIndex = mRows.get(rowIndex).start;
			} else if ( mRows.size() > 0 ) {
				itemIndex = mRows.get(mRows.size()-1).start;
			}
		}
		return itemIndex;
	}
	
	/**
	 * Never reads a header: the row index is at least the header count.
	 */
	public int getCurrentFeedTop() {
		if ( mListView == null )
			return 0;
		
		int rowIndex = Math.max(getHeaderViewCount(), mListView.getFirstVisibleRow());
				
		return mListView.getRowTop(rowIndex);
	}
	
	public int getFirstVisibleItemRow() {
		return mListView.getFirstVisibleRow();
	}
	
	@Override
	public ListView getListView() {
		return mListView;
	}
	
	/**
	 * handler is the PARAM_FEED_QUERY string, or empty when the argument is absent.
	 */
	public abstract void doLoadFeed(int feedId, String handler, boolean refresh);
	
	public abstract void doRefreshFeed();
	
	// return true if more data loading has been started, else false
	public abstract boolean doLoadNextPage();
	
	/**
	 * A private feed gets its own message; otherwise nothing is shown until preferences exist, and
	 * the subclass is told whether the feed belongs to the logged-in user.
	 */
	public void showEmptyMessage() {
		if ( mEmptyForPrivate ) {
			showMessages(R.drawable.mail_envelope, R.string.message_feed_private);
		} else {
			if ( mSettings == null )
				return;

			boolean isMe = getFeedId() == mSettings.getUserId();
			showEmptyMessage(isMe, mFeedUserName);
		}
	}
	
	public abstract void showEmptyMessage(boolean isUserFeed, String userName);
		
	// main loading routine
	public final void loadFeed() {
		loadFeed(false);
	}
	
	/**
	 * The query handler comes from getArguments only, so getDefaultArguments cannot supply it.
	 */
	public final void loadFeed(boolean refresh) {
		String feedHandler = "";
		Bundle args = getArguments();
		if ( args != null ) {
			String queryHandler = args.getString(PARAM_FEED_QUERY);
			if (null != queryHandler) {
				feedHandler = queryHandler;
			}
		}
		loadFeed(mFeedId, feedHandler, refresh);
	}
	
	/**
	 * An empty feed only shows its message. Otherwise dispatchFeedLoad resets the list and UI
	 * before doLoadFeed starts fetching, so old rows are gone before new data can arrive.
	 */
	public final void loadFeed(int feedId, String feedHandler, boolean refresh) {
		
		boolean isEmpty = mEmpty;
		mFeedId = feedId;
		
		if ( !isEmpty ) {
			mLoadStarted = true;
			dispatchFeedLoad(feedId, feedHandler, refresh);
			doLoadFeed(feedId, feedHandler, refresh);
		} else {

			showEmptyMessage();
		}
	}
	
	public abstract void onFeedLoad(int feedId, String feedHandler, boolean refresh);
	public abstract void onFeedLoadFinish();
	public abstract void onFeedRebuildRows();
	public abstract void onFeedRefresh(int spinnerStyle);
	
	/**
	 * Hides the list, drops all rows and installs a fresh adapter, which shows one placeholder
	 * row. If a refresh menu item exists, it gets a spinning image, and mCallbackFinish is set to
	 * undo it. Messages are hidden and the subclass is told last.
	 */
	private void dispatchFeedLoad(int feedId, String feedHandler, boolean refresh) {
				
		setListVisible(false);
		
		mRows.clear();
		
		mAdapter = new FeedAdapter();
		mListView.setAdapter(mAdapter);
		
		if (mRefreshMenuItem != null) {
			FragmentActivity activity = getActivity();
			
			// remove current action view
			MenuItem menu = mRefreshMenuItem; 
    	    View actionView = menu.getActionView();
    	    if ( actionView != null ) {
    	    	actionView.clearAnimation();
    	    	menu.setActionView(null);
    	    }
    	    
            // The rotation repeats forever; the SizeWatcher is first run 100 ms later on a new
            // Handler.
            Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.clockwise_refresh);
            rotation.setRepeatCount(Animation.INFINITE);
            
    		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		ImageView imageview = (ImageView) inflater.inflate(R.layout.something_prog, null);
    		imageview.startAnimation(rotation);
    		
    		Handler handler = new Handler();
            ViewUtils.SizeWatcher success = new ViewUtils.SizeWatcher(handler, imageview, rotation);
            handler.postDelayed(success, 100);
            
            menu.setActionView(imageview);
            
            mCallbackFinish = new ActionViewReset(success, menu);
		}
		
		hideMessages();
		
		onFeedLoad(feedId, feedHandler, refresh);
	}
	
	/**
	 * The subclass calls this when a load ends, with a null error on success. With no items, a
	 * null error shows the empty message and a non-null one shows the error text. With items, the
	 * error shows only as a toast, and only if the window has focus. The footer, the refresh icon
	 * and the finish callback are dealt with before onFeedLoadFinish.
	 */
	public void dispatchFeedLoadFinish(String error) {		
		
		hideSpinner();
				
		ArrayList<?> items = getFeedItemList();		
		if ( items == null || items.size() <= 0 ) {
			if ( error == null ) {			
				showEmptyMessage();			
			} else {
				showMessages(-1, error);
			}
		} else {
			if ( !mIsBuildingRows ) {
				setListVisible(true);
			}
			hideMessages();		
			if ( error != null && getActivity().hasWindowFocus() ) {
				Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
			}
		}
		
		mLoadingFooter.setVisibility(View.GONE);
		
		if (mRefreshMenuItem != null) {
			MenuItem menuItem = mRefreshMenuItem; 
    	    View actionView = menuItem.getActionView();
    	    if ( actionView != null ) {
    	    	actionView.clearAnimation();
    	    	menuItem.setActionView(null);
    	    }
		}
		
		if ( mCallbackFinish != null ) {
			try {
				mCallbackFinish.run();
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
		
		onFeedLoadFinish();
	}
		
	/**
	 * Marks the feed empty as well, so loadFeed will show the private message instead of loading.
	 */
	public void setEmptyForPrivate(boolean state) {
		mEmptyForPrivate = state;
		
		mEmpty = true;
		showEmptyMessage();
	}
	
	/**
	 * Clears rows first, so any existing list shows only the placeholder with the message.
	 */
	public void setEmpty(boolean empty) {
		clear();

		mEmptyForPrivate = false;		
		mEmpty = empty;
		
		showEmptyMessage();
	}
	
	/**
	 * Offsets every conversion between a row index and a list position.
	 */
	public abstract int getHeaderViewCount();
	
	public int getRowCount() {
		return mRows.size();
	}
	
	public void clearRows(boolean notify) {
		mRows.clear();
		if ( notify && mAdapter != null )
			mAdapter.notifyDataSetChanged();
	}
	
	public void clear() {		
		clearRows(true);
	}
	
	public void setFeedEventListener(FeedEventListener listener) {
		mFeedListener = listener;
	}
	
	public void setFeedUserName(String userName) {
		mFeedUserName = userName;
	}
		
	/**
	 * Visits the cells of rows on screen in order and stops as soon as the enumerator returns
	 * false; it does nothing when detached or before the list exists.
	 */
	public void enumerateVisibleFeeds(FeedEnumerator enumerator) {
		
		if ( !isAdded() || mListView == null )
			return;
				
		for ( int i=0; i<mListView.getChildCount(); i++ ) {
			View child = mListView.getChildAt(i);
			if ( child != null && child instanceof FeedRow ) {				
				ArrayList<FeedView> v = ((FeedRow)child).getFeedViews();
				if ( v != null ) {
					for (int j=0; j<v.size(); j++ ) {
						if ( !enumerator.nextFeed(v.get(j).getBaseFeedView()) )						
							return;
					}
				}
			}
		}
	}

	/**
	 * Layout of one list row: start is the index of its first item, count is its number of cells,
	 * height 0 asks for an auto-height row, and weights and visibles hold per-cell width weight
	 * and whether a cell shows an item.
	 */
	public static class Row {
		public int viewType;
		public int count;
		public int start;
		public int height;
		public float[] weights;
		public boolean[] visibles;
		
		public Row(int vt, int s, int cnt, int h, float[] we, boolean[] vi) {
			viewType = vt;
			count = cnt;
			start = s;
			height = h;
			weights = we;
			visibles = vi;
		}
	}
	
	/**
	 * Maps each list position to one Row; with no rows it reports a single placeholder row so the
	 * list is never without content.
	 */
	public class FeedAdapter extends BaseAdapter {
		
		public boolean resetImage = false;
		
		@Override
		public int getViewTypeCount() {
			// The view type encodes both cell type and cell count, as viewType * 6 + count; with
			// one cell type that gives types 1 to 6 plus 0 for the placeholder, 7 in all. A
			// recycled row therefore already has the right number and kind of cells.
			return getFeedViewTypeCount() * MAX_ITEMS_PER_ROW + 1;
		}
		
		@Override
		public int getItemViewType(int position) {			
			if ( mRows == null || mRows.size() == 0 ) {
				return 0;
			}

			// combines the feed view type and the number of columns
			return 
				mRows.get(position).viewType * MAX_ITEMS_PER_ROW +
				mRows.get(position).count;
		}
		
		/**
		 * Returns 1 rather than 0 when there are no rows, for the placeholder row.
		 */
		@Override
		public int getCount() {
			if ( mRows == null || mRows.size() == 0 ) {
				return 1;
			}
			
			return mRows.size();
		}
		
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
		@Override
		public boolean isEmpty() {
			return getCount() == 0 && getHeaderViewCount() == 0;
		}
        
        @Override
        public View getView(int position, View reuse, ViewGroup parent) {

		    FeedRow row = null;
	        ArrayList<FeedView> views = null;        
	        
			// After detach the recycled view, possibly null, is handed back unchanged.
			if ( !isAdded() ) {
				return reuse;
			}
        
        	if ( mRows == null || mRows.size() == 0 ) {
        		if ( reuse == null ) {
        			row = createFeedRow(false);
        		} else {
        			row = (FeedRow)reuse;
				}
				
        		// The placeholder uses a 150 dp image height and position code 3, the code for a
        		// single row.
        		row.setRowImageHeight(DeviceUtils.dpToPx(150.0F));
        		row.setRowPosition(3, mFeedStyle);
				return row;
			}
	        
	        Row r = mRows.get(position);
	        int viewType = r.viewType;
	        
        	// Cells are created only for a new row; a recycled row is trusted to match because its
        	// view type encodes the cell count.
        	if ( reuse == null ) {
        		row = createFeedRow(r.height == 0);
				
				row.setWeights(r.weights);
				
				for ( int i=0; i<r.count; i++) {
					FeedView feedView = createFeedView(viewType);
					row.addFeedView(feedView);
					feedView.setOnActionListener(mFeedViewEventListener);
				}
			} else {
				if ( reuse instanceof FeedRow ) {
					row = (FeedRow)reuse;
				} else {
					return reuse;
				}
			}
        	
        	views = row.getFeedViews();        		
        	
	        // While images are released, a row only drops its cell images and skips binding,
	        // preloading and paging.
	        if ( resetImage ) {
	        	for ( int i=0; i<r.count; i++) {
	        		views.get(i).resetImages(mBitmapCache);
				}

	        	return row;
	        }
	        
	        row.setWeights(r.weights);
	        row.setRowImageHeight(r.height);
	        
			// row position
	        int count = getCount();
	        if ( count <= 1 ) {
	        	row.setRowPosition(3, mFeedStyle);
			} else if ( position == 0 ) {
				row.setRowPosition(0, mFeedStyle);
			} else if ( position == count-1  ) {
				row.setRowPosition(2, mFeedStyle);
			} else {
				row.setRowPosition(1, mFeedStyle);
			}
	        
	        final ArrayList<?> itemList = getFeedItemList();
	        
			for ( int i=0; i<r.count; i++) {
				FeedView feedView = views.get(i);
				
				// Hidden cells stay INVISIBLE so they keep their share of the row width, and their
				// images are released.
				if ( !r.visibles[i] ) {
					feedView.setVisibility(View.INVISIBLE);
					feedView.resetImages(mBitmapCache);
					continue;
				}
				
				feedView.setVisibility(View.VISIBLE);
				
				final int itemIndex = r.start + i;
				// Stops binding if the item list is shorter than the row.
				if ( itemIndex >= itemList.size() ) {
					break;
				}				
				
				FancyApi.ResponseMap item = (FancyApi.ResponseMap)itemList.get(itemIndex);

				feedView.setItemIndex(itemIndex);		
				dispatchFeedShow(feedView, item);				
			}
		
			// preemptive cancel
			LinkedBlockingQueue<?>[] queues = ImageLoader.queues;
			if ( queues != null ) {
				queues[queues.length-1].clear();
			}
			
			// Preloads only while the list is idle, for the ten items after the row; a row
			// starting at 12 with count 3 in a list of 30 preloads items 15 to 24.
			if ( mListView.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
			
				for ( int i=r.start+r.count; i<Math.min(r.start+r.count+10, itemList.size()); i++ ) {
					FancyApi.ResponseMap item = (FancyApi.ResponseMap) itemList.get(i);
					preloadFeedImages(item);
				}
			}
					
			// Paging starts within the last six rows; with 20 rows, positions 15 to 19 call
			// doLoadNextPage, and the footer spinner shows only if a page load actually started.
			if ( position > mRows.size() - MAX_ITEMS_PER_ROW ) {
				if ( doLoadNextPage() ) {
					mLoadingFooter.setVisibility(View.VISIBLE);
				}
			}

			return row;
		}

		/**
		 * The flag makes visible rows rebind in release mode; the second call does nothing until
		 * restoreImages clears it. A garbage collection is then requested.
		 */
		public void resetImages() {
			
			if ( resetImage )
				return;
			
			resetImage = true;
			notifyDataSetChanged();
			System.gc();
        }
		
		/**
		 * Clears release mode and rebinds, so rows load their images again.
		 */
		public void restoreImages() {
			
			if ( !resetImage )
				return;
			
			resetImage = false;
			notifyDataSetChanged();
		}
	}

	/**
	 * Fragment arguments override the defaults key by key; copying into a new Bundle leaves the
	 * defaults bundle as it was.
	 */
	private Bundle getFeedArguments() {
		Bundle defaultArgs = getDefaultArguments();
		Bundle args = getArguments();
		if ( defaultArgs == null || defaultArgs.size() == 0 ) {
			return args;
		} else {
			if ( args == null ) {
				return defaultArgs;
			} else {
				Bundle newArgs = new Bundle(defaultArgs);
				newArgs.putAll(args);
				return newArgs;
			}
		}
	}
	
	public Bundle getDefaultArguments() {
		return null;
	}
	
	public void buildRows() {
		buildRows(null);
	}
	
	/**
	 * A callback turns on the hide and fade-in animation; with no callback, rows appear at once.
	 */
	public void buildRows(Runnable callback) {
		buildRows(callback, callback != null);
	}
	
	// return false if the list is not ready to build rows yet
	private boolean buildRowsImpl() {

		if ( getActivity() == null || !isAdded() )
			return false;
		
		FancyApi.ResultList resultList = getFeedItemList();
		if ( resultList == null )
			return false;
		
		int width = mListView.getWidth();
		int height = mListView.getHeight();
		if ( width == 0 || height == 0 || mRootView.isLayoutRequested() ) {
			return false;
		}
		
		// append temporary rows
		int pos = fillLastRow(resultList);
                        
        ColumnGenerator gen = ColumnGenerator.newInstance(this);
        
        while ( pos < resultList.size() ) {
        	Row r = gen.nextRow(pos);
        	if ( r.count == 0 ) {
        		continue;
        	}
        	
        	mRows.add(r);
        	pos += r.count;
        }
        
		return true;
	}
		
	/**
	 * While building, mIsBuildingRows keeps other code from revealing the list. On success the
	 * adapter is notified and the callback runs. Then, one handler turn later, the list is shown
	 * with or without a 250 ms fade, and runAtFinish clears the flag. When not ready, it retries
	 * after 100 ms. An exception triggers a full refreshFeed.
	 */
	public void buildRows(final Runnable callback, final boolean animate) {
		
		if ( !isAdded() )
			return;
				
		mIsBuildingRows = true;
		
		try {
			
			if ( animate ) {
				setListVisible(false);
			}

			if ( buildRowsImpl() ) {
				
				mListView.repositionTopAttachable(false);
				adjustPaddingTop();
				
				mAdapter.notifyDataSetChanged();
				
				if ( callback != null ) {
					callback.run();
				}
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
					
						final Runnable runAtFinish = new Runnable() { 
							@Override
							public void run() {
								mIsBuildingRows = false;
								onFeedBuildFinished();
							}
						};
						
						try {					
						
							if ( animate ) {
								AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);						
								anim.setDuration(250);
									
								anim.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {}							
									@Override
									public void onAnimationRepeat(Animation animation) {}							
									@Override
									public void onAnimationEnd(Animation animation) {
										runAtFinish.run();
									}
								});
								
								mListView.setVisibility(View.VISIBLE);
								mListView.startAnimation(anim);
							} else {
								setListVisible(true);
								runAtFinish.run();
							}
							
							mListView.scrollForTopAttachable();
						} catch (Throwable t) {
							t.printStackTrace();
							mIsBuildingRows = false;
						}
					}
				});				
			} else {
				// retry
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The retry goes through buildRows(callback), which again derives the
						// animate flag from whether a callback is present.
						buildRows(callback);
					}
				}, 100);
			}
		} catch ( Throwable t ) {
			t.printStackTrace();
			refreshFeed();
			mIsBuildingRows = false;
		}
	}
	
	/**
	 * Puts new items into the hidden cells of the current last row before any new row is made, but
	 * only when the row's view type equals the type of its first item. For a row at start 10 with
	 * count 3 and visibles true, true, false, with more items available, two real cells are
	 * counted, the third is marked visible with weight 1, and it returns 13 + 1 = 14.
	 */
	private int fillLastRow(FancyApi.ResultList resultList) {
		
		int resumePos = 0;
		int localResumePos = 0;
		
		// fill the hidden cells of the last row
        final int rowCount = mRows.size();
        if ( rowCount > 0 ) {

            Row lastRow = mRows.get(rowCount-1);
            resumePos = lastRow.start + lastRow.count;
            int numFilled = 0;
            int lastViewType = lastRow.count > 0 ? getFeedViewType(lastRow.start) : -1;
            
            for ( int i = 0; i < lastRow.visibles.length; i++ ) {
                boolean realItem = lastRow.visibles[i];
                if ( !realItem ) {
                    while ( (localResumePos + resumePos) < resultList.size() ) {
                        if ( numFilled >= lastRow.count ) break;
                        if ( lastRow.viewType != lastViewType ) break;
                        lastRow.weights[numFilled++] = 1.0f;
                        lastRow.visibles[i++] = true;
                        localResumePos++;
                    }
                    
                    break;
                }
                ++numFilled;
            }
        }
        
        return resumePos + localResumePos;
	}

	public void rebuildRows() {
		rebuildRows(getCurrentFeedIndex());
	}
	
	/**
	 * A negative index is ignored, and nothing happens before the views exist.
	 */
	public void rebuildRows(long itemIndex) {
		rebuildRows(itemIndex, 0);
	}
		
	public void rebuildRows(final long itemIndex, final int top) {
		if ( itemIndex < 0 )
			return;
		
		if ( mRows == null || mRootView == null )
			return;
		
		mRows.clear();
		
		mAdapter = new FeedAdapter();
		mListView.setAdapter(mAdapter);
		
		// Requesting layout makes buildRowsImpl wait for a fresh pass, so rows are sized to the
		// new width.
		mRootView.requestLayout();
		
		// After the rows exist, the subclass is told and the list syncs to the row holding the
		// remembered item, at the given pixel top.
		buildRows(new Runnable() {
			@Override
			public void run() {
				
				onFeedRebuildRows();
				int row = getRowFromFeedIndex(itemIndex);
				setSyncPosition(row, top, -1);
			}
		});
		
	}
	
	/**
	 * Drops bitmaps while the feed is hidden; showResources restores them.
	 */
	@Override
	public void hideResources() {
		if ( mAdapter != null ) {
			mAdapter.resetImages();
		}
	}
	
	/**
	 * Realigns the top attachable, animating it when scrollForTopAttachable returns false. It
	 * starts the first load here unless loading is manual, which covers the deferral set by
	 * startManageResources. Before the list exists, it only sets mLoadAtStart so that onStart
	 * loads instead.
	 */
	@Override
	public void showResources() {
		
		if ( mListView != null ) {
			if ( !mListView.scrollForTopAttachable() ) {
				mListView.repositionTopAttachable(true);
			}
			
			adjustPaddingTop();
			
			if ( !mLoadStarted ) {
				
				if ( !mRestorePositionAtStart )
					updateLastFeed(0, 0);
			
				if ( !mManualLoading ) {		
					loadFeed(mRefreshAtStart);
					
					if ( !mRestorePositionAtStart ) {
						updateLastFeed(0, 0);
					}
					mLoadStarted = true;
				}
			} else {
				if ( mAdapter != null ) {
					mAdapter.restoreImages();
				}
			}
			
			// A swipe indicator that was busy when hidden is shown again if the action bar is
			// visible.
			if ( mProgressIndicatorIsBusy ) {
				if ( getSupportActionBar() != null && getSupportActionBar().isShowing() ) {
					mListView.showSwipeProgressIndicator(getMessageForSwipeToRefresh());
				}
			}
		} else {
			mLoadAtStart = true;
		}
	}	
	
	/**
	 * The shorter forms use spinner style 0, which clears the list and shows the inline spinner.
	 */
	public final void refreshFeed() {
		refreshFeed(null, 0);
	}
	
	public final void refreshFeed(int spinnerStyle) {
		refreshFeed(null, spinnerStyle);
	}
	
	public final void refreshFeed(Runnable refreshListener) {
		refreshFeed(refreshListener, 0);
	}
	
	/**
	 * The listener becomes the finish callback. An empty feed clears its empty flag and reloads
	 * from scratch with refresh true, while a loaded feed goes through doRefreshFeed.
	 */
	public final void refreshFeed(Runnable refreshListener, int spinnerStyle) {
		mCallbackFinish = refreshListener;
		dispatchFeedRefresh(spinnerStyle);
		if ( mEmpty ) {
			mEmpty = false;
			loadFeed(true);
		} else {
			doRefreshFeed();
		}
	}
	
	/**
	 * The spinner is shown before the subclass hook runs.
	 */
	private void dispatchFeedRefresh(int spinnerStyle) {
		showSpinner(spinnerStyle);
        onFeedRefresh(spinnerStyle);
	}
	
	public interface FeedEnumerator {
		public boolean nextFeed(BaseFeedView view);
	}
		
	// spinnerStyle:
	//	0: clear contents and show the spinner
	//	1: swipe to action indicator
	//	2: full screen dialog
	@Override
	public void showSpinner(int spinnerStyle) {
		
		// Style 1 shows nothing unless the support action bar exists and is showing; style 2
		// reuses an open dialog, and style 3 shows nothing.
		if ( spinnerStyle == SPINNER_STYLE_CLEAR_CONTENTS ) {
		
			adjustPaddingTop();		
			hideMessages();
			
			if ( mSpinner != null )
				mSpinner.setVisibility(View.VISIBLE);
			
			setListVisible(false);		
			mLoadingFooter.setVisibility(View.GONE);
			
		} else if ( spinnerStyle == SPINNER_STYLE_SWIPE_INDICATOR ) {
			if ( getSupportActionBar() == null || !getSupportActionBar().isShowing() )
				return;

			mListView.showSwipeProgressIndicator(getMessageForSwipeToRefresh());
			
			mProgressIndicatorIsBusy = true;
			
		} else if ( spinnerStyle == SPINNER_STYLE_FULLSCREEN_DIALOG ) {
			if ( mSpinnerDialog == null ) {
				mSpinnerDialog = FullScreenProgressDialog.show(getActivity());
			}
		}
	}
	
	/**
	 * Overridable text for the swipe indicator.
	 */
	public String getMessageForSwipeToRefresh() {
		return getString(R.string.message_feed_updating);
	}
	
	/**
	 * Clears all three kinds of indicator; it calls mListView directly, so it needs the list to
	 * exist.
	 */
	@Override
	public void hideSpinner() {
		
		mProgressIndicatorIsBusy = false;
		
		mListView.hideSwipeProgressIndicator();
		
		if ( mSpinner != null ) {		
			mSpinner.setVisibility(View.GONE);
		}
		if ( mSpinnerDialog != null ) {
			mSpinnerDialog.dismiss();
			mSpinnerDialog = null;
		}
	}
	
	@Override
	public void scrollToTop() {
		if ( mListView != null ) {
			mListView.smoothScrollToPosition(0);
			mListView.repositionTopAttachable(false);
		}
	}

	/**
	 * Blank or null messages are ignored.
	 */
	@Override
	public void showToast(String message) {
		if ( message == null || message.trim().length() == 0 )
			return;
		
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only asks the list to hide dialogs while the swipe indicator is busy.
	 */
	@Override
	public void hideDialogs() {
		if ( mListView != null && mProgressIndicatorIsBusy )
			mListView.hideDialogs();
	}
	
	/**
	 * Hides each message part but leaves the container and spinner visibility untouched.
	 */
	public void hideMessages() {
		if ( mMessageImageView != null ) {
			mMessageImageView.setVisibility(View.GONE);	
		}
		
		if ( mMessageMainTextView != null ) {
			mMessageMainTextView.setVisibility(View.GONE);
		}
		
		if ( mMessageSubTextView != null ) {
			mMessageSubTextView.setVisibility(View.GONE);
		}
		
		if ( mMessageButton != null ) {
			mMessageButton.setVisibility(View.GONE);
		}
	}
	
	public void showMessages(int iconResId, String mainText) {
		showMessages(iconResId, mainText, null, null, null);
	}
	
	public void showMessages(int iconResId, int mainTextResId, int subTextResId) {
		showMessages(iconResId, mainTextResId, subTextResId, -1, null);
	}
	
	/**
	 * When not added, the ids are parked for onStart. Ids of 0 or below count as absent text,
	 * while the icon id is passed through for the String overload to check.
	 */
	public void showMessages(int iconResId, int mainTextResId, int subTextResId, int buttonResId, View.OnClickListener listener) {

		if ( !isAdded() ) {
			mMessageIconResTmp = iconResId;
			mMessageMainTextResTmp = mainTextResId;
			mMessageSubTextResTmp = subTextResId;
			mMessageButtonResTmp = buttonResId;
			mMessageListenerTmp = listener;
			return;
		}
		
		String mainText = mainTextResId > 0 ? getString(mainTextResId) : null;
		String subText = subTextResId > 0 ? getString(subTextResId) : null;
		String button = buttonResId > 0 ? getString(buttonResId) : null;
		showMessages(iconResId, mainText, subText, button, listener);
	}
	
	public void showMessages(int iconResId, int mainTextResId) {
		showMessages(iconResId, mainTextResId, -1, -1, null);
	}
	
	/**
	 * The text lands in the sub text view, with no icon and no main text.
	 */
	public void showMessages(int textResId) {
		showMessages(-1, -1, textResId);
	}

	/**
	 * Realigns the top attachable and the message padding before the feed is shown.
	 */
	@Override
	public void prepareResources() {
		if ( mListView != null ) {
			mListView.scrollForTopAttachable();
			adjustPaddingTop();
		}
	}

	/**
	 * Defers the first load from onStart to showResources.
	 */
	@Override
	public void startManageResources() {		
		mLoadAtStart = false;
	}
}
