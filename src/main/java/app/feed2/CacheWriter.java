/*
 * Receives the response to a single-record API request and caches it. It stamps the response with
 * the format version, the current time and the language, writes it to the named cache file, and
 * then gives it to the RecordCallback as a fresh result. LocalCache.loadSaleCategories starts it
 * and later reads the same file back.
 */
package app.feed2;

import android.content.Context;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.ui.util.DeviceUtils;

import java.io.FileOutputStream;

public class CacheWriter implements ApiListener {
	public CacheWriter(LocalCache owner, LocalCache.RecordCallback callback, Context context, String fileName, int version) {
		this.callback = callback;
		this.context = context;
		this.fileName = fileName;
		this.version = version;
		this.cache = owner;
	}
	
	public final LocalCache cache;
	public final LocalCache.RecordCallback callback;
	public final Context context;
	public final String fileName;
	public final int version;
	
	@Override
	public void onError(String message) {
		callback.onError(message);
	}

	@Override
	public void onResult(ResponseMap result) {
		if (result != null) {
			// These three key strings are the stamps LocalCache checks before it reuses a cached
			// file.
			result.put("__cache_format_version__", version);
			result.put("__cache_timestamp__", System.currentTimeMillis());
			result.put("__cache_language__", cache.getLanguage(context));
			try {
				byte[] bytes = result.toBytes();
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
		// This call is reached for a null result as well, which is passed on as null with empty
		// set to true.
		callback.onLoadedFromCache(result, true);
	}

	@Override
	public void onCancel() {}		
}
