/*
 * Holds shared feed state and row size limits, and chooses a ColumnGenerator subclass from the
 * feed style. The constructor reads the item list, the style and the ListView's current size from
 * the FeedHost. Subclasses produce rows one at a time through nextRow.
 */
package com.zallavia.app.widgets.feed;

import app.api.request.FancyApi;
import app.feed.FeedHost;
import app.ui.util.DeviceUtils;

import android.widget.ListView;

public abstract class ColumnGenerator {
	public static final int MAX_ITEMS_PER_ROW = 6;
	
	public FeedHost mFeedFragment;
	public FancyApi.ResultList mItems;
	public int mFeedStyle;
	public int mScreenWidth;
	public int mScreenHeight;
	public int mMinRowHeight;
	public int mMaxRowHeight;
	
	public ColumnGenerator(FeedHost feedFragment) {
		mFeedFragment = feedFragment;
		mItems = feedFragment.getFeedItemList(); 
		mFeedStyle = feedFragment.getFeedStyle();
		
		ListView lv = feedFragment.getListView();
		// The size is read once at construction; if the ListView has not been laid out yet, both
		// values are 0, and then the minimum and maximum row heights both become dpToPx(40).
		mScreenWidth = lv.getWidth();
		mScreenHeight = lv.getHeight();
		int height = Math.max(mScreenHeight, mScreenWidth/2);
		
		// With a 1080 x 1920 list, height = 1920 and min = max(dpToPx(40), 576).
		mMinRowHeight = Math.max(DeviceUtils.dpToPx(40), (int)(0.3f * (float)height)); // 30% 
		// In that example, max = max(576, min(1944, 1728)) = 1728. The maximum is never below the
		// minimum.
		mMaxRowHeight = Math.max(mMinRowHeight, Math.min((int)(1.8f * (float)mScreenWidth), (int)((float)height * 0.9f)));
	}
	
	public abstract FeedFragment.Row nextRow(int flipperWidth);
	
	public static ColumnGenerator newInstance(FeedHost feedFragment) {
		int feedStyle = feedFragment.getFeedStyle();
		boolean fixedHeight = feedStyle == BaseFeedView.STYLE_FULLWIDTH_CARD
				|| feedStyle == BaseFeedView.STYLE_FULLWIDTH_BORDERLESS_COLUMN;
		boolean stretchContent = feedStyle == BaseFeedView.STYLE_NORMAL_CARD;
		
		ColumnGenerator cg;
		// Full-width card and borderless column styles use FullSpanColumnGenerator, the normal
		// card style uses VariableColumnGenerator, and every other value, including compact and
		// flat rounded, uses FixedColumnGenerator.
		if (fixedHeight) {
			cg = new FullSpanColumnGenerator(feedFragment);
		} else if (stretchContent) {
			cg = new VariableColumnGenerator(feedFragment);
		} else {
			cg = new FixedColumnGenerator(feedFragment);
		}		
		return cg;
	}
}
