/*
 * Maps a click on a VideoFeedView to an action code picked by kind, and for some kinds by the
 * card's state, then fires that code with the card's thing.
 */
package app.feed;

import android.view.View;

import app.data.StoreItemHelper;

public final class ClickDispatcher implements View.OnClickListener {
	/**
	 * Selects the branch in onClick; only 0 to 3 are handled.
	 */
	public final int kind;
	public final Object owner;

	public ClickDispatcher(int clickKind, Object videoFeedView) {
		kind = clickKind;
		owner = videoFeedView;
	}

	@Override
	public final void onClick(View view) {
		int actionType;
		switch (kind) {
		case 0:
			// Kind 0 fires 901 for a thing with video and 900 otherwise, the same code that kind 3
			// always fires.
			if (StoreItemHelper.hasVideo(((VideoFeedView) owner).getThing())) {
				actionType = 901;
				((VideoFeedView) owner).fireActionEvent(actionType, ((VideoFeedView) owner).thing);
			} else {
				actionType = 900;
				((VideoFeedView) owner).fireActionEvent(actionType, ((VideoFeedView) owner).getThing());
			}
			break;
		case 1:
			actionType = 904;
			((VideoFeedView) owner).fireActionEvent(actionType, ((VideoFeedView) owner).getThing());
			break;
		case 2:
			// Uses liked as it stands at click time: 903 when liked, 902 when not.
			if (((VideoFeedView) owner).liked) {
				actionType = 903;
				((VideoFeedView) owner).fireActionEvent(actionType, ((VideoFeedView) owner).getThing());
			} else {
				actionType = 902;
				((VideoFeedView) owner).fireActionEvent(actionType, ((VideoFeedView) owner).getThing());
			}
			break;
		case 3:
			actionType = 900;
			((VideoFeedView) owner).fireActionEvent(actionType, ((VideoFeedView) owner).getThing());
			break;
		// Any kind outside 0 to 3 makes throw null raise a NullPointerException on click.
		default:
			throw null;
		}
	}
}
