/*
 * Forwards any click to the owning ActivityFeedItemView as action event 3, with no item.
 */
package app.feed;

import android.view.View;

public class MenuClickListener implements View.OnClickListener {
	public final ActivityFeedItemView owner;

	public MenuClickListener(ActivityFeedItemView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.fireActionEvent(3, null);
	}
}
