/*
 * Background thread that rebuilds a PersistentItemList's items and paging fields from its SQLite
 * cache, then posts ItemListLoadedNotifier to the given handler. It reads every row of the
 * "parameter" table first and decides from the stored language hash and write time whether the
 * cache is still usable. Only then does it decode the item blobs in id order. Staleness, an
 * undecodable blob or any database error resets the owner to an empty, unpaged state. The owner's
 * fields are assigned on this thread before the post, so the notifier sees them already set.
 */
package app.feed2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;

import java.util.Locale;

public class ItemListLoader<KEY_TYPE> extends Thread {
	public final PersistentItemList<KEY_TYPE> owner;
	public final Handler handler;
	public final PersistentItemList.LoadCallback callback;
	public final Object arg;
	
	public ItemListLoader(PersistentItemList<KEY_TYPE> owner, Handler handler, PersistentItemList.LoadCallback callback, Object arg) {
		this.owner = owner;
		this.handler = handler;
		this.callback = callback;
		this.arg = arg;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		// With caching off no database is opened, and the owner just gets an empty list.
		if (!owner.isCacheEnabled()) {
			owner.items = new ResultList();
		}
		else {
			ResultList tmpItems = new ResultList();
			boolean itemsReloadRequired = true;
			
			try {
				SQLiteDatabase db = owner.dbHelper.getReadableDatabase();
				// Each row holds one numbered setting, with numbers 0 to 6 as writeItemList stores
				// them. Numeric settings sit in "value" and string ones in "strvalue".
				Cursor parameters = db.query("parameter", new String[] {"key", "value", "strvalue"}, null, null, null, null, null);
				int lastLanguageHash = 0;
				
				try {
					while (parameters.moveToNext()) {
						@SuppressWarnings("unused")
						int key = parameters.getInt(0);
						@SuppressWarnings("unused")
						Long longValue = parameters.getLong(1);
						@SuppressWarnings("unused")
						String strValue = parameters.getString(2);
						
						// Unknown key numbers are skipped. A missing key leaves that owner field
						// unchanged, except the language hash, which stays 0.
						switch (parameters.getInt(0)) {
							case 0:
								longValue = parameters.getLong(1);
								strValue = parameters.getString(2);
								
								// A non-empty strvalue means the key was a string; otherwise the
								// numeric column is used, so the cursor comes back as a Long.
								if (strValue != null && !strValue.equals("")) owner.nextCursor = (KEY_TYPE) strValue;
								else owner.nextCursor = (KEY_TYPE) longValue;
								
								break;
							case 1:
								longValue = parameters.getLong(1);
								strValue = parameters.getString(2);
								
								if (strValue != null && !strValue.equals("")) {
									// The literal text "null" restores a null token, which
									// checkNewItems also treats as having no token.
									if (strValue.equals("null")) owner.pageToken = null;
									else owner.pageToken = (KEY_TYPE) strValue;
								}
								else {
									owner.pageToken = (KEY_TYPE) Long.valueOf(longValue);
								}
								
								break;
							case 2:
								owner.rangeStart = parameters.getInt(1);
								break;
							case 3:
								owner.reachedEnd = parameters.getInt(1) == 1;
								break;
							case 4:
								owner.lastWriteTime = parameters.getLong(1);
								break;
							case 5:
								owner.rangeEnd = parameters.getInt(1);
								break;
							case 6:
								lastLanguageHash = parameters.getInt(1);
								break;
						}
					}
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				parameters.close();
				boolean discardOldData = false;
				int currentLanguageHash = Locale.getDefault().getLanguage().hashCode();
				
				long newDataTime = System.currentTimeMillis() - owner.lastWriteTime;
				
				// Data written 8 days ago gives newDataTime = 691200000, which is at least
				// 604800000 ms (seven days), so it is discarded. A lastWriteTime of 0 never
				// expires by age, but a changed language always discards.
				if (lastLanguageHash != currentLanguageHash || (owner.lastWriteTime > 0 && newDataTime >= 604800000L)) discardOldData = true;
				
				if (!discardOldData) {
					// Only load the items if the cached data is still valid
					Cursor objCursor = db.query(owner.getTableName(), new String[] {"id", "obj"}, null, null, null, null, "id");
					try {
						while (objCursor.moveToNext()) {
							byte[] bytes = objCursor.getBlob(1);
							
							ResponseMap item = ResponseMap.fromBytes(bytes);
							// One bad blob invalidates the whole cache rather than loading a
							// partial list.
							if (item == null) {
								discardOldData = true;
								break;
							}
							tmpItems.add(item);
						}
					}
					finally {
						objCursor.close();
					}
				}
				// This is reached only when no exception escaped. Otherwise itemsReloadRequired
				// stays true and everything is reset below.
				itemsReloadRequired = discardOldData;
			}
			catch(Throwable t) {
				t.printStackTrace();
			}
			
			if (itemsReloadRequired) {
				owner.nextCursor = null;
				owner.pageToken = null;
				owner.rangeStart = 0;
				owner.reachedEnd = false;
				owner.lastWriteTime = 0;
				owner.rangeEnd = 0;
				owner.items = new ResultList();
			}
			else {
				owner.items = tmpItems;
			}
		}
		
		// Posted in every case, including an empty or discarded cache, so the callback is always
		// answered.
		handler.post(new ItemListLoadedNotifier(this));
	}
}
