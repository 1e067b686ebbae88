package app.feed2;

import android.content.Context;

import app.api.request.FancyApi.ActivityFeed;
import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;

/**
 * Activity feed of the current user, persisted under "ACTIVITY_ME". Its cursors are Strings.
 */
public class ActivityLoader extends PersistentItemList {
	public ActivityLoader(Context appContext) {
		super(appContext, 0, 0, "", "ACTIVITY_ME");
	}

	@Override
	public PagedRequest createRequest(Context context, int mode, int id, String param, Object cursor) {
		String c = (String)cursor;
		ActivityFeed request = new ActivityFeed(context);
		request.cursor = c;
		request.limit = 25;
		return request;
	}
	
	/**
	 * Sets topCursor instead of cursor and asks for a single item.
	 */
	@Override public PagedRequest createAltRequest(Context context, int feedType, int feedId, String feedName, Object cursor) {
		String c = (String)cursor;
		ActivityFeed request = new ActivityFeed(context);
		request.topCursor = c;
		request.limit = 1;
		return request;
	}	

	@Override
	public Object keyOf(ResponseMap item) { return item == null ? null : (String)item.get("activity_id"); }
	
	@Override
	public long getItemTid(ResponseMap item) { return 0L; }
	
	@Override
	public boolean isPaged() {
		return true;
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public String getTableName() {
		return "things";
	}

	@Override
	public boolean isCacheEnabled() {
		return true;
	}

	@Override
	public boolean isActive() {
		return true;
	}

}
