/*
 * Keeps one shared instance whose public map holds string key/value entries; the class has no
 * lookup or expiry methods, so callers work on the map directly.
 */
package app.ui.state;

import java.util.HashMap;

public class ResponseCache {
	
	public static class CachedResponse {
		
		public String key;
		
		public String value;
		
		// timestamp and limit are accepted but not stored
		public CachedResponse(String key, String value, long timestamp, long limit) {
			
			this.key = key;
			this.value = value;
		}
	}

	public static ResponseCache shared = new ResponseCache();
	
	public HashMap<String, CachedResponse> entries = new HashMap<String, CachedResponse>();
}
