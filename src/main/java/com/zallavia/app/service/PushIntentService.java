/*
 * Receives Firebase push messages, turns their key/value payload into system notifications, and
 * keeps the server's device-token registration in step with the login and push settings in
 * AppPreferences. Each message goes from onMessageReceived to handleMessage, which builds a string
 * map from the payload and downloads an optional large icon and big picture. It then hands them to
 * showNotification, which maps the numeric "type" field to a deep link, a text layout and a
 * notification slot. Token changes arrive in onNewToken, and registerToken sends each registration
 * as an asynchronous API call whose outcome is ignored. The "push_lastnoti" preference carries the
 * sound and vibration throttle from one notification to the next.
 */
package com.zallavia.app.service;

import app.core.base.api.ApiClient;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.http.util.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallavia.app.common.FancyApplication;
import com.zallavia.app.common.Main;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PushIntentService extends FirebaseMessagingService {

    /**
     * Created on the first notification posted on Android O or later, then reused for the rest of
     * this service instance's life.
     */
    public NotificationChannel notificationChannel = null;

    /**
     * Fetches and decodes an image on the calling thread, returning null for a null or empty URL
     * or when the request or decoding fails.
     */
    public static Bitmap downloadBitmap(final String imageUrl) {
        if (imageUrl == null || imageUrl.length() == 0) {
            return null;
        }

        Bitmap image = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            final StringBuilder userAgent = new StringBuilder("httpcache");
            userAgent.append(' ').append(Utils.getUserAgent());
            // Uses the default connection settings; getInputStream sends the request, and an HTTP
            // error status surfaces as an exception caught below.
            connection = (HttpURLConnection) (new URL(imageUrl)).openConnection();
            in = connection.getInputStream();
            image = BitmapFactory.decodeStream(in);
            // If decodeStream returns null for data it cannot decode, this call throws, so control
            // goes to the catch block and the method returns null.
            int width = image.getWidth();
            int height = image.getHeight();
            in.close();
            connection.disconnect();
        } catch (final Exception e) {
            e.printStackTrace();
            return image;
        } finally {
            // Closes the stream and disconnects on the error path as well; a second close after
            // success is absorbed by the empty catch.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return image;
    }

    public void handleMessage(Context context, RemoteMessage remoteMessage) {
        // The map is built only once, so a message handled again reuses the stored map instead of
        // rescanning the bundle.
        if (remoteMessage.data == null) {
            // collect the string extras of the bundle, skipping the reserved keys
            Map<String,String> data = new androidx.collection.ArrayMap<String, String>();
            Bundle bundle = remoteMessage.bundle;
            for (String key: bundle.keySet()) {
                Object extra = bundle.get(key);
                if (!(extra instanceof String)) {
                    continue;
                }
                String value = (String) extra;
                // Keys with these prefixes or names carry delivery metadata, not app payload, so
                // they stay out of the map.
                if (key.startsWith("google.") || key.startsWith("gcm.")
                        || key.equals("from") || key.equals("message_type")
                        || key.equals("collapse_key"))
                {
                    continue;
                }
                data.put(key, value);
            }
            remoteMessage.data = data;
        }

        Map<String,String> data = remoteMessage.data;
        String logMsg = "Incoming message: " + data;
        // Big-picture images are fetched only on Jelly Bean or later; on older releases
        // urlThingImage stays null and nothing is downloaded for it.
        boolean bigImageAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        String urlImage = data.get("image_url");

        String urlThingImage = null;
        if (bigImageAvailable) {
            urlThingImage = data.get("thing_image");
        }

        if (urlImage != null) {
            String imageResize = data.get("image_resize_url");
            // When a resize template is present it takes the place of image_url. With a 128x128 px
            // large icon, ".../%dx%d/a.jpg" becomes ".../128x128/a.jpg".
            if (imageResize != null && imageResize.length() > 0) {
                Resources resources = context.getResources();
                int largeHeight = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
                int largeWidth = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                urlImage = imageResize.replace("/%dx%d/", "/" + largeWidth + "x" + largeHeight + "/");
            }
        }

        // With neither image requested, the notification is posted at once and no network call is
        // made.
        if (urlImage == null && urlThingImage == null) {
            showNotification(context, data, null, null);
            return;
        }

        // Either URL may be null here; downloadBitmap then returns null, and showNotification
        // falls back to the bundled icon or a text layout.
        Bitmap bmImage = downloadBitmap(urlImage);
        Bitmap bmThingImage = downloadBitmap(urlThingImage);

        showNotification(context, data, bmImage, bmThingImage);
    }

    /**
     * Re-sends the stored token with the current push flag, but only when a token exists and the
     * user is logged in.
     */
    public static void registerExistingToken(Context context) {
        AppPreferences appPrefs = AppPreferences.getInstance(context);
        String token = appPrefs.getGcmToken();
        boolean push = appPrefs.isPushActive();
        if (token != null && appPrefs.isLoggedIn()) {
            registerToken(context, token, push);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppPreferences appPrefs = AppPreferences.getInstance(PushIntentService.this);
        // Messages that arrive while logged out are dropped without any server call.
        if (!appPrefs.isLoggedIn()) {
            return;
        }

        // With push turned off, the stored token is re-registered with push=false and the message
        // is not shown.
        if (!appPrefs.isPushActive()) {
            registerToken(PushIntentService.this, appPrefs.getGcmToken(), false);
            return;
        }

        // Any failure while building or posting the notification is swallowed, so the callback
        // always returns normally.
        try {
            handleMessage(PushIntentService.this, message);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onNewToken(String token) {
        // When push support is off on this device, the new token is not stored or registered at
        // all.
        if (!DeviceUtils.gcmEnabled) {
            return;
        }

        AppPreferences appPrefs = AppPreferences.getInstance(PushIntentService.this);
        String oldToken = appPrefs.getGcmToken();
        // commit() writes synchronously, so getGcmToken already returns the new token before
        // either registration call below runs.
        SharedPreferences.Editor editor = appPrefs.prefs.edit();
        editor.putString("gcm_token", token);
        editor.commit();

        if (appPrefs.isLoggedIn()) {
            // The previous token is registered with push=false before the new one is registered
            // with the user's current push setting.
            if (oldToken != null) {
                registerToken(PushIntentService.this, oldToken, false);
            }
            if (token != null) {
                registerToken(PushIntentService.this, token, appPrefs.isPushActive());
            }
        }
    }

    public static void registerToken(final Context context, String token, final boolean push) {
        if (!DeviceUtils.gcmEnabled) {
            return;
        }

        // Sends the registration without waiting and ignores its result, errors and cancellation,
        // so the caller gets no feedback.
        new ApiClient.RegisterDeviceToken(context, token, push).start(new ApiClient.ApiListener() {
            @Override
            public void onResult(ApiClient.ResponseMap result) {
            }

            @Override
            public void onError(final String error) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds one notification from the payload map. The text, style, tap target and slot all
     * depend on the parsed type, and images may be null.
     */
    public void showNotification(final Context context, final Map<String,String> data,
                                 final Bitmap bitmap, final Bitmap thingImage)
    {
        final AppPreferences appPrefs = AppPreferences.getInstance(context);
        final Resources resources = context.getResources();

        int type;
        String t = data.get("type");
        try {
            // A missing or non-numeric "type" makes valueOf throw NumberFormatException, so the
            // type becomes -1 and every switch below takes its default branch.
            type = Integer.valueOf(t);
        } catch (NumberFormatException nfe) {
            type = -1;
        }

        // Increments the application-wide counter before reading it, so the first notification
        // sees 1.
        int notificationCount = ++FancyApplication.from(context).notificationCount;
        String textData = String.valueOf(notificationCount);
        String message = data.get("alert");
        long when = System.currentTimeMillis();
        final int smallIconId = 2131231321;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Turns off every system default, so only the lights, vibration and sound set explicitly
        // below apply.
        builder.setDefaults(0);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setWhen(when);
        builder.setSmallIcon(smallIconId);

        if (bitmap == null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, 2131231312));
        } else {
            builder.setLargeIcon(bitmap);
        }

        final int ledColor = 0xff46a5e3;
        // The LED blinks 1500 ms on and 800 ms off.
        builder.setLights(ledColor, 1500, 800);

        // vibrate and play the sound at most once every 30 seconds
        if (when - appPrefs.prefs.getLong("push_lastnoti", 0) >= 30000L) {
            if (DeviceUtils.hasVibrator && appPrefs.prefs.getBoolean("push_vibrate", true)) {
                // Starts at once, then 300 ms on, 200 ms off, 300 ms on and 200 ms off.
                long[] vibratePattern = new long[] { 0, 300, 200, 300, 200 };
                builder.setVibrate(vibratePattern);
            }

            try {
                String sound = appPrefs.getPushRingtone();
                // Uri.parse throws on a null ringtone string; the catch keeps the notification
                // going without a sound.
                builder.setSound(Uri.parse(sound));
            } catch (Throwable t2) {
                t2.printStackTrace();
            }

            // The time is saved only when an alert fired. With the last alert at 100000 ms, one at
            // 120000 ms is silent and leaves the stored time as it is, while one at 130000 ms
            // alerts again.
            appPrefs.prefs.edit().putLong("push_lastnoti", when).apply();
        }

        Intent intent;
        PendingIntent contentIntent;

        String actionUrl = null;
        // Chooses the in-app deep link for this type, filling in payload fields; a missing field
        // appears as the text "null" in the link.
        switch (type) {
            case 0:
            case 1:
                actionUrl = "fancy://users/" + data.get("username");
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 16:
                actionUrl = "fancy://things/" + data.get("thing_id");
                break;
            case 8:
            case 9:
                actionUrl = "fancy://things/" + data.get("thing_id");
                break;
            case 10:
            case 12:
                actionUrl = "fancy://me?tab_name=badges";
                break;
            case 11:
            case 13:
                actionUrl = "fancy://users/" + data.get("username") + "?tab_name=badges";
                break;
            case 14:
                actionUrl = "fancy://newthings";
                break;
            case 26:
                actionUrl = "fancy://message/" + data.get("thread") + "?title=" + data.get("fullname");
                break;
            case 27:
                actionUrl = "fancy://livechat/" + data.get("chat_id");
                break;
            case 28:
                actionUrl = "fancy://livechat/" + data.get("chat_id") + "/" + data.get("message_id");
                break;
            case 29:
                actionUrl = "fancy://livechat/" + data.get("chat_id") + "/" +
                        data.get("reply_to") + "-" + data.get("message_id");
                break;
            case 17:
                actionUrl = "fancy://order/" + data.get("orderid");
                break;
            case 23:
                // This type takes the link verbatim from the payload instead of building it.
                actionUrl = data.get("deeplink_path");
                break;
            default:
                actionUrl = "fancy://notification";
        }

        // Writes the chosen link back into the payload map under "deepLink".
        data.put("deepLink", actionUrl);

        intent = new Intent();
        intent.setComponent(new ComponentName(context, Main.class));
        intent.setData(Uri.parse(actionUrl));

        // The type is the request code, so with FLAG_CANCEL_CURRENT a new notification of the same
        // type cancels the pending intent held by an older one.
        contentIntent = PendingIntent.getActivity(context, type,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String unread = null;
        switch (type) {
            case 2:
            case 8: {
                // The format resource depends on the type and takes the sender's username, while
                // the thing name becomes both the body and the summary shown under the big
                // picture.
                String title = resources.getString((type == 2) ? 2131755753 : 2131755752, data.get("username"));
                message = data.get("thing_name");
                builder.setContentTitle(title);
                builder.setContentText(message);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.setBigContentTitle(title);
                style.setSummaryText(message);
                style.bigPicture(thingImage);
                builder.setStyle(style);
                builder.setContentIntent(contentIntent);
                break;
            }
            case 3:
            case 5:
            case 9: {
                String title = resources.getString((type == 3) ? 2131755749 : (type == 5) ? 2131755751 : 2131755750,
                        data.get("username"));
                message = data.get("comment");
                // fromHtml reduces the comment to plain text before the thing name is added, so
                // "<b>Nice</b>" on "Lamp" reads "Nice [Lamp]".
                message = Html.fromHtml(message) + " [" + data.get("thing_name") + "]";
                builder.setContentTitle(title);
                builder.setContentText(message);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.setBigContentTitle(title);
                style.setSummaryText(message);
                style.bigPicture(thingImage);
                builder.setStyle(style);
                builder.setContentIntent(contentIntent);
                break;
            }
            case 26: {
                String first = resources.getString(2131755755);
                // Builds a line such as "Ann: hi (Lamp) (a.pdf)", adding each part only when
                // present; a blank thing name after trimming is left out.
                StringBuilder last = new StringBuilder(data.get("fullname"));
                last.append(":");
                String msg = data.get("message");
                if (msg != null) {
                    last.append(" ").append(msg.trim());
                }
                String thing = data.get("thing_name");
                if (thing != null) {
                    thing = thing.trim();
                }
                if (thing != null && thing.length() > 0) {
                    last.append(" (").append(thing).append(")");
                }
                String fileName = data.get("attachment_name");
                if (fileName != null && fileName.length() > 0) {
                    last.append(" (").append(fileName).append(")");
                }
                builder.setContentTitle(first);
                builder.setContentText(last);
                if (thingImage != null) {
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.setBigContentTitle(first);
                    style.setSummaryText(last);
                    style.bigPicture(thingImage);
                    builder.setStyle(style);
                } else {
                    NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                    textStyle.bigText(last);
                    builder.setStyle(textStyle);
                }
                builder.setContentIntent(contentIntent);
                // total_unread takes precedence over unread; a count of exactly "1" is not shown
                // as content info.
                unread = data.get("total_unread");
                if (unread == null) {
                    unread = data.get("unread");
                }
                if (unread != null && !"1".equals(unread)) {
                    builder.setContentInfo(unread);
                }
                break;
            }
            case 27:
                builder.setContentIntent(contentIntent);
                builder.setContentTitle(resources.getString(2131755189));
                builder.setContentText(message);
                break;
            case 28:
            case 29:
                builder.setContentIntent(contentIntent);
                //noinspection ConstantConditions
                builder.setContentTitle(resources.getString(2131755754,
                        data.get("host_name")));
                builder.setContentText(message);
                break;
            // Unlisted types use the generic title and show the thing image when one was
            // downloaded, or else the full message as expanded text.
            default: {
                builder.setContentIntent(contentIntent);
                builder.setContentTitle(resources.getString(2131755189));
                builder.setContentText(message);
                if (thingImage != null) {
                    NotificationCompat.BigPictureStyle style;
                    style = new NotificationCompat.BigPictureStyle();
                    style.setSummaryText(message);
                    style.bigPicture(thingImage);
                    builder.setStyle(style);
                } else {
                    NotificationCompat.BigTextStyle style;
                    style = new NotificationCompat.BigTextStyle();
                    style.bigText(message);
                    builder.setStyle(style);
                }
            }
        }

        // The tag and id together pick the slot, so a newer notification with the same pair
        // replaces the one shown. Type 14 has its own slot, types 16–18 share one, and every other
        // non-chat type shares id 999.
        String tag = "message";
        int notificationId = 999;
        if (type == 14) {
            notificationId = 1000;
            tag = "fancy";
        } else if (type == 16 ||
                type == 17 ||
                type == 18)
        {
            notificationId = 1001;
            tag = "fancy";
        } else if (type == 26) {
            try {
                // Each chat thread gets its own slot under the "message" tag; a missing or
                // non-numeric thread id leaves the id at 999.
                notificationId = Integer.parseInt(data.get("thread"));
            } catch (NumberFormatException nfe) {
            }
            // Marks the thread as unread in the application only for a positive thread id.
            if (notificationId > 0) {
                FancyApplication application = FancyApplication.from(context);
                if (application != null) {
                    application.setUnreadMessage(notificationId, true);
                }
            }
        } else {
            tag = "fancy";
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a notification without a channel is not shown, so every post is
        // given this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("notifications", "Acme Notification Channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(notificationChannel);
            }
            builder.setChannelId(notificationChannel.getId());
        }
        try {
            nm.notify(tag, notificationId, builder.build());
        } catch (IllegalArgumentException e) {
            // do nothing
        } catch (SecurityException e) {
            // retry without vibration
            builder.setVibrate(null);
            // The retry runs outside the try, so a second failure propagates to the caller.
            nm.notify(tag, notificationId, builder.build());
        }
    }
}
