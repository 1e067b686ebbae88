/*
 * Caches response maps by their sale_id, stamping each with the time it was added, and get drops
 * an entry that is unstamped or older than ten minutes. Each add also trims the whole cache once
 * it grows past its size thresholds; a shared instance is exposed statically.
 */
package app.feed2;

import android.util.SparseArray;

import app.api.request.FancyApi.ResponseMap;

import java.util.HashSet;

public class ItemCache {
	
	public static ItemCache instance = new ItemCache();
	static final long CACHE_DURATION = 10 * 60 * 1000;
	static final int CACHE_MIN_SIZE = 10;
	static final int CACHE_MAX_SIZE = 30;
	public SparseArray<ResponseMap> items = null;
	
	public ItemCache() {
		items = new SparseArray<ResponseMap>();
	}
	
	public void add(ResponseMap item) {
		long now = System.currentTimeMillis();
		if (item != null) {
			int index = item.getInt("sale_id");
			item.put("__app_cache_timestamp__", now);
			items.put(index, item);
		}
		
		// Trimming runs even when item is null. Above 10 entries, everything older than 10 minutes
		// (600000 ms) goes; if more than 30 remain, the cutoff tightens to 3 minutes, as 600000 *
		// 3 / 10 = 180000 ms.
		if (items.size() > CACHE_MIN_SIZE) {
			evictOld(items, CACHE_DURATION);
		}
		
		if (items.size() > CACHE_MAX_SIZE) {
			evictOld(items, CACHE_DURATION * 3 / 10);
		}
	}
	
	public ResponseMap get(int index) {
		ResponseMap result = items.get(index);
		if (result == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		long stamp = result.getLong("__app_cache_timestamp__");
		if (stamp > 0) {
			if ((now - stamp) <= CACHE_DURATION) {
				return result;
			}
		}
		items.remove(index);
		return null;
	}
	
	public void evictOld(SparseArray<ResponseMap> source, long cacheDuration) {
		long now = System.currentTimeMillis();
		HashSet<Integer> removeList = new HashSet<Integer>();
		
		for (int i = 0; i < source.size(); i++) {
			int key = source.keyAt(i);
			ResponseMap item = source.get(key);
			long stamp = item.getLong("__app_cache_timestamp__");
			if (stamp <= 0 || (now - stamp > cacheDuration)) {
				removeList.add(key);
			}
		}
		for (int key : removeList) {
			source.remove(key);
		}
	}

}
