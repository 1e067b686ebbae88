/*
 * Keeps the featured list as a cached, paged feed whose entries wrap a thing or article object,
 * and answers lookups by thing id. Pages are fetched 40 at a time with a string cursor, and
 * createAltRequest asks for a single entry above the top cursor. Lookups unwrap each entry with
 * ObjectJsonParser.getThingObject and compare thing ids, trying the caller's index hint first and
 * then scanning the whole list. Changes are saved through updateItem, and listeners are told
 * through notifyItem or notifyListeners.
 */
package app.feed2;

import android.content.Context;

import app.api.request.ServerApi;
import app.data.ObjectJsonParser;
import app.data.StoreItemHelper;

public class FeaturedFeed extends PersistentItemList implements FeedSource {
	
	public static FeaturedFeed instance = null;
	
	/**
	 * One shared instance is built lazily from the first caller's context; contexts passed on
	 * later calls are ignored.
	 */
	public static FeaturedFeed getInstance(Context ctx) {
		if (instance == null)
			instance = new FeaturedFeed(ctx);
		return instance;
	}

	public FeaturedFeed(Context ctx) {
		super(ctx, 0, 0, "", "FEATURED");
	}
	
    @Override
    public boolean isPaged() {
    	return true;
    }

	@Override
	public String getTableName() {
		return "featured_items";
	}
	
	@Override
	public boolean isCacheEnabled() {
		return true;
	}

	@Override
	public ServerApi.PagedRequest<?> createLoader(Context ctx, int feedType, int feedId,
			String feedParam, Object nextCursor) {
    	// Featured cursors are strings, and PagedFeed.load passes null on a refresh, which starts
    	// from the first page.
    	String featuredCursor = (String)nextCursor;
		ServerApi.FeaturedPosts loader = new ServerApi.FeaturedPosts(ctx);
		loader.cursorParam = featuredCursor;
		loader.limit = 40;
		return loader;
	}
	
	@Override
	public Object keyOf(ServerApi.ResponseMap item) {
		// Entries are keyed by their featured_id, not by the thing id that the lookup methods use.
		return item == null ? null : (String) item.get("featured_id");
	}
	
	@Override
	public int previousIndex(int position) {
		// Walks backward past positions where getItem2 gives null, and returns -1 when no earlier
		// one is left.
		if (items.size() == 0)
			return -1;
		for (int i = position-1; i >= 0; i--) {
			ServerApi.ResponseMap item = getItem2(i);
			if (item != null)
				return i;
		}
		return -1;
	}
	
	@Override
	public int nextIndex(int position) {
		for (int i = position+1; i < items.size(); i++) {
			ServerApi.ResponseMap item = getItem2(i);
			if (item != null)
				return i;
		}
		return -1;
	}
	
	@Override
	public long getItemTid(ServerApi.ResponseMap item) {
		return StoreItemHelper.getThingId(ObjectJsonParser.getThingObject(item));
	}
	
	@Override
	public void setParam(String newParam) {
		notifyMessage(newParam, false, null);
	}

	@Override
	public ServerApi.PagedRequest<?> createAltRequest(Context ctx, int feedType,
			int feedId, String feedParam, Object topCursor) {
    	String featuredCursor = (String)topCursor;
		ServerApi.FeaturedPosts loader = new ServerApi.FeaturedPosts(ctx);
		loader.topCursorParam = featuredCursor;
		loader.limit = 1;
		return loader;
	}
	
	@Override
	public boolean isActive() {
		return true;
	}


	@Override
	public int indexOfId(long thingId, int contextIndex) {
		if (items == null)
			return -1;
		
		// The hint is checked first so the common case costs one comparison; an out-of-range hint
		// such as -1 goes straight to the full scan.
		if (contextIndex >= 0 && contextIndex < items.size()) {
			ServerApi.ResponseMap thing = ObjectJsonParser.getThingObject(items.get(contextIndex));
			if (StoreItemHelper.getThingId(thing) == thingId) {
				return contextIndex;
			}
		}
		
		for (int i = 0; i < items.size(); i++) {
			ServerApi.ResponseMap thing = ObjectJsonParser.getThingObject(items.get(i));
			if (StoreItemHelper.getThingId(thing) == thingId) {
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	public void removeItem(int contextIndex, long id) {
		// When the id is not found, refreshRequested is set instead, which makes the next
		// PagedFeed.load a refresh even when it is called as loadMore.
		int pos = indexOfId(id, contextIndex);
		if (pos >= 0) {
			ServerApi.ResponseMap item = items.get(pos);
			items.remove(pos);
			deleteItem(item);
			notifyListeners();
		} else
			refreshRequested = true;
	}
	
	@Override
	public void insertItem(int index, ServerApi.ResponseMap item, boolean front) {
		// item is the thing that findItem handed out; the entry that holds it is stored and notified.
		index = indexOfId(StoreItemHelper.getThingId(item), index);
		if (index < 0)
			return;
		ServerApi.ResponseMap newItem = items.get(index);
		// Only a front insert writes the entry back through updateItem; in both cases listeners
		// are told about the entry at its found index.
		if (front)
			updateItem(newItem);
		notifyItem(newItem, index);
	}

	/**
	 * Writes the featured item at index back to the cache once its object (the thing or article
	 * that getItem2 hands out) has changed in place.
	 */
	public void updateItem(int index, ServerApi.ResponseMap object) {
		ServerApi.ResponseMap item = getItem(index);
		if (item == null) return;
		// The changed object is stored under the entry's object key before the entry is saved.
		item.put("object", object);
		updateItem(item);
	}

	@Override
	public ServerApi.ResponseMap getItem2(int position) {
		ServerApi.ResponseMap item = getItem(position);
		return item == null ? null : ObjectJsonParser.getThingObject(item);
	}
	
	@Override
	public void setItem(int index, ServerApi.ResponseMap from) {
		ServerApi.ResponseMap newItem;
		
		// Index -1 replaces the whole list with one new entry that wraps from, placed at position
		// 0.
		if (index == -1) {
			items.clear();
			newItem = new ServerApi.ResponseMap();
			ObjectJsonParser.setFeaturedThing(newItem, from);
			items.add(newItem);
			index = 0;
		} else {
			newItem = items.get(index);
			ObjectJsonParser.setFeaturedThing(newItem, from);
		}
		
		updateItem(newItem);
		notifyItem(newItem, index);
	}
	
	@Override
	public ServerApi.ResponseMap findItem(long thingId, int contextIndex) {
		if (items == null)
			return null;
		
		if (contextIndex >= 0 && contextIndex < items.size()) {
			ServerApi.ResponseMap thing = ObjectJsonParser.getThingObject(items.get(contextIndex));
			if (StoreItemHelper.getThingId(thing) == thingId) {
				// Returns the unwrapped object rather than its entry; insertItem later maps such
				// an object back to its entry by thing id.
				return thing;
			}
		}
		
		for (int i = 0; i < items.size(); i++) {
			ServerApi.ResponseMap thing = ObjectJsonParser.getThingObject(items.get(i));
			if (StoreItemHelper.getThingId(thing) == thingId) {
				return thing;
			}
		}
		
		return null;
	}
	
	
	@Override
	public boolean canLoadMore() {
		// This method never reports more pages, and isBusy never blocks PagedFeed.load.
		return false;
	}
	
	@Override
	public boolean isBusy() {
		return false;
	}
}
