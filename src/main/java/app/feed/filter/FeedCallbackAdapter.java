/*
 * Holds the feed fragment that a filter menu callback is bound to, and declares no methods of its
 * own.
 */
package app.feed.filter;

import app.feed.FilterMenu;

public class FeedCallbackAdapter implements FilterMenu.FilterCallback {
	public final ThingFeedFragment feed;

	public FeedCallbackAdapter(ThingFeedFragment feed) {
		this.feed = feed;
	}
}
