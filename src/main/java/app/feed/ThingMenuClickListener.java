/*
 * Forwards a click to the owning ActivityFeedItemView as action event 7, carrying the item that
 * was captured when the listener was built.
 */
package app.feed;

import android.view.View;

import app.api.request.FancyApi;

public class ThingMenuClickListener implements View.OnClickListener {
	public final ActivityFeedItemView owner;
	public final FancyApi.ResponseMap thing;

	public ThingMenuClickListener(ActivityFeedItemView view, FancyApi.ResponseMap item) {
		owner = view;
		thing = item;
	}

	@Override
	public void onClick(View v) {
		owner.fireActionEvent(7, thing);
	}
}
