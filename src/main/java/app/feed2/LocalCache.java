/*
 * Keeps small reference data, such as sale categories and currencies, in cache files stamped with
 * version, time and language, and refreshes it from the API. A load reads the file and trusts it
 * only if the format version matches. If the language also matches and the file is younger than a
 * timeout, the load answers from the cache and stops. Otherwise any matching-version data goes out
 * through onLoaded, onStart follows, and the request runs. Its result is written back before
 * onLoadedFromCache is called. Records are written by CacheWriter and lists by saveList, both with
 * the same stamp keys.
 */
package app.feed2;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.CurrencyList;
import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.PagedListener;
import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.SaleCategories;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

public class LocalCache {
	public LocalCache() {
		// Removes these named files from the top of external storage whenever an instance is
		// created, and skips files that do not exist.
		deleteCacheFile("sdd_cities.dat");
		deleteCacheFile("sale_categories.dat");
		deleteCacheFile("thing_categories.dat");
		deleteCacheFile("currencies.dat");
		deleteCacheFile("fancy_temp.jpg");
		deleteCacheFile("fancy_temp.jpg");
		deleteCacheFile("fancy_temp2.jpg");
	}

	public AppPreferences settings;
	public final void deleteCacheFile(String name) {
	    File file = new File(Environment.getExternalStorageDirectory(), name);
	    if (file.exists())
	        file.delete();
	}
	
	public boolean loaded = false;
	/**
	 * These are the callbacks for a single-map load. A fresh cache hit calls only
	 * onLoadedFromCache. Otherwise onLoaded may come first with older data, then onStart, then
	 * onLoadedFromCache with the network result or onError.
	 */
	static public interface RecordCallback {
		public void onStart();
		public void onLoaded(ResponseMap map);
		public void onLoadedFromCache(ResponseMap map, boolean empty);
		public void onError(String message);
	}
	
	/**
	 * The sequence is the same as RecordCallback, but the values are the list stored under
	 * KEY_LIST.
	 */
	static public interface ItemListCallback {
		public void onStart();
		public void onLoaded(ResultList list);
		public void onLoadedFromCache(ResultList list, boolean empty);
		public void onError(String message);
	}
	
	public void loadSaleCategories(Context context, boolean retry, final RecordCallback callback) {
		ApiRequest api = new SaleCategories(context);
		if (callback == null) return;
		// Files with any other format version are ignored as if missing. The lifetime here is
		// three hours.
		final int format_version = 110;
		if (!loaded) {
			ResponseMap old = null;
			try {					
				File f = DeviceUtils.getCacheFile(context, "sale_categories.dat");				
				FileInputStream fs = new FileInputStream(f);
				ByteArrayOutputStream ofs = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				// read returns -1 at end of file, which ends the loop. A missing file throws
				// instead and leaves old null, so the load goes straight to the network.
				while ((len = fs.read(buf)) > 0) {
					ofs.write(buf, 0, len);
				}
				fs.close();
				byte[] bytes = ofs.toByteArray();
				old = ResponseMap.fromBytes(bytes);
			}
			catch (Exception e) {
				e.toString();
				e.printStackTrace();
			}
			
			if (old != null && old.getInt(LocalCache.KEY_FORMAT_VERSION) == format_version) {
				String lang = getLanguage(context);
				String oldLang = (String)old.get(LocalCache.KEY_LANGUAGE);
				long now = System.currentTimeMillis();
				long oldTimestamp = old.getLong(LocalCache.KEY_TIMESTAMP);
				// Suppose the language is the same and it is not a retry. A file written 2 hours
				// ago is returned as it is. One written 4 hours ago is shown through onLoaded and
				// then fetched again.
				if (!retry && oldLang != null && oldLang.equals(lang) && oldTimestamp >= 0 && (now - oldTimestamp) < 3 * AlarmManager.INTERVAL_HOUR) {
					callback.onLoadedFromCache(old, true);
					return;
				}
				callback.onLoaded(old);
			}
		}
				
		callback.onStart();
		// CacheWriter stamps and saves the response, then reports it through onLoadedFromCache.
		api.start(new CacheWriter(this, callback, context, "sale_categories.dat", format_version));
	}
	
