/*
 * Shows one order's details in a swipeable pager, starting from the order picked in a list; the
 * class is a fragment despite its name. Launch extras give the feed query, the order id and the
 * list index. With an index, a PagedFeed of orders is paged until the chosen order is loaded, and
 * feedListener then fixes selectedIndex and orderId and calls setupPager. Without one, the pager
 * is set up directly. Detail requests go through loadPage and OrderMessageHandler, which share
 * lastRequestTime and handler to throttle requests during fast swiping.
 */
package app.account.orders;

import app.api.request.FancyApi.OrderDetail;
import app.api.request.FancyApi.OrdersList;
import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.OrderHelper;
import app.feed2.PagedFeed;
import app.ui.base.FancyFragment;
import app.ui.util.AppPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyViewPager;
import com.zallavia.app.widgets.ProgressSpinner;

public class OrderDetailActivity extends FancyFragment {
	public FrameLayout rootLayout;
	public OrderDetailView currentPage;
	public OrderDetailView adjacentPage;
	public FancyViewPager pager;	
	public String feedParam;
	public int orderId;
	public int selectedIndex;
	public boolean hasInitialOrder = false;
	public PagedFeed orderFeed;
	public long lastRequestTime = 0L;
	public OrderMessageHandler handler = new OrderMessageHandler(this);
	public View progressView = null;
	public LayoutInflater inflater;
	
