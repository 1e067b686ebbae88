/*
 * Serves a ResultList of response maps as a FeedSource, answering index, lookup and edit calls
 * directly against that list. Items are matched by the thing id that StoreItemHelper reads from
 * each map, and lookups try a caller-supplied position before scanning. The feed type, id and
 * param are used here only when state is written to a Bundle.
 */
package app.feed2;

import android.content.Context;
import android.os.Bundle;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.StoreItemHelper;

/**
 * Adapts a ResultList to the FeedSource interface.
 */
public class FeedAdapter implements FeedSource {
	
	public Context context;
	public FeedLoader.FeedType feedType;
	public int feedId;
	public String feedParam;
	public ResultList items;
	
	public FeedAdapter(Context context, FeedLoader.FeedType feedType, int feedId, String feedParam, ResultList items) {
		this.context = context;
		this.feedType = feedType;
		this.feedId = feedId;
		this.feedParam = feedParam;
		this.items = items;
	}
	
	/**
	 * Builds a SINGLE-type adapter with feed id 0 and an empty param around the given list.
	 */
	public FeedAdapter(Context context, ResultList items) {
		this.context = context;
		feedType = FeedLoader.FeedType.SINGLE;
		feedId = 0;
		feedParam = "";
		this.items = items;
	}
	
	public FeedAdapter(Context context, ResponseMap single) {
		this(context, new ResultList(single));
	}

	@Override
	public void setParam(String search) {
	}

	@Override
	public void saveToBundle(Bundle bundle) {
		// The type is stored by its numeric code, and these three keys must match whatever reads
		// the state back.
		bundle.putInt("feedtype", feedType.code);
		bundle.putString("feedparam", feedParam);
		bundle.putInt("feedid", feedId);
	}

	@Override
	public boolean canLoadMore() {
		return true;
	}
	
	@Override
	public int nextIndex(int index) {
		if (index >= items.size()) {
			return -1;
		}
		return index + 1;
	}

	@Override
	public int previousIndex(int index) {
		// Index 0 yields -1 either way: directly when the list is empty, otherwise through index -
		// 1.
		if (index == 0 && items.size() == 0) {
			return -1;
		}
		return index - 1;
	}
	
	@Override
	public int indexOfId(long id, int hint) {
		if (items == null) {
			return -1;
		}
		// A correct hint costs one comparison; a stale or out-of-range hint, such as 7 in a 5-item
		// list, falls through to the full scan, which returns the first match when ids repeat.
		if (hint >= 0 && hint < items.size()) {
			if (id == StoreItemHelper.getThingId(items.get(hint))) {
				return hint;
			}
		}
		for (int i = 0; i < items.size(); i++) {
			if (id == StoreItemHelper.getThingId(items.get(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public ResponseMap getItem2(int index) {
		// Out-of-range indexes, including -1 from nextIndex or previousIndex, give null instead of
		// throwing.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}
	
	@Override
	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}
	
	@Override
	public ResponseMap findItem(long id, int hint) {
		if (items == null) {
			return null;
		}
		ResponseMap checkItem = null;
		if (hint >= 0 && hint < items.size()) {
			checkItem = items.get(hint);
			if (StoreItemHelper.getThingId(checkItem) == id) {
				return checkItem;
			}
		}
		for (int i = 0; i < items.size(); i++) {
			checkItem = items.get(i);
			if (StoreItemHelper.getThingId(checkItem) == id) {
				return checkItem;
			}
		}
		return null;
	}
	
	@Override
	public void setItem(int index, ResponseMap item) {
		// An index of -1 replaces the whole list with this single item; any other index overwrites
		// in place and must lie within the list.
		if (index == -1) {
			items.clear();
			items.add(item);
		} else {
			items.set(index, item);
		}
	}
	
	@Override
	public void insertItem(int index, ResponseMap item, boolean animated) {
	}
	
	@Override
	public void removeItem(int hint, long searchId) {
		// The item is located by searchId with the hint only as a first guess, so a shifted
		// position still removes the right entry and an unknown id removes nothing.
		int index = indexOfId(searchId, hint);
		if (index >= 0) {
			ResponseMap searchItem = items.get(index);
			items.remove(index);
		}
	}
	
	@Override
	public Context getContext() {
		return context;
	}
	
}
