/*
 * Completes the invite of one user row in a FriendsLoader. When the social invite finishes, it
 * finds the row with indexOfUser, updates its invite flags, redraws it, and tracks the event for
 * Twitter invites.
 */
package app.feed2;

import app.api.request.FancyApi.ResponseMap;
import app.social.SocialHandler;
import com.zallavia.app.network.NetworkData;

public class InviteResultCallback implements SocialHandler.ResultCallback {
	public final FriendsLoader owner;
	public final long requestTime;
	public final int userId, position;
	public InviteResultCallback(FriendsLoader owner, int userId, int position, long requestTime) {
		this.owner = owner;
		this.userId = userId;
		this.position = position;
		this.requestTime = requestTime;
	}
	
	@Override
	public void onDone(boolean success) {
		int i = owner.indexOfUser(userId, position);
		if (i >= 0) {
			ResponseMap user = owner.items.get(i);
			// A row stamped with a later invite_reqtime belongs to a newer invite, so this older
			// result leaves its flags alone.
			if (user.getLong("invite_reqtime") <= requestTime) {
				user.put("inviting", false);
				user.put("invited", success);
			}
			owner.notifyItem(user, i);
		}
		if (FriendsLoader.PROVIDER_TWITTER.equals(owner.provider)) {
			NetworkData.trackEvent(owner.appContext, "Complete Invite Friends", "channel", "Twitter");
		}
	}
}