	public PagedFeed.FeedListener feedListener = new PagedFeed.FeedListener() {
		
		@Override
		public void onLoaded(PagedFeed feed, int start, int limit, boolean hasMore, Object seek) {
			// Callbacks from any feed other than the current orderFeed are ignored.
			if (orderFeed != feed) return;
			final ResultList items = orderFeed.items;
			// If the index is already loaded, that order is used; if not, the next page is
			// requested on a later message-loop turn, and only when no more pages remain does it
			// fall back to the first order.
			if (selectedIndex >= 0) {
				if (selectedIndex < items.size()) {
					orderId = OrderHelper.getOrderId(items.get(selectedIndex));
					setupPager();
				}
				else {
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							if (orderFeed.loadMore())
								return;
							if (items.size() > 0) {
								selectedIndex = 0;
								orderId = OrderHelper.getOrderId(items.get(0));
								setupPager();
							}
						}
					});
				}
			}
			else if (orderId > 0) {
				// Without an index the loaded items are searched by id, e.g. orderId 42 found at
				// position 3 gives selectedIndex 3.
				int index = -1;
				for (int n = 0; n < items.size(); n++) {
					ResponseMap item = items.get(n);
					int item_order_id = item.getInt("order_id");
					if (orderId == item_order_id) {
						index = n;
						break;
					}
				}
				if (index >= 0) {
					selectedIndex = index;
					setupPager();
				}
				else {
					// Not found yet: the next page is requested and its onLoaded repeats the
					// search; once the feed has nothing more, the first order is shown instead.
					hasMore = orderFeed.loadMore();
					if (hasMore) return;
					
					if (items.size() > 0) {
						selectedIndex = 0;
						orderId = OrderHelper.getOrderId(items.get(selectedIndex));
						setupPager();
					}
				}
			}
			else if (items.size() > 0) {
				selectedIndex = 0;
				orderId = OrderHelper.getOrderId(items.get(selectedIndex));
				setupPager();
			}
		}
		
		@Override
		public void onItemAdded(PagedFeed feed, ResponseMap item, int tableRow) {
		}
		
		@Override
		public void onError(PagedFeed feed, String message) {
			if (orderFeed != feed) return;			
		}
	};
	
	/**
	 * Carries the order id and list index inside a handler message from loadPage to
	 * OrderMessageHandler.
	 */
	public static class OrderRequest {
		public int orderId;
		public int orderIndex;
		
		public OrderRequest(int order_id, int order_index) {
			orderId = order_id;
			orderIndex = order_index;
		}
	}

	public static class OrderMessageHandler extends Handler {
		public OrderDetailActivity fragment;

		public OrderMessageHandler(OrderDetailActivity activity) {
			fragment = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the most recent pending request is sent
			if (hasMessages(1)) return;
			// The surviving request starts an OrderDetail load whose result goes to an
			// OrderPageNavigator built for the same id and index.
			OrderRequest request = (OrderRequest) msg.obj;
			OrderDetail req = new OrderDetail(fragment.getActivity(), request.orderIndex);
			req.start(new OrderPageNavigator(fragment, request.orderId, request.orderIndex));
		}
	}
	
	// Sends at most one order request per second; requests in between are delayed
	public static void loadPage(OrderDetailActivity fragment, int order_id, int order_index) {		
		long thisTime = System.currentTimeMillis();
		Message msg = Message.obtain(fragment.handler, 1, new OrderRequest(order_id, order_index));
		if (msg == null) {
			OrderDetail req = new OrderDetail(fragment.getActivity(), order_index);
			req.start(new OrderPageNavigator(fragment, order_id, order_index));
		}
		// E.g. a call 400 ms after the previous one is delayed 600 ms, while a call more than 1000
		// ms after it first removes any queued request and sends at once.
		long elapsed = thisTime - fragment.lastRequestTime;
		if (elapsed > 1000L) {
			fragment.handler.removeMessages(1);
			fragment.handler.sendMessage(msg);
		}
		else {
			long delay = 1000L - elapsed;
			fragment.handler.sendMessageDelayed(msg, delay);
		}
		// The time is recorded on every call, delayed or not. With calls at 0, 400 and 800 ms, the
		// first sends at once and the others are queued for 1000 and 1400 ms. At 1000 ms the later
		// message is still queued, so only the 1400 ms request is sent.
		fragment.lastRequestTime = thisTime;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code: a full-size loading spinner, a pager above it that starts hidden, and two
		// bottom-corner images added last so they sit on top.
		Activity activity = getActivity();
		this.inflater = inflater;
		rootLayout = new FrameLayout(activity);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.pageBackgroundColor));
		
		LinearLayout loading = new LinearLayout(activity);
		loading.setOrientation(LinearLayout.VERTICAL);
		loading.setGravity(Gravity.CENTER);
		ProgressSpinner spinner = new ProgressSpinner(activity, 1);
		int spinnerSize = getResources().getDimensionPixelSize(R.dimen.progressIndicatorSize);
		loading.addView(spinner, new LinearLayout.LayoutParams(spinnerSize, spinnerSize));
		rootLayout.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		progressView = loading;
		
		pager = new FancyViewPager(activity);
		pager.setDividerType(2);
		FrameLayout.LayoutParams pagerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(pager, pagerLp);
		pager.setVisibility(View.GONE);
		
		ImageView img = new ImageView(activity);
		img.setImageResource(R.drawable.border_btm_left);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		rootLayout.addView(img, lp);
		
		img = new ImageView(activity);
		img.setImageResource(R.drawable.border_btm_right);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		rootLayout.addView(img, lp);
		
		Intent source = activity.getIntent();
		Bundle extra = source.getExtras();
		// Defaults for an intent with no extras: empty query, no order id and no list index.
		feedParam = "";
		orderId = 0;
		selectedIndex = -1;
		if (extra != null) {
			feedParam = extra.getString("feedparam");
			if (feedParam == null) {
				feedParam = "";
			}
			orderId = extra.getInt("order_id");
			// -1 stands for "no list index" and decides hasInitialOrder below.
			selectedIndex = extra.getInt("order_index", -1);
		}
		hasInitialOrder = selectedIndex >= 0;
		
		// On restore, the feed and pager are set up again unless the pages already exist.
		if (savedInstanceState == null || currentPage == null) {			
			if (hasInitialOrder) {
				orderFeed = new PagedFeed(activity, 0, 0, feedParam) {
					
					@Override
					public PagedRequest createLoader(Context context, int feedType, int feedStyle, String query, Object seek) {
						// The seek value is the Long produced by keyOf, so the cast matches what
						// the feed hands back.
						Long orderSeek = (Long)seek;
						return new OrdersList(context, query, 10, orderSeek);
					}

					@Override
					public Object keyOf(ResponseMap item) {
						int order_id = OrderHelper.getOrderId(item);
						// Widened to long so the cast to Long in createLoader holds.
						return (long)order_id;
					}
				};
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The listener is attached before the first loadMore, so the first
						// onLoaded is received.
						orderFeed.addListener(feedListener);
						orderFeed.loadMore();						
					}
				}, 120);				
			}
			else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						setupPager();
					}
				}, 120);
			}
		}
		return rootLayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AppPreferences.getInstance(getActivity());
		// Coming back to the screen refills the current page's content.
		if (currentPage != null) {
			currentPage.populate();
		}		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both pages release their item images and hide any swipe progress indicator while the
		// screen is not visible.
		if (currentPage != null) {
			currentPage.resetItemImages();
			currentPage.scrollView.hideSwipeProgressIndicator();
		}
		if (adjacentPage != null) {
			adjacentPage.resetItemImages();
			adjacentPage.scrollView.hideSwipeProgressIndicator();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued throttled request so no detail load starts after the fragment is
		// destroyed.
		handler.removeMessages(1);
		if (currentPage != null) {
			currentPage.resetItemImages();
		}
		if (adjacentPage != null) {
			adjacentPage.resetItemImages();
		}
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String getActionBarTitle(Resources res, Bundle savedInstanceState) {
		return res.getString(R.string.page_title_order);
	}
	
	/**
	 * Page views, listener and adapter are created only on the first call, and later calls only
	 * move to the page. A second page exists only when a list index was given, and only then is
	 * the spinner hidden here; without an index page 0 is shown.
	 */
	public void setupPager() {
		if (currentPage == null) {
			currentPage = new OrderDetailView(this, inflater); 
			if (hasInitialOrder) {
				adjacentPage = new OrderDetailView(this, inflater);
			}
			pager.setOnPageChangeListener(new PageChangeHandler(this));
			pager.setPageViewAdapter(new PageViewProvider(this));
		}
		pager.setDisplayedPage(hasInitialOrder ? selectedIndex : 0, false);
		if (hasInitialOrder) {
			progressView.setVisibility(View.GONE);
		}
	}
}
