package app.feed;

import android.view.View;

import app.data.StoreItemHelper;

/**
 * Sends an action event for the owning VideoFeedView. Kind 0, the image, sends 901 with video and
 * 900 without; 1, share, sends 904; 2, like, sends 903 when liked and 902 otherwise; 3, the card,
 * sends 900.
 */
public final class ClickDispatcher implements View.OnClickListener {
	public final int kind;
	public final Object owner;

	public ClickDispatcher(int i, Object obj) {
		kind = i;
		owner = obj;
	}

	@Override
	public final void onClick(View view) {
		int feedView;
		switch (kind) {
		case 0:
			if (StoreItemHelper.hasVideo(((VideoFeedView) owner).getThing())) {
				feedView = 901;
				((VideoFeedView) owner).fireActionEvent(feedView, ((VideoFeedView) owner).thing);
			} else {
				feedView = 900;
				((VideoFeedView) owner).fireActionEvent(feedView, ((VideoFeedView) owner).getThing());
			}
			break;
		case 1:
			feedView = 904;
			((VideoFeedView) owner).fireActionEvent(feedView, ((VideoFeedView) owner).getThing());
			break;
		case 2:
			if (((VideoFeedView) owner).liked) {
				feedView = 903;
				((VideoFeedView) owner).fireActionEvent(feedView, ((VideoFeedView) owner).getThing());
			} else {
				feedView = 902;
				((VideoFeedView) owner).fireActionEvent(feedView, ((VideoFeedView) owner).getThing());
			}
			break;
		case 3:
			feedView = 900;
			((VideoFeedView) owner).fireActionEvent(feedView, ((VideoFeedView) owner).getThing());
			break;
		default:
			// Any other kind throws a NullPointerException.
			throw null;
		}
	}
}
