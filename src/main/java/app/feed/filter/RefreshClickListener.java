/*
 * Clears the feed's notice popup, then asks the feed to refresh with the argument 1.
 */
package app.feed.filter;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener {
	public final ThingFeedFragment feed;

	public RefreshClickListener(ThingFeedFragment feed) {
		this.feed = feed;
	}

	@Override
	public void onClick(View v) {
		feed.mNoticePopup.dismissAndClear();
		feed.refreshFeed(1);
	}
}
