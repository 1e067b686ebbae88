/*
 * Shows every store in one list. The screen starts with a tinted logo, then requests the store
 * list. When the list arrives it is sorted by title, the logo is removed and a device-specific
 * helper puts the list view in place and builds its adapter. A failed request shows the message
 * and closes the screen.
 */
package com.zallavia.app.activities;

import android.graphics.Canvas;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.layouts.PhoneStoreListHelper;
import com.zallavia.app.activities.layouts.StoreListHelper;
import com.zallavia.app.activities.layouts.TabletStoreListHelper;
import com.zallavia.app.data.Analytics;
import app.api.request.FancyApi;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.ListDecoration;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.ImageEffects;
import app.ui.util.ViewUtils;

import java.util.Collections;
import java.util.Comparator;

/**
 * Activity for displaying the list of stores.
 * This activity is for browsing through store list.
 */
public class StoreListActivity extends FancyActivity {
	
	private LinearLayout rootLayout;
	private ListView listView;
	/**
	 * Picked by device type; it places the list view, builds its adapter and adds menu items.
	 */
	private StoreListHelper listHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.menu_browse_stores);
		
		listHelper = DeviceUtils.isTablet()
						? new TabletStoreListHelper() : new PhoneStoreListHelper();
		
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Placeholder filling the screen until the stores arrive; the result callback removes it.
		View tintedLogo = ImageEffects.createTintedLogo(this);
		ViewUtils.setFill(tintedLogo, true, true);
		rootLayout.addView(tintedLogo);
		
		listView = new ListView(this) {
			// Created on the first draw and reused after, with 8 for each inset.
			ListDecoration decoration = null;
			
		    protected final void onDraw(Canvas c) {
		        super.onDraw(c);
		        
		        if (decoration == null) {
		        	decoration = new ListDecoration(getContext());
		    		decoration.setInsets(8.0f, 8.0f, 8.0f, 8.0f);
		        }
		        
		        // Drawn after the list's own content, so it sits on top of the rows.
		        decoration.draw(c, this.getWidth(), this.getHeight());
		    }
		};
		
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		listView.setDividerHeight(0);
		ViewUtils.setPaddingDp(listView, 12.0f, 12.0f, 12.0f, 12.0f);
		
        ViewUtils.setFill(listView, true, true);
		
		// The list view is not in the layout yet; the helper adds it when the result arrives.
		setContentView(rootLayout);
        
		
        FancyApi.StoreList storeListRequest = new FancyApi.StoreList(this);
        storeListRequest.start(new FancyApi.PagedListener<Long>() {
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onResult(FancyApi.ResultList stores, FancyApi.PageCursors<Long> cursors) {
				// sort by title, stores without a title last
				Collections.sort(stores, new Comparator() {
					@Override
					public int compare(Object a, Object b) {
						FancyApi.ResponseMap store1 = (FancyApi.ResponseMap)a;
						FancyApi.ResponseMap store2 = (FancyApi.ResponseMap)b;
						
						String store1Name = store1.getString("title");
						String store2Name = store2.getString("title");
						
						if (store1Name == null && store2Name == null) {
							return 0;
						} else if (store1Name == null) {
							return 1;
						} else if (store2Name == null) {
							return -1;
						} else {
							return store1Name.compareToIgnoreCase(store2Name);
						}
					}
				});
				
				// Clears the logo so the helper starts from an empty root layout.
				rootLayout.removeAllViews();
				listHelper.attachList(rootLayout, listView);
				listView.setAdapter(listHelper.createAdapter(listView, stores));
			}
			
			@Override
			public void onError(String message) {
				Toast.makeText(StoreListActivity.this, message, Toast.LENGTH_LONG).show();
				// With no list to show, the activity closes after the toast.
				StoreListActivity.this.finish();
			}
		});
		
		// Tracked once at creation, whether or not the request later succeeds.
		Analytics.trackPageView("/stores/", this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Helper items are added before the superclass's; either returning true shows the menu.
		boolean valuex = listHelper.createOptionsMenu(this, menu);
    	boolean value = super.onCreateOptionsMenu(menu);
        return value || valuex;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes this screen and reports the item as handled.
				this.finish();
	            return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
}