	public void loadCurrencies(Context context, boolean retry, final ItemListCallback callback) {
		PagedRequest<Long> api = new CurrencyList(context); 
		// Currencies are stored in currencies.dat with format version 102 and stay fresh for three
		// days.
		loadCached(context, retry, callback, "currencies.dat", 102, 3 * AlarmManager.INTERVAL_DAY, api);
	}
	
	/**
	 * This is the list form of loadSaleCategories. The file holds a map with the list under
	 * KEY_LIST, and timeout is in milliseconds. If api is null and no fresh cache answered,
	 * onError("Not loaded") follows onStart.
	 */
	public final void loadCached(final Context context, boolean retry, final ItemListCallback callback, final String fileName, final int format_version, final long timeout, final PagedRequest<Long> api) {
		if (callback == null) return;
		if (!loaded) {
			ResponseMap old = null;
			try {					
				File f = DeviceUtils.getCacheFile(context, fileName);				
				FileInputStream fs = new FileInputStream(f);
				ByteArrayOutputStream ofs = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = fs.read(buf)) > 0) {
					ofs.write(buf, 0, len);
				}
				fs.close();
				byte[] bytes = ofs.toByteArray();
				old = ResponseMap.fromBytes(bytes);
			}
			catch (Exception e) {
				e.toString();
				e.printStackTrace();
			}
			
			if (old != null && old.getInt(LocalCache.KEY_FORMAT_VERSION) == format_version) {
				String lang = getLanguage(context);
				String oldLang = (String)old.get(LocalCache.KEY_LANGUAGE);
				long now = System.currentTimeMillis();
				long oldTimestamp = old.getLong(LocalCache.KEY_TIMESTAMP);
				if (!retry && oldLang != null && oldLang.equals(lang) && oldTimestamp >= 0 && (now - oldTimestamp) < timeout) {
					callback.onLoadedFromCache(old.getList(KEY_LIST), true);
					return;
				}
				callback.onLoaded(old.getList(KEY_LIST));
			}
		}
				
		callback.onStart();
		if (api != null) api.start(new PagedListener<Long>() {
			@Override
			public void onError(String message) {
				callback.onError(message);
			}

			@Override
			public void onResult(ResultList result, PageCursors<Long> cursors) {
				// A null result is not written, because saveList returns early, but it is still
				// passed on with empty set to true.
				saveList(context, result, fileName, format_version);
				callback.onLoadedFromCache(result, true);
			}

			@Override
			public void onCancel() {}				
		});
		else callback.onError("Not loaded");
	}
	
	/**
	 * CacheWriter writes these same strings directly, so both writers produce files these checks
	 * accept.
	 */
	private final static String KEY_FORMAT_VERSION = "__cache_format_version__";
	private final static String KEY_TIMESTAMP = "__cache_timestamp__";
	private final static String KEY_LANGUAGE = "__cache_language__";
	private final static String KEY_LIST = "__cache_list__";
	
	/**
	 * Wraps the list in a map with the three stamps. Write errors are only logged, so the caller
	 * continues the same way either way.
	 */
	public final void saveList(Context context, ResultList map, String fileName, int version) {
		ResponseMap recordMap = new ResponseMap();
		if (map == null) return;
		
		recordMap.put(KEY_FORMAT_VERSION, version);
		recordMap.put(KEY_TIMESTAMP, System.currentTimeMillis());
		recordMap.put(KEY_LANGUAGE, getLanguage(context));
		recordMap.put(KEY_LIST, map);
		
		try {
			byte[] bytes = recordMap.toBytes();			
		    FileOutputStream fs = new FileOutputStream(DeviceUtils.getCacheFile(context, fileName));
		    try {
		        fs.write(bytes);
		        fs.flush();
		    }
		    finally {
		        fs.close();
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final String getLanguage(Context appContext) {
		// The preferences lookup is kept once found. A forced locale in the preferences takes
		// priority over the device language.
		if (settings == null) settings = AppPreferences.getInstance(appContext); 
		if (settings != null && settings.getForceLocale() != null) {
			return settings.getForceLocale();
		}
		return Locale.getDefault().getLanguage();
	}
	
	public static LocalCache instance = null;
	/**
	 * The instance is created lazily on first use, and creating it also runs the file deletions in
	 * the constructor.
	 */
	public static LocalCache getInstance() {
		if (instance == null) instance = new LocalCache();
		return instance;
	}
}
