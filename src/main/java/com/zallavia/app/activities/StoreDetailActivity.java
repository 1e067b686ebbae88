/*
 * Shows one store's detail screen, whose store id and name come from the launching intent. The
 * layout has an optional compact header and a column holding a tab strip above a swipe pager with
 * three pages: fancyd items, contributors and followers. Tabs and pager drive each other, and a
 * page is activated when it is swiped to. A seller-info request then fills one shared User that
 * both the layout strategy and the compact header display. Menu callbacks go to the layout
 * strategy before the superclass.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.lists.PagedListView;
import com.zallavia.app.activities.pages.StoreFancydFragment;
import com.zallavia.app.activities.pages.StoreTabPage;
import com.zallavia.app.activities.pages.store.CompactStoreHeader;
import com.zallavia.app.activities.layouts.DetailLayoutStrategy;
import com.zallavia.app.activities.layouts.PhoneDetailLayout;
import com.zallavia.app.activities.layouts.TabletDetailLayout;
import app.api.request.FancyApi;
import com.zallavia.app.network.ThingProvider.FeedType;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.ListDecoration;
import com.zallavia.app.common.User;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;
import com.zallavia.app.widgets.SwipableViewAnimator;
import com.zallavia.app.widgets.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for displaying the details of a single store,
 * with tabs for its fancyd items, contributors and followers.
 */
public class StoreDetailActivity extends FancyActivity {
	
	/**
	 * Pages in tab order; the swipe listener looks pages up here by position, so index i must
	 * match tab i and pager child i.
	 */
	final List fragments = new ArrayList();
	/**
	 * The same pages keyed by tab key ("fancy", "contrib", "follower"), filled only after all
	 * three are in the list.
	 */
	private final Map fragmentsByType = new HashMap();
	private LinearLayout rootLayout;
	private LinearLayout pageLayout;
	private SwipableViewAnimator pager;
	
	private CompactStoreHeader compactHeader;
	
	/**
	 * Store id from the "id" intent extra, or 0 when absent; the contributor and follower loaders
	 * read it on every page request.
	 */
	int storeId;
	TabView tabView;
	/**
	 * Picked once from the device type; it decides whether the compact header exists and gets
	 * first say on every menu callback.
	 */
	private DetailLayoutStrategy layoutStrategy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		this.storeId = intent.getIntExtra("id", 0);
		String storeName = intent.getStringExtra("name");
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(storeName);
		
		layoutStrategy = DeviceUtils.isTablet()
						? new TabletDetailLayout() : new PhoneDetailLayout();
		    
        int transparentBackgroundColor = Color.parseColor("#dfe0e0");
		// isLandscape sets both the root orientation and how the compact header is stretched.
		int deviceOritation = getResources().getConfiguration().orientation;
		final boolean isLandscape = deviceOritation == Configuration.ORIENTATION_LANDSCAPE;
        
		// create root layout
		rootLayout = new LinearLayout(this);
		if (isLandscape) {
			rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			rootLayout.setOrientation(LinearLayout.VERTICAL);
		}
		
		if (layoutStrategy.usesCompactHeader()) {
			// Anonymous subclass so a follow click sends the request and updates this same header
			// instance.
			compactHeader = new CompactStoreHeader(this) {
				@Override
				protected final void onFollowClicked(final int storeId, final boolean isFollow) {
					// Disabled while the request is pending so no second request starts; each of
					// the three outcomes enables it again.
					followButton.setEnabled(false);
					FancyApi.FollowSeller followRequest =
							new FancyApi.FollowSeller(this.getContext(), storeId, !isFollow);
					followRequest.execute(new FancyApi.ApiListener() {
						@Override
						public void onResult(FancyApi.ResponseMap result) {
							// change the state of the follow button
							compactHeader.setFollowing(!isFollow);
							followButton.setEnabled(true);
						}
						
						@Override
						public void onCancel() {
							followButton.setEnabled(true);
						}
						
						@Override
						public void onError(String message) {
							followButton.setEnabled(true);
							Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
						}
					});
				}
			};
			
			compactHeader.setCompactMode(true);
			// Hidden until store info arrives; the seller-info result makes it visible.
			compactHeader.setVisibility(View.GONE);
			ViewUtils.setPaddingDp(compactHeader, 12.0f, 12.0f, 12.0f, 12.0f);
			
			// The two fill flags are swapped between orientations, in step with the root layout's
			// orientation.
			if (isLandscape) {
				ViewUtils.setFill(compactHeader, false, true);
			} else {
				ViewUtils.setFill(compactHeader, true, false);
			}
			
			rootLayout.addView(compactHeader);
		}
		
        // create tab layout
        pageLayout = new ListDecoration.ColumnLayout(this);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setBackgroundColor(Color.WHITE);
        ViewUtils.setFill(pageLayout, true, true);
        
        tabView = new TabView(this);
        if (!DeviceUtils.isTablet()) {
        	tabView.setTextSize(13);
        }
        tabView.setIgnoreBottomOverflow(true);
        
		Resources resources = getResources();
		// Labels start formatted with a count of 0 and are replaced once the store info loads.
		tabView.addItem(resources.getString(R.string.store_info_tab_fancyd, 0), "fancy");
		tabView.addItem(resources.getString(R.string.store_info_tab_contributors, 0), "contrib");
		tabView.addItem(resources.getString(R.string.store_info_tab_followers, 0), "follower");
		ViewUtils.setFill(tabView, true, false);
		pageLayout.addView(tabView);
		
