/*
 * Builds the network request for each page of a product feed, and keeps the loaded items for one
 * feed type, int id and string parameter. getInstance shares loaders through a static map of soft
 * references keyed by those three values, plus a strong reference for the timeline with an empty
 * parameter. createLoader turns the feed type, the int argument and the page value into a request.
 * onRangeChanged then saves the list and carries state into the next request: the server's seed
 * for RANDOM_THINGS and the last item's thing id for SHUFFLE. Lookups, replacements and removals
 * match items by thing id.
 */
package app.feed2;

import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ThingFeed;
import app.data.StoreItemHelper;
import app.ui.util.AppPreferences;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedLoader extends PersistentItemList implements FeedSource {
	/**
	 * Page size sent as count by most feed types; the timeline request in createAltRequest asks
	 * for 21 instead.
	 */
	private static final int DEFAULT_COUNT = 40;

	/**
	 * The codes are not contiguous (2 is unused). They are passed to the base class and written by
	 * saveToBundle, so an existing code must keep its value.
	 */
	public static enum FeedType {
		TIMELINE(0),
		CATEGORY(1),
		THING_POPULAR(3),
		SEARCH(4),
		USER_COLLECTION(5),
		USER_LIST(6),
		SALES(7),
		GIFTS(8),
		GIFT_RECOMMEND(9),
		SHOP(10),
		SINGLE(11),
		SAMEDAY_DELIVERY(12),
		FANCY_BOX(13),
		USER_ADDED(14),
		SHUFFLE(15),
		SHOP_SALES(16),
		THING_RECOMMEND(17),
		SALES_POPULAR(18),
		SELLER(19),
		RANDOM_THINGS(20),
		SHOP_EDITOR_PICKS(21),
		NEW_PRODUCTS(22),
		TIMELINE_RECOMMENDED_ITEM(23),
		FEATURED_BANNER(24),
		SELLER_COLLECTION(25),
		// the home's featured posts and the signed-in user's activity: their caches keep these names
		FEATURED(26),
		ACTIVITY_ME(27);

		public final int code;

		/**
		 * Linear search over all values. Any code with no entry, such as 2, falls back to TIMELINE
		 * instead of returning null.
		 */
		static public FeedType fromCode(int code) {
			for( FeedType type : FeedType.values() ) {
				if( type.code == code ) return type;
			}
			return TIMELINE;
		}

		private FeedType(int c) {
			code = c;
		}
	}

	/**
	 * Set once by the constructor. Every branch in request building, caching and paging decisions
	 * reads it.
	 */
	public FeedType feedType2;

	/**
	 * Used only by SHUFFLE. onRangeChanged sets it to the last loaded item's thing id, and 0 means
	 * the next shuffle request sends no current_thing_id.
	 */
	public long currentThingId = 0;
	/**
	 * Used only by RANDOM_THINGS. It comes from the response's extra info, is cleared on page 0
	 * and by reset, and is sent back on later pages.
	 */
	public String seed = null;

	/**
	 * pageParam must be a Long or null, or the cast throws. This returns null unless the feed is
	 * TIMELINE and a page value is given, and it builds the request from the loader's appContext,
	 * not the context argument.
	 */
	public PagedRequest createAltRequest(Context context, int which, int type, String param, Object pageParam) {
		Long pageThingId = (Long)pageParam;
		if( feedType2 != FeedType.TIMELINE || pageThingId == null ) {
			return null;
		}
		ThingFeed req = new ThingFeed(appContext);
		StringBuilder sb = new StringBuilder("https://api.fancy.com/v1/things/timeline");
		req.url = sb.toString();
		sb.setLength(0);
		// The page value becomes top_cursor, and param is appended raw after the count. For
		// example, page 500 and an empty param give
		// "&new-timeline=true&external=true&top_cursor=500&count=21".
		sb.append("&new-timeline=true").append("&external=true").append("&top_cursor=").append(pageThingId);
		sb.append("&count=").append(21).append(param);
		req.query = sb.toString();
		req.allowEmpty = true;
		req.extraQuery = "&thumbs=200,310";
		return req;
	}

	/**
	 * The int type argument is not a feed type here. USER_COLLECTION, USER_ADDED, USER_LIST and
	 * GIFTS send it as user_id, and SELLER sends it as seller_id.
	 */
	public PagedRequest createLoader(Context context, int which, int type, String param, Object pageParam) {
		ThingFeed req = new ThingFeed(appContext);
		Long pageParamValue = (Long)pageParam;
		
		// Shuffle requests do not page. The only continuation value is currentThingId, which is
		// appended when nonzero together with external=true.
		if( feedType2 == FeedType.SHUFFLE ) {
			long shuffleId = currentThingId;
			req.url = "https://api.fancy.com/v1/things/shuffle";
			StringBuilder sb = new StringBuilder();
			sb.append("&user_thumbnail=").append(160);
			if(shuffleId != 0){
				sb.append("&external=true").append("&current_thing_id=").append(shuffleId);
			}
			req.query = sb.toString();
			req.jsonKey = "thing";
			req.usePaging = false;
			req.allowEmpty = true;
			req.useClientToken = true;
		} else {
			// A null page counts as the first page. Page 0 also drops the RANDOM_THINGS seed, so a
			// reload starts a fresh random sequence.
			if( pageParamValue == null ) pageParamValue = 0L;
			if( pageParamValue == 0 ) {
				seed = null;
			}
			StringBuilder sb = new StringBuilder();
			switch( feedType2 ) {
			
			case CATEGORY:
				req.url = "https://api.fancy.com/v1/things/browse";
				sb.setLength(0);
				// This is one of the two cases that URL-encode param; the other is SEARCH. For
				// example, "home decor" on page 0 gives
				// "&category=home%20decor&external=true&count=40".
				if( param != null && param.length() > 0 ) {
					sb.append("&category=").append(Uri.encode(param));
				}
				sb.append("&external=true").append("&count=").append(DEFAULT_COUNT);
				// Cursors are only sent for positive page values, so the first page never carries
				// a cursor.
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.allowEmpty = true;
				req.useClientToken = true;
				break;
				
			// No count or cursor is sent, so every page value produces the same request.
			case THING_POPULAR:
				req.url = "https://api.fancy.com/v1/things/popular";
				req.query = "&external=true";
				req.jsonKey = "posts";
				req.useClientToken = true;
				break;

			case SEARCH:
				req.url = "https://api.fancy.com/v1/things/search";
				sb.setLength(0);
				sb.append("&external=true").append("&autocorrect=true").append("&include_sale_images=true").append("&query=");
				sb.append(Uri.encode(param));
				sb.append("&count=").append(DEFAULT_COUNT);
				// Search pages by number, not cursor, and any nonzero value is sent. For example,
				// page 2 adds "&page=2".
				if( pageParamValue != null && pageParamValue != 0L) {
					sb.append("&page=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;

			case USER_COLLECTION:
				req.url = "https://api.fancy.com/v1/users/collection";
				sb.setLength(0);
				sb.append("&user_id=").append(type);
				sb.append("&external=true").append("&include_sale_images=true");
				// Here and in the cases that append param without encoding, param is copied as
				// given. It must already be encoded query text starting with "&", or be empty.
				sb.append("&count=").append(DEFAULT_COUNT).append(param);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey = "collection";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;

			case USER_ADDED:
				req.url = "https://api.fancy.com/v1/users/added";
				sb.setLength(0);
				sb.append("&user_id=").append(type);
				sb.append("&external=true").append("&include_sale_images=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey = "collection";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;

			case USER_LIST:
				req.url = "https://api.fancy.com/v1/lists/collection";
				sb.setLength(0);
				// param is placed raw as list_id. This case does not set allowEmpty, unlike the
				// collection cases above.
				sb.append("&external=").append("true").append("&include_sale_images=true").append("&list_id=").append(param);
				sb.append("&user_id=").append(type);
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey = "collection";
				req.useClientToken = true;
				break;

			case GIFTS:
				req.url = "https://api.fancy.com/v1/gifts/collections";
				sb.setLength(0);
				sb.append("&external=true").append("&id=").append(param);
				sb.append("&user_id=").append(type);
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey = "collection";
				req.useClientToken = true;
				break;

			case GIFT_RECOMMEND:
				req.url = "https://api.fancy.com/v1/gifts/recommend";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.append(param).toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;
				
			case FANCY_BOX:
				req.url = "https://api.fancy.com/v1/fancybox";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.append(param).toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;
				
			case SHOP:
				req.url = "https://api.fancy.com/v1/shop/browse";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&include_sale_images=true");
				sb.append("&v3=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.append(param).toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;

			case SALES:
				req.url = "https://api.fancy.com/v1/sales/list";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey= "sales";
				req.useClientToken = true;
				break;
				
			case SALES_POPULAR:
				req.url = "https://api.fancy.com/v1/sales/popular";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey= "sales";
				req.useClientToken = true;
				break;


			case SELLER:
				// This uses the same endpoint as SHOP, but narrowed by seller_id from the type
				// argument and with categories included.
				req.url = "https://api.fancy.com/v1/shop/browse";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&include_sale_images=true");
				sb.append("&v3=true");
				sb.append("&include_categories=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				sb.append("&seller_id=").append(type);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.append(param).toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;
				
			case SELLER_COLLECTION:
			    req.url = "https://api.fancy.com/v1/seller/collection";
				sb.setLength(0);
				sb.append("&include_sale_images=true");
				sb.append("&collection_id=").append(param);
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey = "items";
				req.useClientToken = true;
				break;

			case SHOP_SALES:
				req.url = "https://api.fancy.com/v1/shop/sales";
				sb.setLength(0);
				sb.append("&external=true").append("&include_sale_images=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.append(param).toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;

			case SAMEDAY_DELIVERY:
				req.url = "https://api.fancy.com/v1/sales/sameday_delivery";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.append(param).toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;
				
			// This case does not set useClientToken, unlike the other explicit cases.
			case THING_RECOMMEND:
				req.url = "https://api.fancy.com/v1/things/recommend";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&thing_id=").append(param);
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.toString();
				req.jsonKey = "posts";
				req.allowEmpty = true;
				break;
				
			case RANDOM_THINGS:
			    req.url = "https://api.fancy.com/v1/things/random";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&include_sale_images=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				// The seed is appended only after onRangeChanged has stored one from an earlier
				// page of the same sequence.
				if( seed != null ) sb.append("&seed=" + seed);
				req.query = sb.toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;
			
			case SHOP_EDITOR_PICKS:
			    req.url = "https://api.fancy.com/v1/shop/editor_picked";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&include_sale_images=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				req.query = sb.append(param).toString();
				req.jsonKey = "things";
				req.allowEmpty = true;
				req.useClientToken = true;
				break;
				
			case NEW_PRODUCTS:
			    req.url = "https://api.fancy.com/v1/shop/browse";
				sb.setLength(0);
				sb.append("&external=true");
				sb.append("&include_sale_images=true");
				sb.append("&count=").append(DEFAULT_COUNT);
				if( pageParamValue != null && pageParamValue > 0 ) {
					sb.append("&cursor=").append(pageParamValue);
				}
				// This reuses the shop browse endpoint with the newest sort, and ignores param.
				sb.append("&sort_by_price=newest");
				req.query = sb.toString();
				req.jsonKey = "things";
				req.useClientToken = true;
				break;
			
			case TIMELINE_RECOMMENDED_ITEM:
			    req.configure("&feed=recommended", DEFAULT_COUNT, pageParamValue);
			    break;

			// TIMELINE, SINGLE, FEATURED_BANNER, FEATURED and ACTIVITY_ME reach this branch.
			// SHUFFLE was handled before the switch.
			default:
			    // remaining feed types use the generic thing feed with the raw parameter
			    req.configure(param, DEFAULT_COUNT, pageParamValue);
			    break;
			}
		}
		// Applied to every request built here, shuffle included.
		req.extraQuery = "&thumbs=200,310";
		return req;
	}
	
	/**
	 * The feed type's code, not the enum, is what the base class receives.
	 */
	public FeedLoader(Context context, FeedType type, int which, String param, String cacheKey) {
		super(context, type.code, which, param, cacheKey);
		feedType2 = type;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// FeedSource interface implementation
	//
	///////////////////////////////////////////////////////////////////////////
	
	public long getItemTid(ResponseMap map) {
		return StoreItemHelper.getThingId(map);
	}

	public boolean isPaged() {
		// Only SHUFFLE is unpaged, which matches the usePaging = false set on its request.
		return feedType2 != FeedType.SHUFFLE;
	}

	public boolean isBusy() {
		return feedType2 == FeedType.SINGLE;
	}

	public boolean isCacheEnabled () {
	    // Single, shuffle and random feeds are never cached. Their content depends on the current
	    // item or on the seed rather than being a stable list.
	    return feedType2 != FeedType.SINGLE && feedType2 != FeedType.SHUFFLE && feedType2 != FeedType.RANDOM_THINGS;
	}

	public boolean isActive() {
		// Only the timeline counts as active, and onRangeChanged uses this to schedule refreshes.
		return feedType2 == FeedType.TIMELINE;
	}

	public int nextIndex(int index) {
		// An index at or past the list size gives -1. Any smaller index gives index + 1, which can
		// equal the size.
		if( index >= items.size() ) return -1;
		return index + 1;
	}

	public int previousIndex(int index) {
		if( index == 0 && items.size() == 0 ) return -1;
		return index - 1;
	}

	public int getInsertPosition() {
		// New shuffle items are placed right after rangeStart while it lies inside the list. For
		// example, rangeStart 3 with 10 items gives 4; otherwise the result is -1.
		if( feedType2 == FeedType.SHUFFLE && rangeStart < items.size() ) {
			return (int)(rangeStart+1);
		}
		return -1;
	}
	
	public void onRangeChanged(int reason, int what) {
		// The list is written before the state below is updated, so it is saved even for feeds
		// that keep no extra state.
		writeItemList(reason);

		// Reason 0 on the timeline records the check time and schedules the next refresh.
		if( reason == 0 && isActive() ) {
			lastCheckTime = System.currentTimeMillis();
			scheduleRefresh();
		}
		if( feedType2 == FeedType.RANDOM_THINGS ) {
		    seed = (String)extraInfo.get("seed");
		} else if( feedType2 == FeedType.SHUFFLE ) {
			if( items != null && items.size() != 0 ) {
				// The next shuffle request continues from the last loaded item. An empty list
				// resets this to 0, which drops current_thing_id from that request.
				currentThingId = StoreItemHelper.getThingId(items.get(items.size()-1));
			} else {
				currentThingId = 0;
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// static methods
	//
	///////////////////////////////////////////////////////////////////////////
	
	public static HashMap<String, SoftReference<FeedLoader>> instances;
	/**
	 * A strong reference, so the timeline loader with an empty parameter is kept even when its
	 * soft-referenced map entry is cleared.
	 */
	public static FeedLoader timelineInstance;

	public static FeedLoader getInstance(Context context, FeedType type, int which, String param) {
		// The key joins type name, id and encoded parameter. For example, SEARCH, 0 and "a b" give
		// "SEARCH_0_a%20b". The same key is passed to the constructor as the cache key.
		String key = type.toString() + "_" + which + "_" + Uri.encode(param);
		// For TIMELINE, param must not be null because its length is read.
		if( type == FeedType.TIMELINE && param.length() == 0 && timelineInstance != null ) {
			return timelineInstance;
		}

		if( instances == null ) instances = new HashMap<String, SoftReference<FeedLoader>>();
		
		SoftReference<FeedLoader> ref = instances.get(key);
		// A soft reference may have been cleared by the garbage collector. In that case a new
		// loader is created below and replaces the map entry.
		if( ref != null && ref.get() != null ) return ref.get();
		
		// The loader lives in static fields beyond any one screen, so it keeps only the
		// application context.
		context = context.getApplicationContext();
		FeedLoader il = new FeedLoader(context, type, which, param, key);
		instances.put(key, new SoftReference<FeedLoader>(il));
		if( type == FeedType.TIMELINE && param.length() == 0 ) {
			timelineInstance = il;
		}
		return il;
	}

	public static FeedLoader getUserCollectionFeed(Context context) {
		AppPreferences prefs = AppPreferences.getInstance(context);
		// No preferences or no signed-in user id, both read as 0, yields null instead of a loader.
		int userId = prefs == null ? 0 : prefs.getUserId();
		if( userId == 0 ) return null;
		return getInstance(context, FeedType.USER_COLLECTION, userId, "");
	}

	@Override
	public boolean canLoadMore() {
	    return feedType2 != FeedType.SINGLE;
	}

	@Override
	public void saveToBundle(Bundle saveData) {
		// The type is saved as its code, so a restore goes through FeedType.fromCode.
		saveData.putInt("feedtype", feedType2.code);
		saveData.putInt("feedid", feedId);
		saveData.putString("feedparam", feedParam);
	}

	@Override
	public void setParam(String param) {
		// The parameter is not stored on this loader. It is handed to notifyMessage with false and
		// null.
		notifyMessage(param, false, null);
	}

	@Override
	public Object keyOf(ResponseMap map) {
		return StoreItemHelper.getThingId(map);
	}

	@Override
	public String getTableName() {
		return "things";
	}

	@Override
	public ResponseMap getItem2(int position) {
		return getItem(position);
	}

	@Override
	public void setItem(int index, ResponseMap item) {
		if( items == null ) return;
		// An index of -1, or any index on a SINGLE feed, replaces the whole list with just this
		// item. Only -1 reports it as a full load; otherwise listeners get a per-item notice.
		if( index == -1 || feedType2 == FeedType.SINGLE ) {
			items.clear();
			items.add(item);
			updateItem(item);
			if( index < 0 )
				notifyLoaded(0, true, null);
			else
				notifyItem(item, index);
		} else {
			// The index must lie within the list, or List.set throws.
			items.set(index, item);
			updateItem(item);
			notifyItem(item, index);
		}
	}

	@Override
	public int indexOfId(long id, int hintIndex) {
		if( items == null ) return -1;
		// The hint is checked first so the common case costs one comparison. The scan below
		// returns the first match, and -1 means absent or no list.
		if( hintIndex >= 0 && hintIndex < items.size() && id == StoreItemHelper.getThingId(items.get(hintIndex)) )
			return hintIndex;
		// brute force
		for( int i = 0; i < items.size(); i++ ) {
			if( id == StoreItemHelper.getThingId(items.get(i)) )
				return i;
		}
		return -1;
	}

	public ResponseMap findItem(long id, int hintIndex) {
		if( items == null ) return null;

		// Same hint-then-scan order as indexOfId, but this returns the item itself, or null when
		// it is missing or there is no list.
		if( 0 <= hintIndex && hintIndex < items.size() ) {
			ResponseMap item = items.get(hintIndex);
			if( StoreItemHelper.getThingId(item) == id ) return item;
		}
		
		// brute force
		for( int i = 0; i < items.size(); i++ ) {
			ResponseMap item = items.get(i);
			if( StoreItemHelper.getThingId(item) == id ) return item; 
		}
		return null;
	}

	public void removeItem(int position, long tid) {
		// position serves only as a hint. The item is found by thing id, so a stale position still
		// removes the right item.
		int i = indexOfId(tid, position);
		if( i >= 0 ) {
			ResponseMap item = items.get(i);
			items.remove(i);
			deleteItem(item);
			notifyListeners();
		} else {
			// When the id is not in the list, nothing is removed and refreshRequested is set
			// instead.
			refreshRequested = true;
		}
	}

	/**
	 * The items list is not modified here. The item is only written to the store when updateDb is
	 * true, and listeners are told about position.
	 */
	public void insertItem(int position, ResponseMap item, boolean updateDb) {
		if( updateDb ) updateItem(item);
		notifyItem(item, position);
	}

	@Override
	public void reset() {
		super.reset();
		// Cleared after the base reset so the next RANDOM_THINGS request starts without a seed.
		seed = null;
	}
}
