/*
 * Nests the fixed set of feed kinds in an enum; the outer class holds nothing else.
 */
package com.zallavia.app.network;

public class ThingProvider {
	
	public static enum FeedType {
		TIMELINE,
		CATEGORY,
		STORE_COLLECTION,
		POPULAR,
		SEARCH,
		USER_COLLECTION,
		USER_LIST,
		SALES,
		GIFTS,
		GIFT_RECOMMEND,
		SHOP,
		SINGLE,
		SAMEDAY_DELIVERY,
		FANCY_BOX,
		USER_ADDED
	}
	
}
