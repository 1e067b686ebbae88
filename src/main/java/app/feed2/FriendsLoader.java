/*
 * Builds the request for each page of a user list according to its feed type, and keeps per-row
 * follow state up to date. createLoader maps feedType to a FindFriendsInvite, a SellerFollowers,
 * or a UserSearch configured for that mode. load gathers contact emails for MODE_CONTACTS before
 * the base load runs, so the search can send them. notifyMessage turns a no_linked_account error
 * into a social login whose callback reloads the list. setFollowing changes a row at once and
 * redraws it when the follow request answers, using indexOfUser to find the row again.
 */
package app.feed2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import app.api.request.FancyApi.FindFriendsInvite;
import app.api.request.FancyApi.FollowUser;
import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.SellerFollowers;
import app.api.request.FancyApi.UserSearch;
import app.data.FollowCallback;
import app.data.UserParser;
import app.social.SocialHandler;
import app.util.StringUtils;
import com.zallavia.app.common.FancyActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Paged list of users whose source is picked by feedType (one of the MODE_ constants, or 100 for
 * a network's friends to invite). Items are keyed by user id as a long, and the page cursor is a Long.
 */
public class FriendsLoader extends PagedFeed<Object> {
	public final static int MODE_FOLLOWERS = 0;
	public final static int MODE_FOLLOWING = 1;
	public final static int MODE_FB = 2;
	public final static int MODE_CONTACTS = 3;
	public final static int MODE_SEARCH = 4;
	public final static int MODE_SUGGESTED = 5;
	public final static int MODE_CONTRIBUTORS = 6;
	public final static int MODE_LIST = 10;
	public final static int MODE_THING_FANCHAMPIONS = 11;
	public final static int MODE_SALE_FOLLOWERS = 13;
	public final static int MODE_USER_GLOBAL_SEARCH = 14;
	public final static int MODE_SALE_AMBASSADORS = 15;
	
	public final static String PROVIDER_TWITTER = "tw";
	public final static String PROVIDER_FACEBOOK = "fb";
	
	/**
	 * InviteResultCallback compares this with PROVIDER_TWITTER to decide whether to track a
	 * Twitter invite, and the constructors do not set it.
	 */
	public String provider;
	/**
	 * These are the contact addresses sent by MODE_CONTACTS searches. They stay null until load
	 * reads them, and while they are null an empty array is searched instead.
	 */
	public String[] emails;
	
	public FriendsLoader(Context appContext, int feedType) {
		super(appContext, feedType, 0, "");
	}
	
	public FriendsLoader(Context appContext, int feedType, int feedId) {
		super(appContext, feedType, feedId, "");
	}
	
	public FriendsLoader(Context appContext, int feedType, int feedId, String provider) {
		// The fourth argument goes to the base constructor, so it does not fill the provider
		// field.
		super(appContext, feedType, feedId, provider);
	}
	
	@Override
	public PagedRequest createLoader(Context context, int feedType, int feedId, String feedName, Object cursor) {
		// A null or 0 cursor means the first page, because each query built below adds a cursor or
		// page only when it is above 0.
		Long pageCursor = (Long)cursor;
		PagedRequest request = null; 
		// 100 is the invite flavour of MODE_FB, as the invite screen and its rows use it. It uses
		// FindFriendsInvite with 30 per page, and feedName is the provider type.
		if (feedType == 100) {
			FindFriendsInvite invite = new FindFriendsInvite(context, 30, pageCursor);
			request = invite;
			// The query is built from the request's own pageSize and cursor. For example, type
			// "fb" with a request cursor of 40 gives "&thumbnail=160&type=fb&count=30&cursor=40".
			StringBuilder sb = new StringBuilder();
			sb.append("&thumbnail=160&type=").append(feedName);
			sb.append("&count=").append(invite.pageSize);
			if (invite.cursor != null && invite.cursor > 0L) {
				sb.append("&cursor=").append(invite.cursor);
			}
			invite.queryString = sb.toString();
		}
		else if (feedType == MODE_SALE_AMBASSADORS) {
			request = new SellerFollowers(context, feedId, pageCursor);	
		}
		else {
			// All other modes share one UserSearch, and each case sets its url, jsonKey or params,
			// and query. An unknown mode returns null instead of a request.
			UserSearch search = new UserSearch(context);
			StringBuilder sb;
			switch (feedType) {
			case MODE_FOLLOWERS:
				search.url = "https://api.catalog.example/v1/users/followers";
				search.jsonKey = "followers";
				sb = StringUtils.createBuilder("&user_id=", feedId);

				if (pageCursor != null && pageCursor > 0L) {
					sb.append("&cursor=").append(pageCursor);
				}
				sb.append("&thumbnail=160");
				search.query = sb.toString();
				break;
			case MODE_FOLLOWING:
				search.url = "https://api.catalog.example/v1/users/following";
				search.jsonKey = "following";
				sb = StringUtils.createBuilder("&user_id=", feedId);
				
				if (pageCursor != null && pageCursor > 0L) {
					sb.append("&cursor=").append(pageCursor);
				}
				sb.append("&thumbnail=160");
				search.query = sb.toString();
				break;
			case MODE_USER_GLOBAL_SEARCH:
				search.url = "https://api.catalog.example/v1/users/search_by_name";
				search.params = null;
				sb = StringUtils.joinBuilder("&thumbnail=160", "&query="); 
				// The name is URI-encoded so that spaces or & in it cannot split the query. This
				// mode pages by page number, not by cursor.
				sb.append(Uri.encode(feedName));
				sb.append("&filter_messages_permission=true");
				if (pageCursor != null && pageCursor > 0L) {
					sb.append("&page=").append(pageCursor);
				}
				search.query = sb.toString();
				break;
				
			case MODE_SALE_FOLLOWERS: // same as MODE_FOLLOWING, but filter_messages_permission=true
				search.url = "https://api.catalog.example/v1/users/following";
				search.jsonKey = "following";
				sb = new StringBuilder();
				// For feedId 7 and cursor 50 this builds
				// "&user_id=7&filter_messages_permission=true&cursor=50&thumbnail=160".
				sb.append("&user_id=").append(feedId);
				sb.append("&filter_messages_permission=true");
				if (pageCursor != null && pageCursor > 0L) {
					sb.append("&cursor=").append(pageCursor);
				}
				sb.append("&thumbnail=160");
				search.query = sb.toString();
				break;
				
			case MODE_CONTACTS:
				// Sends the emails gathered by load. If they are still missing because permission
				// is pending or refused, an empty list is searched.
				if (this.emails != null) {
					search.findByEmails(this.emails);
				}
				else {
					search.findByEmails(new String[0]);
				}
				break;
			case MODE_LIST:
				search.url = "https://api.catalog.example/v1/lists/followers";
				search.jsonKey = "users";
				sb = new StringBuilder();
				sb.append("&user_id=").append(feedId);
				// For lists, feedName carries the list id.
				sb.append("&list_id=").append(feedName);
				if (pageCursor != null && pageCursor > 0L) {
					sb.append("&cursor=").append(pageCursor);
				}
				sb.append("&thumbnail=160");
				search.query = sb.toString();
				break;
				
			case MODE_SUGGESTED:
				search.url = "https://api.catalog.example/v1/users/who_to_follow";
				search.params = null;
				sb = new StringBuilder();
				// Like the global search, suggestions page by page number.
				if (pageCursor != null && pageCursor > 0L) {
					sb.append("&page=" + pageCursor);
				}
				sb.append("&thumbnail=160");
				search.query = sb.toString();
				break;
				
			case MODE_CONTRIBUTORS:
				search.url = "https://api.catalog.example/v1/users/top_contributors";
				sb = StringUtils.newBuilder("&thumbnail=160"); 
				if (pageCursor != null && pageCursor > 0L) {
					sb.append("&cursor=").append(pageCursor);
				}
				search.query = sb.toString();
				search.params = null;
				break;
				
			case MODE_FB:
				// Uses the same query shape as the invite branch but without a count, and feedName
				// is the network type.
				sb = StringUtils.joinBuilder("&thumbnail=160&type=", feedName); 
				if (pageCursor != null && pageCursor > 0L) {
					sb.append("&cursor=").append(pageCursor);
				}
				search.query = sb.toString();
				
				search.url = "https://api.catalog.example/v1/users/find_friends";
				search.params = null;
				break;
				
			case MODE_SEARCH:
				// Name search hands the raw cursor, null included, to UserSearch.
				search.searchByName(feedName, pageCursor);
				break;
			case MODE_THING_FANCHAMPIONS: 
				try {
					// feedName must hold the numeric thing id. If it does not parse, the method
					// returns null instead of a request.
					long thingId = Long.parseLong(feedName);
					search.url = "https://api.catalog.example/v1/things/users_who_saved";
					sb = new StringBuilder();
					sb.append("&thing_id=").append(thingId);
					if (pageCursor != null && pageCursor > 0L) {
						sb.append("&cursor=").append(pageCursor);
					}
					search.query = sb.toString();
				}
				catch (NumberFormatException e) { return null; }
				break;
			default: return null;
			}
			return search;
		}
		
		return request;
	}

	/**
	 * Tries the suggested position first, so a list that has not shifted costs one lookup, and
	 * then scans every item. Rows whose type is "store" are never matched. Returns -1 when items
	 * is null or no row has the user id.
	 */
	public final int indexOfUser(int userId, int suggestedIndex) {
		if (items == null) return -1;
		if (suggestedIndex >= 0 && suggestedIndex < items.size()) {
			ResponseMap item = items.get(suggestedIndex);
			if (!"store".equals((String)item.get("type"))) {
				if (userId == item.getInt("user_id")) {
					return suggestedIndex;
				}
			}
		}
		
		int index = 0;
		for (ResponseMap item : items) {
			if (!"store".equals((String)item.get("type"))) {
				if (userId == item.getInt("user_id"))
					return index;
			}
			index++;
		}	
		return -1;
	}
	
	@Override
	public Object keyOf(ResponseMap user) { return (long)UserParser.getUserId(user); }

	/**
	 * Updates the row optimistically before the server answers. It stamps followreqtime, and only
	 * when the state really changes does it flip following, move num_followers by one and record
	 * the change in FlagUpdater.followingUpdater. FollowUser is sent even if the row is not found.
	 */
	public void setFollowing(final int position, final int userId, final boolean follow) {
		long now = System.currentTimeMillis();
		int index = indexOfUser(userId, position);
		if (index >= 0) {
			ResponseMap user = items.get(index);
			user.put("followreqtime", now);
			boolean curState = user.getBoolean("following");
			if (curState != follow) {
				user.put("following", follow);
				if (follow) {
					// For example, 12 followers becomes 13 on follow and goes back to 12 on
					// unfollow.
					user.put("num_followers", user.getInt("num_followers")+1);
				}
				else {
					user.put("num_followers", user.getInt("num_followers")-1);
				}
				FlagUpdater.followingUpdater.put(userId, follow);
			}
		
		}
		TypedMarker<Boolean> marker = new TypedMarker<Boolean>() {
			public void onResult(final Object bres) {
				final Boolean res = (Boolean)bres;
				// A null result skips the redraw, and the optimistic values set above stay. The
				// row is looked up again because its index may have moved since the call.
				if (res != null) {
					int i = indexOfUser(userId, position);
					if (i >= 0) {
						ResponseMap user = items.get(i);
						notifyItem(user, i);
					}
				}
			}
		};
		FollowUser request = new FollowUser(appContext, userId, follow);
		request.start(new FollowCallback(marker));
	}
	
	/**
	 * Reads every email address in the contacts provider. Any failure, such as a missing
	 * permission or a null cursor, is logged, and the addresses read so far are still returned, so
	 * the array is never null.
	 */
	public final String[] loadContactEmails() {
        ArrayList<String> list = new ArrayList<String>();
        
        try {
             Cursor email = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Email.DATA },  null, null, null);
             if(email.getCount() > 0) {
        		email.moveToFirst();
             	while(!email.isAfterLast()) {
             	   String address = email.getString(0);
             	   list.add(address);
             	   email.moveToNext();
             	}
             }
             email.close();
        }
        catch (Exception e) { e.printStackTrace(); }
        
        String[] addresses = new String[list.size()];
        return list.toArray(addresses);
	}
	
	@Override
	public boolean load(boolean retry, Object key, final Activity activity) {
		// Emails must be ready before the base load builds the request. On API 23 and later
		// without READ_CONTACTS, permission is requested with code 100 and the base load still
		// runs now, so the first search sends an empty list. The ContactsPermissionCallback set on
		// a FancyActivity receives the answer.
		if (this.feedType == MODE_CONTACTS && this.emails == null) {
			if (activity instanceof FancyActivity) {
		        ((FancyActivity)activity).permissionCallback = new ContactsPermissionCallback(this, activity);
		    }
	        if (Build.VERSION.SDK_INT >= 23 && appContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
	            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 100);
	        }
	        else {
	        	this.emails = loadContactEmails();
	        }
		}
		return super.load(retry, key, activity);
	}
	
	@Override
	public void notifyMessage(String message, boolean retry, Activity activity) {
		// This applies only to find-friends feeds. no_linked_account starts a login with the
		// network named by feedParam, where "fb" is 1 and "tw" is 0. Any other value, or an
		// activity that is not a FancyActivity, drops the message without calling the base
		// handler.
		if (message.contains("no_linked_account") && (feedType == MODE_FB || feedType == 100)) {
			// network id handed to SocialHandler.create
			int provider = -1;
			if (!(activity instanceof FancyActivity))
				return;
			
			if (PROVIDER_FACEBOOK.equals(this.feedParam)) {
				provider = 1;
			}
			else if (PROVIDER_TWITTER.equals(this.feedParam)) {
				provider = 0;
			}
			if (provider == -1)
				return;
			
			SocialHandler handler = SocialHandler.create(provider, (FancyActivity)activity);
			if (handler != null) {
				// The retry flag travels in LinkResultCallback and becomes the retry argument of
				// the reload after a successful link.
				handler.login(new LinkResultCallback(this, retry, activity));
			}
			
			return;
		}
		super.notifyMessage(message, retry, activity);
	}
}
