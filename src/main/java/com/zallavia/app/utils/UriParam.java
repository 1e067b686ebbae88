/*
 * Reads typed values from a Uri's query string, returning caller-supplied defaults when a value is
 * absent or unusable. It also builds query strings by appending key=value pairs to a
 * StringBuilder; getPathString then attaches that string to a path after a '?'.
 */
package com.zallavia.app.utils;

import android.net.Uri;

public class UriParam {
	public static String getString(Uri u, String key) {
		String v = u.getQueryParameter(key);
		return v;
	}
	
	/**
	 * Only the exact lowercase strings "true" and "false" are recognized; "TRUE" or "1" return the
	 * default.
	 */
	public static boolean getBoolean(Uri u, String key, boolean defaultValue) {
		String v = u.getQueryParameter(key);
		if (v != null)
		{
			if ("true".equals(v)) {
				defaultValue = true;
			}
			else if ("false".equals(v)) {
				defaultValue = false;
			}
		}
		return defaultValue;
	}
	
	public static int getInt(Uri u, String key, int defaultValue) {
		String v = u.getQueryParameter(key);
		// A non-numeric or out-of-range value leaves the default in place.
		if (v != null) {
			try {
				defaultValue = Integer.parseInt(v);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}
	
	public static long getLong(Uri u, String key, long defaultValue) {
		String v = u.getQueryParameter(key);
		if (v != null) {
			try {
				defaultValue = Long.parseLong(v);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}
	
	public static String getPathString(String path, StringBuilder query) {
		// A null or empty query returns the path unchanged; for example, "/items" with "a=1" gives
		// "/items?a=1".
		if (query != null && query.length() != 0) {
			path += "?" + query;  
		}
		return path;
	}
	
	public static void appendQuery(StringBuilder sb, String key, String val) {
		// A null builder is ignored, and '&' separates each pair after the first. Only the value
		// is percent-encoded with Uri.encode; the key is appended as given.
		if (sb != null) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(Uri.encode(val));
		}
	}
	
	public static void appendQuery(StringBuilder sb, String key, int val) {
		if (sb != null) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(val);
		}
	}
	
	public static void appendQuery(StringBuilder sb, String key, long val) {
		if (sb != null) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(val);
		}
	}
	
	public static void appendQuery(StringBuilder sb, String key, boolean val) {
		if (sb != null) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(val ? "true" : "false");
		}
	}
}
