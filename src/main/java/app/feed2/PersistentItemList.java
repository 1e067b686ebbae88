/*
 * Paged feed that mirrors its items and paging state into a per-list SQLite table and a
 * "parameter" table, and polls for newer items. loadItems either answers from in-memory or
 * supplied items or starts ItemListLoader to read the cache. writeItemList snapshots a range and
 * persists it on one shared writer thread. scheduleRefresh and checkNewItems form a loop that
 * keeps at most one refreshTask pending and rechecks five minutes after each check while the list
 * is active. Every database step is skipped when isCacheEnabled is false.
 */
package app.feed2;

import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.PagedListener;
import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Process;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PersistentItemList<KEY_TYPE> extends PagedFeed<KEY_TYPE> {
	
	public FeedDatabaseHelper dbHelper;
	/**
	 * 0 means no check has happened yet, which makes scheduleRefresh check immediately.
	 */
	public long lastCheckTime = 0;
	/**
	 * Restored from parameter 4 by the loader. A value of 0 means the cache never expires by age.
	 */
	public long lastWriteTime;
	public long creationTime = System.currentTimeMillis();
	public String name;
	
	public PersistentItemList(Context appContext, int feedType, int feedId, String feedParam, String name) {
		super(appContext, feedType, feedId, feedParam);
		this.name = name;
		Context context = this.appContext;
		String tableName = getTableName();
		// one helper is shared per database name and table
		if (FeedDatabaseHelper.instances == null) {
			FeedDatabaseHelper.instances = new HashMap<>();
		}
		// Lists with the same name and table share one helper. Changing either part gives a
		// separate helper.
		String helperKey = name + "::" + tableName;
		FeedDatabaseHelper helper = FeedDatabaseHelper.instances.get(helperKey);
		if (helper == null) {
			helper = new FeedDatabaseHelper(context, name, tableName);
			FeedDatabaseHelper.instances.put(helperKey, helper);
		}
		this.dbHelper = helper;
	}
	
	public abstract boolean isActive();
	
	public abstract PagedRequest<KEY_TYPE> createAltRequest(Context context, int feedType, int feedId, String feedParam, KEY_TYPE startPageToken);
	public abstract boolean isCacheEnabled();
	public abstract long getItemTid(ResponseMap item);
	public abstract String getTableName();
	
	@Override
	public void onRangeChanged(final int start, int end) {
		writeItemList(start);
		// Only a write from position 0, which is a full rewrite, restarts the polling timer.
		if (start == 0 && isActive()) {
			lastCheckTime = System.currentTimeMillis();
			scheduleRefresh();
		}
	}
	
	@Override
	public int getInsertPosition() {
        return -1;
    }
	
	public void deleteItem(final ResponseMap item) {
		String message = "deleteItemFromDatabase " + name + " " + keyOf(item);
		if (!isCacheEnabled()) return;
		
		new Thread() {
			@Override
			public void run() {
				long tmpId = 0;
				String tmpSid = "";
				KEY_TYPE key = keyOf(item);
				// Numeric keys go into lid with sid "", and other keys into sid with lid 0. For
				// example, 42L matches lid "42" and sid "", while "abc" matches lid "0" and sid
				// "abc".
				if(key instanceof Long) tmpId = (Long) key;
				else if(key instanceof Integer) tmpId = (Integer) key;
				else if(key instanceof String) tmpSid = (String) key;
				else tmpSid = key.toString();
				
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				
				try {
					db.delete(getTableName(), "lid=? AND sid=?", new String[] {String.valueOf(tmpId), tmpSid});
					
					db.setTransactionSuccessful();
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				
				// Without setTransactionSuccessful, for example after an error, this rolls the
				// delete back.
				db.endTransaction();
			}
		}.start();
	}
	
	public void updateItem(final ResponseMap item) {
		String message = "updateItemInDatabase " + name + " " + keyOf(item);
		if (!isCacheEnabled()) return;
		
		new Thread() {
			@Override
			public void run() {
				long tmpId = 0;
				String tmpSid = "";
				KEY_TYPE key = keyOf(item);
				if(key instanceof Long) tmpId = (Long) key;
				else if(key instanceof Integer) tmpId = (Integer) key;
				else if(key instanceof String) tmpSid = (String) key;
				else tmpSid = key.toString();
				
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				
				try {
					ContentValues row = new ContentValues();
					row.put("obj", item.toBytes());
					// Only the obj column is rewritten. If no row matches both lid and sid,
					// nothing is inserted.
					db.updateWithOnConflict(getTableName(), row, "lid=? AND sid=?", new String[] {String.valueOf(tmpId), tmpSid}, SQLiteDatabase.CONFLICT_IGNORE);
					
					db.setTransactionSuccessful();
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				
				db.endTransaction();
			}
		}.start();
	}
	
	@Override
	public void reset() {
		super.reset();
		if (!isCacheEnabled()) return;
		
		// Unlike the other writes, this one runs on the caller's thread.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		
		try {
			db.execSQL("DELETE FROM " + getTableName());
			db.execSQL("DELETE FROM parameter");
			
			db.setTransactionSuccessful();
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		
		if (db.isOpen() && db.inTransaction()) db.endTransaction();
	}

	private static void putParameter(SQLiteDatabase db, ContentValues row, int key, Object value) {
		// A null value removes the setting's row instead of storing anything.
		if (value == null) {
			db.delete("parameter", "key=?", new String[] {String.valueOf(key)});
		}
		else {
			long longValue = 0;
			String strValue = "";
			
			// Uses the same split as the item keys, so the loader can tell a numeric cursor from a
			// string one.
			if(value instanceof Long) longValue = (Long) value;
			else if(value instanceof Integer) longValue = (Integer) value;
			else if(value instanceof String) strValue = (String) value;
			else strValue = value.toString();
			
			row.put("key", key);
			row.put("value", longValue);
			row.put("strvalue", strValue);
			db.insertWithOnConflict("parameter", null, row, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	
	private static void putLongParameter(SQLiteDatabase db, ContentValues row, int key, long value) {

		row.put("key", key);
		row.put("value", value);
		row.put("strvalue", "");
		db.insertWithOnConflict("parameter", null, row, SQLiteDatabase.CONFLICT_REPLACE);

	}

	/**
	 * lastWriteTime is set on the caller's thread before the worker starts, so parameter 4 records
	 * this call's time. Items and paging fields are copied on the caller's thread, and writes run in
	 * call order on one worker.
	 */
	public void writeItemList(final int start) {
		if (!isCacheEnabled()) return;
		
		this.lastWriteTime = System.currentTimeMillis();
		// The copy is taken here so the worker never reads the live list. For example, size 30 and
		// start 20 copy items 20 to 29, and start > size copies nothing.
		final int size = items.size();
		final Object[] snapshot = new Object[Math.max(0, size - start)];
		for (int i = start; i < size; i++) snapshot[i - start] = items.get(i);
		final Object cursorSnap = nextCursor;
		final Object tokenSnap = pageToken;
		final long rangeStartSnap = rangeStart;
		final boolean reachedEndSnap = reachedEnd;
		final long writeTimeSnap = lastWriteTime;
		final long rangeEndSnap = rangeEnd;
		
		writeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_LESS_FAVORABLE);
				String message = "writeItemListToDatabase " + name + " " + start + " " + size + " " + tokenSnap;
				
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				
				try {
					// Position 0 means a full rewrite, so both tables are emptied first. Any other
					// start appends rows.
					if (start == 0) {
						db.execSQL("delete from " + getTableName());
						db.execSQL("delete from parameter");
					}
					
					ContentValues row = new ContentValues();
					for (int i = 0; i < snapshot.length; i++) {
						ResponseMap item = (ResponseMap) snapshot[i];
						long tmpId = 0;
						String tmpSid = "";
						row.clear();
						
						KEY_TYPE key = keyOf(item);
						if(key instanceof Long) tmpId = (Long) key;
						else if(key instanceof Integer) tmpId = (Integer) key;
						else if(key instanceof String) tmpSid = (String) key;
						else tmpSid = key.toString();
						
						row.put("lid", tmpId);
						row.put("sid", tmpSid);
						row.put("tid", getItemTid(item));
						row.put("obj", item.toBytes());
						db.insert(getTableName(), null, row);
					}
					
					row.clear();
					putParameter(db, row, 0, cursorSnap);
					putParameter(db, row, 1, tokenSnap);
					putLongParameter(db, row, 2, rangeStartSnap);
					putLongParameter(db, row, 3, reachedEndSnap ? 1 : 0);
					putLongParameter(db, row, 4, writeTimeSnap);
					putLongParameter(db, row, 5, rangeEndSnap);
					// The stored language hash lets the loader discard the cache after a locale
					// change.
					putLongParameter(db, row, 6, Locale.getDefault().getLanguage().hashCode());
					
					db.setTransactionSuccessful();
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				
				// On failure the whole write, including the earlier deletes, is rolled back.
				db.endTransaction();
			}
		});
	}
	
	/**
	 * Static, so writes from every list instance run one at a time in submission order.
	 */
	private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * Bound to the thread that constructs the list. A plain Handler needs that thread to have a
	 * Looper.
	 */
	public Handler handler = new Handler();
	public boolean scheduled = false;
	public Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			checkNewItems();
		}
	};
	
	public void scheduleRefresh() {
		// Only one check is pending at a time. Calls return at once while scheduled is true.
		if (scheduled) return;
		scheduled = true;
		
		handler.removeCallbacks(refreshTask);
		
		if (this.lastCheckTime == 0) {
			checkNewItems();
		}
		else {
			handler.removeCallbacks(refreshTask);
			// Delay = lastCheckTime + 300000 − now. A check 60000 ms ago gives 240000 ms; a check
			// older than five minutes gives a negative delay, which the Handler runs without
			// waiting.
			handler.postDelayed(refreshTask, this.lastCheckTime + 300000L - System.currentTimeMillis());
		}
	}
	
	public final void checkNewItems() {
		String message = "checkNewItemList " + pageToken;
		// Cleared first so the next scheduleRefresh can queue again. An inactive list stops the
		// loop at this point.
		scheduled = false;
		if (!isActive()) return;
		
		final KEY_TYPE token = pageToken;
		// With no usable token no request is sent, and nothing reschedules the loop.
		if (token == null || "null".equals(token)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyProgress(1);
				}
			});
		}
		else {
			PagedRequest<KEY_TYPE> request = createAltRequest(appContext, feedType, feedId, feedParam, token);
			// A null request also ends the loop, because nothing calls scheduleRefresh again.
			if (request == null) return;
			
			request.start(new PagedListener<KEY_TYPE>() {
				@Override
				public void onResult(ResultList res, PageCursors<KEY_TYPE> cursors) {
					// Reference comparison: new items are reported only if pageToken is still the
					// same object that the request started from.
					if (res.size() > 0 && pageToken != null && pageToken == token) {
						String message = "New Items " + pageToken + ", " + cursors.nextCursor;
						notifyProgress(res.size());
					}
					
					lastCheckTime = System.currentTimeMillis();
					scheduleRefresh();
				}
				
				@Override
				public void onError(String error) {
					// Errors reschedule like results. onCancel does not, so a cancelled request
					// ends polling.
					lastCheckTime = System.currentTimeMillis();
					scheduleRefresh();
				}
				
				@Override
				public void onCancel() {
				}
			});
		}
	}
	
	@Override
	public String toString() {
		return super.toString() + ":" + name;
	}
	
	public final void loadItems(boolean clearTemp, ResultList _items, final Object arg, final LoadCallback callback) {
		int oldSize = (items == null ? 0 : items.size());
		boolean clearExisting = false;
		// A forced clear, a pending refresh or disabled caching drops the current items and the
		// stored tables.
		if (clearTemp || refreshRequested || !isCacheEnabled()) {
			clearExisting = true;
			reset();
			items = null;
		}
		
		if (_items != null) {
			clearExisting = true;
			items = _items;
		}
		else if (!isCacheEnabled()) {
			clearExisting = true;
			items = new ResultList();
		}
		
		// load synchronously if we already have temp data, asynchronously otherwise
		if (callback != null && items != null) {
			if (items.size() > 0) {
				notifyLoaded(oldSize, clearExisting, arg);
			}
			else {
				callback.onItemsLoaded(this, arg);
			}
		}
		else {
			// Created here so the loader's notifier runs back on the thread that called loadItems.
			Handler handler = new Handler();
			new ItemListLoader<KEY_TYPE>(this, handler, callback, arg).start();
		}
	}
	
	@Override
	public void setRange(final long startStub, final long endStub) {
		// The in-memory range is updated even when caching is off.
		this.rangeStart = startStub;
		this.rangeEnd = endStub;
		this.lastWriteTime = System.currentTimeMillis();
		
		if (!isCacheEnabled()) return;
		
		new Thread() {
			@Override
			public void run() {
				final String threadTableName = name;
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				
				try {
					ContentValues row = new ContentValues();
					// These fields are read when the thread runs, so a newer setRange made before
					// then writes the newer values.
					putLongParameter(db, row, 2, rangeStart);
					putLongParameter(db, row, 4, lastWriteTime);
					putLongParameter(db, row, 5, rangeEnd);
					
					db.setTransactionSuccessful();
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				
				db.endTransaction();
			}
		}.start();
	}
	
	/**
	 * this interface is used to notify about items loaded from db asynchronously
	 */
	public interface LoadCallback {
		/**
		 * token is the arg object given to loadItems, passed back unchanged.
		 */
		public void onItemsLoaded(PersistentItemList<?> items, Object token);
	}
}