		// setup the pager
        pager = new SwipableViewAnimator(this);
        pager.setBackgroundColor(transparentBackgroundColor);
		// A swipe selects the matching tab and activates the page at that position, which relies
		// on the list order.
		pager.setOnSwipeListener(new SwipableViewAnimator.OnSwipeListener() {
			@Override
			public void onSwiped(int position) {
				tabView.setSelectedIndex(position);
				StoreTabPage fragment = (StoreTabPage)fragments.get(position);
				fragment.activate();
			}
		});
		
		ViewUtils.setFill(pager, true, true);
		pageLayout.addView(pager);
        
		// Tab selections move the pager, so tabs and pager stay in sync both ways.
		tabView.setOnSelectListener(new TabView.AnimatedSelectedListener(pager, tabView));

		// fancyd
		StoreFancydFragment fancydFragment = new StoreFancydFragment(this, new User(this.storeId, ""));
		fancydFragment.setId(R.id.container_store_fancyd);
		fancydFragment.setTabKey("fancy");
		fancydFragment.setFeedType(FeedType.STORE_COLLECTION);
		
		// contributors
		final PagedListView contribListView = new PagedListView(this);
		contribListView.setPopupMenuEnabled(true);
		contribListView.setBackgroundColor(Color.WHITE);
		ViewUtils.setPaddingDp(contribListView, 12.0f, 0.0f, 12.0f, 0.0f);
		
		contribListView.setOnPrepareDataListener(new PagedListView.OnPrepareDataListener() {
			@Override
			public void onPrepareData(PagedListView.ListDataLoader overrideLoader, long nextToken) {
				// The page token is narrowed from long to int before it goes to the loader with
				// the store id.
				overrideLoader.loadStoreContributors(storeId, (int)nextToken);
			}
		});
		
		contribListView.setTabKey("contrib");
		
		// followers
		final PagedListView followListView = new PagedListView(this);
		followListView.setPopupMenuEnabled(true);
		followListView.setBackgroundColor(Color.WHITE);
		ViewUtils.setPaddingDp(followListView, 12.0f, 0.0f, 12.0f, 0.0f);
		
		followListView.setOnPrepareDataListener(new PagedListView.OnPrepareDataListener() {
			@Override
			public void onPrepareData(PagedListView.ListDataLoader overrideLoader, long nextToken) {
				overrideLoader.loadStoreFollowers(storeId, (int)nextToken);
			}
		});
		
		followListView.setTabKey("follower");

		fragments.add(fancydFragment);
		fragments.add(contribListView);
		fragments.add(followListView);
		
		// Adds views in list order, so pager child i is fragments.get(i).
		for (StoreTabPage fragment : (List<StoreTabPage>) fragments) {
			fragmentsByType.put(fragment.getTabKey(), fragment);
			pager.addView(fragment.getView());
		}
		
		// activate the first tab
		StoreTabPage firstFrag = (StoreTabPage)fragmentsByType.get("fancy");
		firstFrag.activate();
		
		rootLayout.addView(pageLayout);
        setContentView(rootLayout);
        
        this.layoutStrategy.attach(this);
        
		// Starts with the intent's name; the seller-info result overwrites the name and fills the
		// other fields.
		final User user = new User(this.storeId, resources.getString(R.string.store_profile_label));
		user.setName(storeName);

        FancyApi.SellerInfo storeDetailRequest = new FancyApi.SellerInfo(this, this.storeId, 0);
        storeDetailRequest.execute(new FancyApi.ApiListener() {
			@Override
			public void onCancel() {
				// nothing to do
			}
			
			@Override
			public void onResult(final FancyApi.ResponseMap result) {
				// Each field comes from a fixed key of the response map.
				user.setDealDetail(result.getString("deal_detail"));
				user.setName(result.getString("name"));
				user.setUrl(result.getString("store_url"));
				user.setImageUrl(result.getString("image_url"));
				user.setFollowing(result.getBoolean("following"));
				
				Resources resources = getResources();
				tabView.setText(0, resources.getString(R.string.store_info_tab_fancyd));
		        tabView.setText(1, resources.getString(R.string.store_info_tab_contributors));
		        tabView.setText(2, resources.getString(R.string.store_info_tab_followers));

				// The strategy receives the filled User only after the whole response has been
				// applied.
				layoutStrategy.setStore(user);
				
				// Same check as at creation, so compactHeader is non-null here; requestLayout
				// re-measures the root now that the header is no longer GONE.
				if (layoutStrategy.usesCompactHeader()) {
					compactHeader.setStore(user);
					compactHeader.setVisibility(View.VISIBLE);
					rootLayout.requestLayout();
				}
			}
			
			@Override
			public void onError(String message) {
				Toast.makeText(StoreDetailActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public final TabView getTabView() {
		return this.tabView;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The strategy builds its items first; the menu counts as handled if either it or the
		// superclass returns true.
		boolean valuex = layoutStrategy.createOptionsMenu(menu);
    	boolean value = super.onCreateOptionsMenu(menu);
        return value || valuex;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		boolean valuex = layoutStrategy.prepareOptionsMenu(menu);
    	boolean value = super.onPrepareOptionsMenu(menu);
        return value || valuex;
    }	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean valuex = layoutStrategy.optionsItemSelected(item);
		// The strategy sees every item, home included, but home always returns true after
		// navigateUp.
		switch (item.getItemId()) {
			case android.R.id.home:
				navigateUp();
				return true;
			default:
				boolean value = super.onOptionsItemSelected(item);
				return value || valuex;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling.
		this.finish();
	}
}
