package com.zallavia.app.widgets.feed;

import app.feed.FeedHost;

/**
 * 
 * To generate a list of rows where #of items per row is the same
 *
 */
public class FixedColumnGenerator extends ColumnGenerator {
	
	public int mViewTypeCount;
	public ViewTypeInfo[] mViewTypeInfos;
	
	public FixedColumnGenerator(FeedHost feedFragment) {
		super(feedFragment);
		build();
	}
	
	private void build() {
	    // The array is indexed by view type, so getFeedViewType must return values from 0 to
	    // mViewTypeCount - 1.
	    mViewTypeInfos = new ViewTypeInfo[mViewTypeCount = mFeedFragment.getFeedViewTypeCount()];
	    for (int i = 0; i < mViewTypeCount; i++) {
	        build(i);
	    }
	}

	@Override
	public FeedFragment.Row nextRow(int index) {
	    int i = index;
		int size = this.mItems.size();
		int numLeft = size - i;
		
		int viewType = this.mFeedFragment.getFeedViewType(i);
		ViewTypeInfo info = this.mViewTypeInfos[viewType];
		int numItems;
		int rowHeight = info.rowHeight;
		if (mViewTypeCount > 1) {
		    // take consecutive items of the same view type, at least one
		    int j = 1;
	        for (; j < numLeft && j < info.spanCount; j++) {
	            if (viewType != this.mFeedFragment.getFeedViewType(i + j)) {
	                break;
	            }
	        }
	        numItems = j;
		} else {
		    // With one view type, rows are filled to spanCount, and only the last row can be short
		    // (5 left, spanCount 3 gives 3).
		    numItems = Math.min(numLeft, info.spanCount);
		}
		
		// Empty slots still get weight 1, so a short last row keeps the same column widths as full
		// rows; fill marks only the first numItems slots. A row cut short by another view type
		// counts only its own items, so the next row starts at that type's first item.
		float[] weights = new float[info.spanCount];
		boolean[] fill = new boolean[info.spanCount];
		for (int k = 0; k < info.spanCount; ++k) {
		    if (k < numItems) {
		        weights[k] = 1;
		        fill[k] = true;
		    } else {
		        weights[k] = 1;
		        fill[k] = false;
		    }
		}

		return new FeedFragment.Row(viewType, i, mViewTypeCount > 1 ? numItems : info.spanCount, rowHeight, weights, fill);
	}
	
	public class ViewTypeInfo {
	    public int spanCount; // number of columns
	    public int rowHeight;
	}
	
	private void build(int viewType) {
	    boolean wrapHeight = this.mFeedFragment.isFeedViewTypeWrapHeight(viewType);
        boolean fullWidth = this.mFeedFragment.isFeedViewTypeFullWidth(viewType);
        this.mViewTypeInfos[viewType] = new ViewTypeInfo();
        if (fullWidth) {
            this.mViewTypeInfos[viewType].spanCount = 1;
        } else {
            BaseFeedView feedView = this.mFeedFragment.getFeedView(viewType);
            // Capped at 6 columns however wide the screen is.
            int maxColumns = Math.min(6, FeedRow.getMaxItemCountPerRow(mScreenWidth, feedView));
            this.mViewTypeInfos[viewType].spanCount = maxColumns;
        }
        if (wrapHeight) {
            this.mViewTypeInfos[viewType].rowHeight = 0;
        } else {
            // Reads the spanCount set just above, so the column count must be decided before the
            // height.
            int faveItemHeight = FeedRow.getHeightForSquare(mViewTypeInfos[viewType].spanCount, mScreenWidth, mFeedStyle);
            int rowHeight = Math.min(this.mMaxRowHeight, faveItemHeight);
            this.mViewTypeInfos[viewType].rowHeight = rowHeight;
        }
	}
}
