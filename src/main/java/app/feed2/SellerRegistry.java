package app.feed2;

import app.api.request.FancyApi.ResponseMap;

/**
 * Sellers shown in the feeds: registering one lays the follow state set on this device over it.
 */
public final class SellerRegistry {
	public static final SellerRegistry instance = new SellerRegistry();

	public void register(ResponseMap seller) {
		FlagUpdater.statusUpdater.update(seller);
	}
}
