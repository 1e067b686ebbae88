package app.feed2;

import app.api.request.FancyApi.ResponseMap;

/**
 * Follow states of lists changed on this device, keyed by list id, laid over the lists the server
 * sends later.
 */
public final class FollowStateCache {
	public static final FlagUpdater<Boolean> updater = new FlagUpdater<Boolean>() {
		@Override
		public boolean update(ResponseMap data) {
			if (data == null) {
				return false;
			}
			boolean following = data.getBoolean("following");
			boolean expected = getOrDefault(data.getInt("id"), following);
			if (following == expected) {
				return false;
			}
			data.put("following", expected);
			return true;
		}
	};
}
