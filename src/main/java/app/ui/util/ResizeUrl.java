/*
 * Recognizes image URLs on the shop's media and resize hosts, extracts a storage bucket and a file
 * path from them, and builds resize-service URLs for a chosen operation and width. A URL it can't
 * recognize leaves bucket and path null, so buildUrl returns the original string.
 */
package app.ui.util;

import android.net.Uri;

import app.data.UserParser;

import java.util.regex.Matcher;

public final class ResizeUrl {
	public static final kotlin.text.Regex RESIZE_PATTERN;
	
	public final String originalUrl;
	public String bucket;
	public String path;
	
	public ResizeUrl(String url) {
		originalUrl = url;
		
		Uri uri = null;
		try {
			uri = Uri.parse(url);
		}
		catch (Throwable t) {
		}
		
		// Only hosts ending in the two site domains are examined; any parse failure or other host
		// leaves bucket and path null.
		if (uri != null && ((uri.getHost() != null && UserParser.endsWith(uri.getHost(), ".shopsite.example", false, 2)) || (uri.getHost() != null && UserParser.endsWith(uri.getHost(), ".marketsite.example", false, 2)))) {
			if (uri.getHost() != null && UserParser.startsWith(uri.getHost(), "itemstore-media-ec", false, 2)) {
				bucket = "itemstore";
				path = uri.getPath();
			}
			else if (uri.getHost() != null && UserParser.startsWith(uri.getHost(), "shopsite-media-ec", false, 2)) {
				bucket = "shopsite";
				path = uri.getPath();
			}
			else if (uri.getHost() != null && UserParser.startsWith(uri.getHost(), "resize-ec", false, 2)) {
				String imagePath = uri.getPath();
				if (imagePath != null && UserParser.startsWith(imagePath, "/resize/", false, 2)) {
					String resizePath = uri.getPath();
					// Group 3 of the pattern is the bucket and group 4 is the path with its
					// leading slash; for example, /resize/scale/200/itemstore/a/b.jpg gives
					// itemstore and /a/b.jpg, while the optional operation and the size groups are
					// ignored.
					Matcher matcher = RESIZE_PATTERN.toPattern().matcher(resizePath);
					kotlin.text.MatchResult match = matcher.matches() ? RESIZE_PATTERN.matchEntire(resizePath) : null;
					if (match != null) {
						kotlin.text.MatchGroup bucketGroup = match.getGroups().get(3);
						bucket = bucketGroup != null ? bucketGroup.getValue() : null;
						kotlin.text.MatchGroup pathGroup = match.getGroups().get(4);
						path = pathGroup != null ? pathGroup.getValue() : null;
					}
				}
			}
		}
	}
	
	public String buildUrl(String op, int width) {
		if (bucket == null || path == null) {
			return originalUrl;
		}
		else {
			// For example, bucket itemstore, path /a/b.jpg, op crop and width 400 give
			// .../resize/crop/400/itemstore/a/b.jpg.
			return "https://resize-ec.shopsite.example/resize/" + op + "/" + width + "/" + bucket + path;
		}
	}
	
	static {
		RESIZE_PATTERN = new kotlin.text.Regex("^/resize/(clip/|scale/|crop/|max/)?(\\w+)/(\\w+)(/.+)$");
	}
}
