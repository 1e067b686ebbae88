/*
 * A FeedRow built with the given item count and the flag true.
 */
package com.zallavia.app.widgets.feed;

import android.content.Context;

public class CardFeedRow extends FeedRow {

	public CardFeedRow(Context context, int itemsPerRow) {
		super(context, itemsPerRow, true);
	}
}
