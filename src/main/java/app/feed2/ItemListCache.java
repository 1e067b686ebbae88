/*
 * Caches result lists per thing id in seven LongSparseArrays, one per kind of list, with the same
 * ten-minute expiry and size thresholds as ItemCache. Each list is stored inside a wrapper map
 * that also carries the time it was put, and getList discards a wrapper that is expired or
 * unstamped. reset replaces every map, dropping all cached lists at once.
 */
package app.feed2;

import androidx.collection.LongSparseArray;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;

import java.util.HashSet;

public class ItemListCache {
	
	public static ItemListCache instance = new ItemListCache();
	public static final long CACHE_DURATION = 10 * 60 * 1000;
	public LongSparseArray<ResponseMap> saleCache = null;
	public LongSparseArray<ResponseMap> relatedCache = null;
	public LongSparseArray<ResponseMap> expediaCache = null;
	public LongSparseArray<ResponseMap> appCache = null;
	public LongSparseArray<ResponseMap> userLists = null;
	public LongSparseArray<ResponseMap> collectionLists = null;
	/** A thing's comments, by thing id. */
	public LongSparseArray<ResponseMap> commentLists = new LongSparseArray<ResponseMap>();
	
	public ItemListCache() {
		saleCache = new LongSparseArray<ResponseMap>();
		relatedCache = new LongSparseArray<ResponseMap>();
		expediaCache = new LongSparseArray<ResponseMap>();
		appCache = new LongSparseArray<ResponseMap>();
		userLists = new LongSparseArray<ResponseMap>();
		collectionLists = new LongSparseArray<ResponseMap>();
	}
	
	public void reset() {
		saleCache = new LongSparseArray<ResponseMap>();
		relatedCache = new LongSparseArray<ResponseMap>();
		expediaCache = new LongSparseArray<ResponseMap>();
		appCache = new LongSparseArray<ResponseMap>();
		userLists = new LongSparseArray<ResponseMap>();
		collectionLists = new LongSparseArray<ResponseMap>();
		commentLists = new LongSparseArray<ResponseMap>();
	}
	
	/**
	 * Ids are collected first and removed after the loop, because removing while walking by
	 * position would shift later entries and skip some; a missing or non-positive stamp counts as
	 * stale.
	 */
	public void evictStale(LongSparseArray<ResponseMap> cache, long minAge) {
		long now = System.currentTimeMillis();
		HashSet<Long> removeList = new HashSet<Long>();
		
		for (int i = 0; i < cache.size(); i++) {
			long thingId = cache.keyAt(i);
			ResponseMap row = cache.get(thingId);
			long stamp = row.getLong("__app_cache_timestamp__");
			if (stamp <= 0 || (now - stamp > minAge)) {
				removeList.add(thingId);
			}
		}
		for (long id : removeList) {
			cache.remove(id);
		}
	}
	
	/**
	 * A null list stores nothing but still trims. Example: with 31 entries, 5 of them between 4
	 * and 9 minutes old, the 10-minute pass keeps all 31, so the 3-minute pass runs and removes
	 * those 5.
	 */
	public final void putList(LongSparseArray<ResponseMap> cache, long thingId, ResultList list) {
		long now = System.currentTimeMillis();
		if (list != null) {
			ResponseMap storage = new ResponseMap();
			storage.put("__app_cache_timestamp__", now);
			storage.put("__app_cache_list__", list);
			cache.put(thingId, storage);
		}
		
		if (cache.size() > ItemCache.CACHE_MIN_SIZE) {
			evictStale(cache, CACHE_DURATION);
		}
		
		if (cache.size() > ItemCache.CACHE_MAX_SIZE) {
			evictStale(cache, CACHE_DURATION * 3 / 10);
		}
	}
	
	public final ResultList getList(LongSparseArray<ResponseMap> cache, long thingId) {
		// Returns null both for an unknown id and for an expired entry, which it also removes from
		// the map.
		ResponseMap result = cache.get(thingId, null);
		if (result == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		long stamp = result.getLong("__app_cache_timestamp__");
		if (stamp > 0) {
			if ((now - stamp) <= CACHE_DURATION) {
				return result.getList("__app_cache_list__");
			}
		}
		cache.remove(thingId);
		return null;
	}

}
