/*
 * Turns a wearable data item into a local Android notification, and cancels it again by the same
 * id. handleNotification reads the notification id from the item's URI path and the fields from
 * its DataMap. It picks the title, text and wearable actions from the numeric "type" field, then
 * posts the notification under that id. deleteNotification and cancelNotifications remove it by
 * that id. Each action is a PendingIntent built by a private helper, and each helper takes a fresh
 * request code from one shared static counter.
 */
package com.zallavia.app.wearable;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.zallavia.app.R;
import com.zallavia.app.activities.ActionActivity;
import com.zallavia.app.activities.BuyActivity;
import com.zallavia.app.activities.WatchThingPagerActivity;
import com.zallavia.app.network.ThingProvider;
import com.zallavia.app.service.WearableService;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHandler {

	private static final String TAG = "NotificationHandler";
	
	/**
	 * Request-code source shared by every intent helper. Intents that differ only in extras count
	 * as the same PendingIntent, so without distinct codes FLAG_UPDATE_CURRENT would overwrite an
	 * earlier action's extras with a later one's.
	 */
	private static AtomicInteger nextInt = new AtomicInteger();
	
	private static PendingIntent getBuyIntent(Context context, int noti_id, int sale_id, String image_url)
	{
		Intent intent = new Intent(context, BuyActivity.class);
		intent.putExtra("sale_id", sale_id);
		intent.putExtra("image_url", image_url);
		intent.putExtra("noti_id", noti_id);
		return PendingIntent.getActivity(context, nextInt.getAndIncrement(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private static PendingIntent getActionIntent(Context context, int noti_id, String action, long thing_id)
	{
		Intent intent = new Intent(context, ActionActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("thing_id", thing_id);
		intent.putExtra("noti_id", noti_id);
		return PendingIntent.getActivity(context, nextInt.getAndIncrement(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private static PendingIntent getFeedIntent(Context context, int noti_id, ThingProvider.FeedType feed_type, int feed_id, String feed_param, boolean fromAlarm)
	{
		Intent intent = new Intent(context, WatchThingPagerActivity.class);
		intent.putExtra("feed_type", feed_type.toString());
		intent.putExtra("feed_id", feed_id);
		intent.putExtra("feed_param", feed_param);
		intent.putExtra("noti_id", noti_id);
		
		// The extra is added only for alarm-started feeds, so a reader of "alarm_feed" gets its
		// default in every other case.
		if (fromAlarm) {
			intent.putExtra("alarm_feed", true);
		}
		
		return PendingIntent.getActivity(context, nextInt.getAndIncrement(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private static PendingIntent getDeleteIntent(Context context, int noti_id)
	{
		// WearableService supplies the Intent, and it runs as a service when the user dismisses
		// the notification.
		return PendingIntent.getService(context, nextInt.getAndIncrement(),
				WearableService.getDeleteIntent(context, noti_id), PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private static PendingIntent getPhoneIntent(Context context, int notification_type, String deepLink)
	{
		// Sends the tap to WearableService under action "phone", with the notification type and
		// deep link.
		Intent intent = new Intent(context, WearableService.class);
		intent.putExtra("action", "phone");
		intent.putExtra("notification.type", notification_type);
		intent.putExtra("deeplink", deepLink);
		return PendingIntent.getService(context, nextInt.getAndIncrement(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Expects a path such as /notification/42, which gives 42. A different first segment or a
	 * non-numeric second one gives 0. A path with no segments, or with "notification" and nothing
	 * after it, throws IndexOutOfBoundsException, which both callers catch.
	 */
	private static int getNotificationId(Uri uri)
	{
		List<String> paths = uri.getPathSegments();
		if (paths.get(0).equals("notification")) {
			try {
				return Integer.valueOf(paths.get(1));
			} catch (NumberFormatException e) {}
		}
		return 0;
	}
	
	public static void handleNotification(Context context, PutDataMapRequest putDataMapRequest)
	{
		try {
			
			int noti_id = getNotificationId(putDataMapRequest.getUri());
			DataMap dataMap = putDataMapRequest.getDataMap();
			
			// create builder & wearable extender
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
			
			// auto cancel
			builder.setAutoCancel(true);
			
			
			// create content based on type
			final String title;
			final String text;
			// A missing or non-numeric "type" throws NumberFormatException here, and the outer
			// catch then drops the whole notification.
			int type = Integer.valueOf(dataMap.getString("type"));
			
			switch (type) {
			case 2:
			case 8:
				// Type 2 uses the noti_shown_to_you string and type 8 uses noti_fancyd, each
				// formatted with the username.
				title = context.getString(type == 2 ? R.string.noti_shown_to_you : R.string.noti_fancyd, dataMap.getString("username"));
				text = dataMap.getString("thing_name");
				
				// Each action has its own try, so a missing or bad thing_id or sale_id drops only
				// that button and keeps the notification.
				try {
					final long thing_id = Long.valueOf(dataMap.getString("thing_id"));
					wearableExtender.addAction(new NotificationCompat.Action.Builder(
							R.drawable.ic_fancy, context.getString(R.string.action_button_fancy),
							getActionIntent(context, noti_id, "fancy", thing_id)).build());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				try {
					final int sale_id = Integer.valueOf(dataMap.getString("sale_id"));
					wearableExtender.addAction(new NotificationCompat.Action.Builder(
							R.drawable.ic_cart, context.getString(R.string.action_button_buy),
							getBuyIntent(context, noti_id, sale_id, dataMap.getString("thing_image"))).build());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case 3:
			case 5:
			case 9:
				// Type 5 uses the mention string, and types 3 and 9 use the follower string.
				title= context.getString(type == 5 ? R.string.noti_comment_mentioned : R.string.noti_comment_follower, dataMap.getString("username"));
				text = dataMap.getString("comment");
				
				try {
					final long thing_id = Long.valueOf(dataMap.getString("thing_id"));
					// Reply text typed on the wearable comes back with the "comment" action intent
					// under this key.
					RemoteInput remotedInput = new RemoteInput.Builder("com.zallavia.app.comment")
							.setLabel(context.getString(R.string.action_button_reply))
							.build();
					wearableExtender.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_reply,
							context.getString(R.string.action_button_reply),
							getActionIntent(context, noti_id, "comment", thing_id)).addRemoteInput(remotedInput).build());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
				
			case 14:
				// Opens the timeline feed with feed id 0, an empty parameter and no alarm flag.
				title = "Fancy";
				text = dataMap.getString("alert");
				wearableExtender.addAction(new NotificationCompat.Action.Builder(
						R.drawable.ic_feed_featured, context.getString(R.string.action_button_open),
						getFeedIntent(context, noti_id, ThingProvider.FeedType.TIMELINE, 0, "", false)).build());
				break;
				
			case 10001: {
				// valueOf throws if feed_type is null or not an enum name, and the outer catch
				// then posts nothing.
				ThingProvider.FeedType feedType = ThingProvider.FeedType.valueOf(dataMap.getString("feed_type"));
				String feedParam = dataMap.getString("feed_param");
				
				title = dataMap.getString("title");
				text = dataMap.getString("alert");
				
				wearableExtender.addAction(new NotificationCompat.Action.Builder(
						R.drawable.ic_feed_featured, context.getString(R.string.action_button_open),
						getFeedIntent(context, noti_id, feedType, 0, feedParam, true)).build());
			}
			break;
				
			// Other types get only the fixed title and the alert text, with no type-specific
			// actions.
			default:
				title = "Fancy";
				text = dataMap.getString("alert");
			}
			
			// add phone button if necessary
			final String deepLink = dataMap.getString("deepLink");
			Log.v(TAG, "deepLink = " + deepLink);
			
			// Added after the type-specific actions, so when a non-empty deepLink is present this
			// button comes last, for any type.
			if (deepLink != null && deepLink.length() > 0) {
				wearableExtender.addAction(new NotificationCompat.Action.Builder(
						R.drawable.ic_open_phone, context.getString(R.string.action_button_phone),
						getPhoneIntent(context, type, deepLink)).build());
			}
			
			// smallicon
			builder.setSmallIcon(R.drawable.ic_launcher);
			
			// large icon
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
				    R.drawable.ic_noti_default);
			builder.setLargeIcon(largeIcon);
			
			// set content
			builder.setContentTitle(title).setContentText(text);
			
			// set delete intent
			builder.setDeleteIntent(getDeleteIntent(context, noti_id));
			
			// large picture
			Bitmap largePicture = null;
			// The image is optional. When it is absent or cannot be decoded, largePicture stays
			// null, so the big-picture style shows no picture and the extender gets no background.
			byte[] imageData = dataMap.getByteArray("image");
			if (imageData != null) {
				largePicture = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}
			
			builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largePicture)
					.setBigContentTitle(title).setSummaryText(text));
			wearableExtender.setBackground(largePicture);
			
			
			// extend builder
			builder.extend(wearableExtender);
			
			
			// finally create
			Notification notification = builder.build();
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			// Posting again with the same id replaces the notification already shown.
			notificationManager.notify(noti_id, notification);
			
		} catch (Throwable e) {
			// Any failure while building or posting is only printed, and nothing is shown.
			e.printStackTrace();
		}
		
	}
	
	public static void deleteNotification(Context context, PutDataMapRequest putDataMapRequest)
	{
		try {
			int noti_id = getNotificationId(putDataMapRequest.getUri());
			// Uses the same URI parsing as handleNotification, so the path of the delete request
			// must match the one used to post.
			cancelNotifications(context, noti_id);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static final int ALARM_TYPE_FEED_SAMEDAY_DELIVERY = 1;
	public static final int ALARM_TYPE_FEED_RECOMMENDATION = 0;
	
	public static void cancelNotifications(Context context, int noti_id)
	{
		// Only positive ids are cancelled. An id of 0, which getNotificationId returns for an
		// unrecognised path, is ignored here.
		if (noti_id > 0) {
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			notificationManager.cancel(noti_id);
		}
	}
	
}
