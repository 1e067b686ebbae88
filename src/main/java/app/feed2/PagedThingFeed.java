/*
 * Pages through things for one list source ten at a time with Long cursors, choosing the request
 * type by feedType and removing entries with id -1 or -2 from each page before it reaches the
 * list.
 */
package app.feed2;

import android.content.Context;

import app.api.request.ServerApi;
import app.data.ObjectJsonParser;

public class PagedThingFeed extends PagedFeed {
	
	public int contentType;
	
	public PagedThingFeed(Context ctx, int feedType, int feedId, String feedParam, int type)
	{
		super(ctx, feedType, feedId, feedParam);
		contentType = type;
	}

	@Override
	public ServerApi.PagedRequest<?> createLoader(Context ctx, int feedType,
			int feedId, String feedParam, Object nextCursor) {
		
		// feedType 1 looks up by feedParam, 2 by a fixed id, 3 uses seller collections by feedId,
		// and any other value uses user lists by feedId; the raw superclass makes the cursor an
		// Object that is cast to Long.
		return feedType == 1 ? 
					new ServerApi.UserLists(ctx, feedParam, contentType, "512", (Long)nextCursor, 10) :
				feedType == 2 ? 
					new ServerApi.UserLists(ctx, 3462155, contentType, "512", (Long)nextCursor, 10) :
				feedType == 3 ? 
					new ServerApi.SellerCollections(ctx, feedId, contentType, "512", (Long)nextCursor, 10) : 
					new ServerApi.UserLists(ctx, feedId, contentType, "512", (Long)nextCursor, 10);
	}

	@Override
	public void onItemsLoaded(ServerApi.ResultList result) {
		// drop items whose id is -1 or -2
		for (int i = result.size() - 1; i >= 0; i--) {
			// Walks backward so removals do not shift entries still to be checked.
			ServerApi.ResponseMap item = result.get(i);
			int id = item.getInt("id");
			if (id == -1 || id == -2)
				result.remove(i);
		}
	}

	@Override
	public Object keyOf(ServerApi.ResponseMap item) {
		// The id is widened to long to form the key.
		return (long) ObjectJsonParser.getId(item);
	}
}
