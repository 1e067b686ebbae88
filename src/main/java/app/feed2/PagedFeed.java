/*
 * Holds a cursor-paged list of response maps and notifies weakly held listeners as pages arrive.
 * load asks the subclass for a request through createLoader, passing the next cursor or null on a
 * refresh, and merges the returned page into items. One loadToken ticket marks the request in
 * flight, so overlapping calls start nothing new and late answers from replaced requests are
 * dropped. Subclasses shape results through onItemsLoaded, getInsertPosition, isPaged and isBusy.
 */
package app.feed2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.api.request.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class PagedFeed<KEY_TYPE> {
		
		/**
		 * All callbacks default to empty bodies, so a receiver overrides only the events it needs.
		 */
		public static class FeedListener {
			
			public void onLoaded(PagedFeed<?> self, int oldCount, int newCount, boolean refresh, Object extra) {
				
			}
			
			public void onItemChanged(PagedFeed<?> self, int index) {
				
			}
			
			public void onReset(PagedFeed<?> self) {
				
			}
			
			public void onError(PagedFeed<?> self, String message) {
				
			}
			
			public void onItemAdded(PagedFeed<?> self, ServerApi.ResponseMap item, int index) {
				
			}
		}
		
	
		// item list, and paging state
    	public int feedType;
    	public int feedId;
    	public String feedParam;
    	
    	// list of items
    	public ServerApi.ResultList items;
    	
    	// next cursor, in native type
    	public KEY_TYPE nextCursor;
    	
    	/**
    	 * The top cursor from the last page; reset and reload clear it.
    	 */
    	public KEY_TYPE pageToken;
    	
    	// paging range
    	public long rangeStart = 0;
    	public long rangeEnd = 0;
    	
    	// end of list?
    	public boolean reachedEnd;
    	
    	// current loading operation ticket #
    	public long loadToken;
    	
    	/**
    	 * refreshing is true while a refresh request is out; refreshRequested forces the next load
    	 * to be a refresh and is cleared once a page is merged.
    	 */
    	public boolean refreshing;
    	public boolean refreshRequested;
    	
    	/**
    	 * Listeners are held weakly, so a caller must keep its own strong reference; entries whose
    	 * listener is gone are pruned as the list is walked.
    	 */
    	public ArrayList<WeakReference<FeedListener>> listeners;
    	public ServerApi.ResponseMap extraInfo;
    	
    	public Context appContext;
    	
    	public PagedFeed(Context ctx, int feedType, int feedId, String feedParam) {
    		nextCursor = null;
    		pageToken = null;
    		rangeStart = 0;
    		rangeEnd = 0;
    		reachedEnd = false;
    		loadToken = 0;
    		refreshing = false;
    		refreshRequested = false;
    		appContext = ctx.getApplicationContext();
    		this.feedType = feedType;
    		this.feedId = feedId;
    		// A null parameter is stored as "", so feedParam is never null after construction.
    		this.feedParam = feedParam == null ? "" : feedParam;
    		
    		items = null;
    		listeners = new ArrayList<WeakReference<FeedListener>>();
    	}

    	public void saveToBundle(Bundle toSave) {
    		toSave.putInt("feedtype", feedType);
    		toSave.putInt("feedid", feedId);
    		toSave.putString("feedparam", feedParam);
    	}

    	public Context getContext() {
    		return appContext;
    	}
    	
    	public void reset() {
    		// Leaves items null, so the next page loaded becomes the list itself instead of being
    		// merged.
    		items = null;
    		loadToken = 0;
    		refreshing = false;
    		pageToken = null;
    		nextCursor = null;
    		rangeStart = 0;
    		rangeEnd = 0;
    		reachedEnd = false;
    	}
    	
    	public boolean isPaged() {
    		return true;
    	}
    	
    	public void reload(FeedListener rlis) {
    		loadToken = 0;
    		pageToken = null;
    		nextCursor = null;
    		reachedEnd = false;
    		// Unlike reset, this starts from an empty list; clearListeners also zeroes loadToken,
    		// so a request already out is ignored when it answers.
    		items = new ServerApi.ResultList();
    		loadToken = 0;
        	clearListeners();
        	addListener(rlis);
    	}
    	
    	public void setRange(long start, long end) {
    		rangeStart = start;
    		rangeEnd = end;
    	}
    	
    	public boolean refresh(Activity act) {
    		return load(true, null, act);
    	}
    	
    	public boolean loadMore() {
    		return load(false, null, null);
    	}
    	
    	public boolean isBusy() {
    		return false;
    	}
    	
    	public int getInsertPosition() {
    		return -1;
    	}
    	
    	public void onItemsLoaded(ServerApi.ResultList result) {
    		// override
    	}
    	
    	public void onRangeChanged(int oldPos, int newPos) {
    		// override
    	}

    	/** An item was put into items at index: the range from there to the end changed. */
    	public void notifyInserted(int index) {
    		// Reports the range from index to the current size; for example, an insert at 3 into a
    		// list that now holds 11 gives (3, 11).
    		onRangeChanged(index, items.size());
    	}
    	
    	public void addListener(FeedListener lis) {
			if (listeners == null)
				return;
			// Walks backward so removing a dead reference does not skip the next entry, and an
			// identity match returns without adding a duplicate.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				FeedListener tlis = listeners.get(i).get();
				if (tlis == null)
					listeners.remove(i);
				else if (tlis == lis)
					return;
			}
			listeners.add(new WeakReference<FeedListener>(lis));
		}
		
    	public void clearListeners() {
    		// Zeroing the ticket means a request already in flight no longer matches loadToken, so
    		// its result is dropped.
    		loadToken = 0;
    		listeners.clear();
    	}
    	
    	public void notifyListeners() {
        	// Each listener is called in its own try block, so one that throws does not stop the
        	// rest.
        	for (int i = listeners.size() - 1; i >= 0; i--) {
        		try {
        			WeakReference<FeedListener> ref = listeners.get(i);
        			if (ref.get() == null) listeners.remove(i);
	        		else ref.get().onReset(this);
        		} catch (Throwable e) {
        			e.printStackTrace();
        		}
        	}
		}
		
		/**
		 * insPos is the item count before the merge, which is 0 on a refresh.
		 */
		public void notifyLoaded(int insPos, boolean refresh, Object extra) {
        	for (int i = listeners.size() - 1; i >= 0; i--) {
        		try {
        			WeakReference<FeedListener> ref = listeners.get(i);
        			if (ref.get() == null) listeners.remove(i);
	        		else ref.get().onLoaded(this, insPos, items.size(), refresh, extra);
        		} catch (Throwable e) {
        			e.printStackTrace();
        		}
        	}
		}
		
		public void notifyProgress(int progCount) {
        	for (int i = listeners.size() - 1; i >= 0; i--) {
        		WeakReference<FeedListener> ref = listeners.get(i);
        		if (ref.get() == null) {
        			listeners.remove(i);
        		} else {
        			ref.get().onItemChanged(this, progCount);
        		}
        	}
		}
		
		public void notifyItem(ServerApi.ResponseMap item, int index) {
        	for (int i = listeners.size() - 1; i >= 0; i--) {
        		try {
        			WeakReference<FeedListener> ref = listeners.get(i);
        			if (ref.get() == null) listeners.remove(i);
	        		else ref.get().onItemAdded(this, item, index);
        		} catch (Throwable e) {
        			e.printStackTrace();
        		}
        	}
		}
		
		public void notifyMessage(String message, boolean refresh, Activity act) {
        	for (int i = listeners.size() - 1; i >= 0; i--) {
        		try {
        			WeakReference<FeedListener> ref = listeners.get(i);
        			if (ref.get() == null) listeners.remove(i);
	        		else ref.get().onError(this, message);
        		} catch (Throwable e) {
        			e.printStackTrace();
        		}
        	}
		}
    	
    	public Object getExtra(String key) {
    		if (key == null || extraInfo == null)
    			return null;
    		return extraInfo.get(key);
    	}
    	
    	public boolean isEmpty() {
    		return items == null || items.size() == 0;
    	}
    	
    	public ServerApi.ResponseMap getItem(int position) {
    		// Out-of-range positions give null, and items must already exist.
    		if (position < 0 || position >= items.size())
    			return null;
    		return items.get(position);
    	}
    	
    	public boolean load(boolean atTop, final Object extra, final Activity act) {
    		// A pending refreshRequested turns an ordinary loadMore into a refresh.
    		final boolean refresh = atTop || refreshRequested;
    		
    		if (isBusy())
    			return false;
    		// A refresh ignores reachedEnd, so it can restart a list that has ended.
    		if (!refresh && reachedEnd)
    			return false;
    		// A request is already out, so this reports success without starting another.
    		if (loadToken != 0)
    			return true;
    		
    		("doLoadNextPage " + toString() + " " + nextCursor + " refresh:" + refresh).toString();
    		
    		refreshing = refresh;
    		// The start time serves as the ticket, and requestTime keeps this request's copy for
    		// the callbacks to compare against.
    		loadToken = System.currentTimeMillis();
    		final long requestTime = loadToken;
			final ServerApi.PagedRequest<KEY_TYPE> loader = createLoader(appContext, feedType, feedId, feedParam, refresh ? null : nextCursor);

			if (loader == null)
				return false;

			loader.start(new ServerApi.PagedListener<KEY_TYPE>() {
					
					@Override
					public void onError(String message) {
						// Only the current request may clear the ticket and report its error.
						if (loadToken == requestTime) {
							loadToken = 0;
							refreshing = false;
							notifyMessage(message, refresh, act);
						}
					}
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onResult(ServerApi.ResultList result, ServerApi.PageCursors<KEY_TYPE> cursors) {
						
						// A newer load, reload or clearListeners has replaced the ticket, so this
						// answer is dropped.
						if (loadToken != requestTime)
							return;

		            	if (refresh) {
		            		// reset zeroes loadToken, so the ticket is put back to keep the load
		            		// marked busy while listeners run; a load they start then returns true
		            		// instead of sending a second request.
		            		reset();
		            		loadToken = requestTime;
		            	}
						
						// This is taken after a refresh has reset the list, so it is 0 on a
						// refresh.
						int oldCount = items == null ? 0 : items.size();
						
		        		if (result.meta != null)
		        			extraInfo = result.meta;
		        		
		        		nextCursor = cursors.nextCursor;
		        		pageToken = cursors.topCursor;
		        		// Runs before the merge, so a subclass can remove entries from the page
		        		// before they reach items.
		        		onItemsLoaded(result);
		        		
	            		// process result
	            		if (items != null && items.size() != 0) {
	            			// merge lists
	            			
	            			
	            			int insertPos = getInsertPosition();
	            			// The default insert position is -1, so pages are appended; a valid
	            			// position from a subclass splices the page in there instead.
	            			if (insertPos < 0 || insertPos > items.size())
	            				items.addAll(result);
	            			else
	            				items.addAll(insertPos, result);
	            		} else {
	            			// new list
	            			items = result;
	            		}

	            		// determine if we've reached the end
	            		if (!isPaged() || nextCursor != null) {
		            		// A paged feed with a null next cursor ends at once; otherwise, paged
		            		// or not, the list ends when the cursor is Long 0 or the page came
		            		// back empty.
		            		if ((nextCursor instanceof Long && ((Long)nextCursor).longValue() == 0) ||
		            				result.size() == 0) 
		            			reachedEnd = true;
	            		} else {
	            			reachedEnd = true;
	            		}
	            		
	            		notifyLoaded(oldCount, refresh, extra);
	            		// The ticket is released only after listeners have seen the page.
	            		loadToken = 0;
	            		refreshing = false;
	            		refreshRequested = false;
	            		
	            		onRangeChanged(oldCount, items.size());
					}
				});
        		
    		return true;
    	}
    	
    	/**
    	 * Builds the request for one page, where a null cursor means the first page.
    	 */
    	public abstract ServerApi.PagedRequest<KEY_TYPE> createLoader(Context ctx, int feedType, int feedId, 
    			String feedParam, KEY_TYPE nextCursor);
    	
    	public abstract KEY_TYPE keyOf(ServerApi.ResponseMap item);
	}
