/*
 * Forwards a click to the owning ActivityFeedItemView as action event 3, passing the item captured
 * at construction instead of none.
 */
package app.feed;

import android.view.View;

import app.api.request.FancyApi;

public class ThingActionClickListener implements View.OnClickListener {
	public final ActivityFeedItemView owner;
	public final FancyApi.ResponseMap thing;

	public ThingActionClickListener(ActivityFeedItemView view, FancyApi.ResponseMap item) {
		owner = view;
		thing = item;
	}
	
	@Override
	public void onClick(View v) {
		owner.fireActionEvent(3, thing);
	}
}
