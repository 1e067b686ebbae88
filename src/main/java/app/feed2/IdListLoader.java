package app.feed2;

import android.content.Context;

import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.VanityNumberSearch;

/**
 * Paged list from VanityNumberSearch, using feedName as its parameter and a Long cursor.
 */
public class IdListLoader extends PagedFeed {
	public IdListLoader(Context appContext, int feedType, int feedId, String feedName) {
		super(appContext, feedType, feedId, feedName);
	}

	@Override
	public PagedRequest createRequest(Context context, int feedType, int feedId, String feedName, Object cursorParam) {
		Long cursor = (Long)cursorParam;
		VanityNumberSearch request = new VanityNumberSearch(context, cursor, feedName); 
		return request;
	}

	@Override
	public Object keyOf(ResponseMap item) { return (long)item.getInt("id");	}
	
}
