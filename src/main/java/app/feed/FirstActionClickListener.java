/*
 * Forwards any click to the owning ActivityFeedItemView as action event 4, with no item.
 */
package app.feed;

import android.view.View;

public class FirstActionClickListener implements View.OnClickListener {
	public final ActivityFeedItemView owner;

	public FirstActionClickListener(ActivityFeedItemView view) {
		owner = view;
	}
	
	@Override
	public void onClick(View v) {
		owner.fireActionEvent(4, null);
	}
}
