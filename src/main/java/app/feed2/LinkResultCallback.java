/*
 * Continues a FriendsLoader after a social account link started by its notifyMessage. On success
 * the loader reloads, and the stored flag is passed as the retry argument.
 */
package app.feed2;

import android.app.Activity;

import app.social.SocialHandler;
import com.zallavia.app.activities.entrance.FancyTourActivity;

import java.lang.ref.WeakReference;

public class LinkResultCallback implements SocialHandler.ResultCallback {
	public final FriendsLoader owner; 
	public final boolean linked;
	public final Activity activity;
	public LinkResultCallback(FriendsLoader owner, boolean linked, Activity activity) {
		this.owner = owner;
		this.linked = linked;
		this.activity = activity; 
	}
	@Override
	public void onDone(boolean success) {
		if (success) {
			owner.load(linked, null, activity);
		}
		else {
			// On failure a FancyTourActivity stays open and each listener that is still alive gets
			// a "No linked account" error. Any other activity is finished.
			Activity act = activity;
			if (act instanceof FancyTourActivity) {
				for (WeakReference<PagedFeed.FeedListener> wlistener : owner.listeners) {
					if (wlistener == null || wlistener.get() == null) continue;
					wlistener.get().onError(owner, "No linked account");
				}
			}
			else {
				act.finish();
			}
		}
	}
}
