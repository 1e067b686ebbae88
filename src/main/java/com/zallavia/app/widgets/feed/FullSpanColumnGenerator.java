/*
 * Builds rows that each hold exactly one item in a single slot of weight 1. A wrap-height view
 * type leaves the row height at 0. Any other type gets a height derived from the item's image
 * size, scaled to the screen width.
 */
package com.zallavia.app.widgets.feed;

import app.feed.FeedHost;
import app.core.base.api.Api;

/**
 * 
 * To generate a list of rows where each row has at most 1 item
 *
 */
public class FullSpanColumnGenerator extends ColumnGenerator {
    public FullSpanColumnGenerator(FeedHost feedFragment) {
		super(feedFragment);
	}

	@Override
    public FeedFragment.Row nextRow(int index) {
        int i = index;
        
        int viewType = this.mFeedFragment.getFeedViewType(i);
        boolean wrapHeight = this.mFeedFragment.isFeedViewTypeWrapHeight(viewType);
        int numItems = 1;

        int rowHeight = 0;
        if (!wrapHeight) {
            Api.ResponseMap item = this.mItems.get(i);
            int imgWidth = this.mFeedFragment.getFeedImageWidth(viewType, item);
            int imgHeight = this.mFeedFragment.getFeedImageHeight(viewType, item);
            // Integer math scales the image height to the screen width, then clamps the result
            // between mMinRowHeight and mMaxRowHeight. For example, a 1080 screen and an 800x600
            // image give 1080*600/800 = 810 before the clamp.
            int screenFreeHeight = this.mScreenWidth * imgHeight / imgWidth;
            rowHeight = Math.max(this.mMinRowHeight, Math.min(this.mMaxRowHeight, screenFreeHeight));
        }

        float[] weights = new float[] { 1 };
        boolean[] fill = new boolean[] { true };

        return new FeedFragment.Row(viewType, i, numItems, rowHeight, weights, fill);
    }
}
