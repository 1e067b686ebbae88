/*
 * Feeds data items built with PutDataMapRequest into a freshly created DataListenerService and
 * inspects the notifications it posts. deliver wraps each item with WatchLink.changed, calls
 * onDataChanged, idles the main looper and then reads every notification the shadow
 * NotificationManager holds. The tests cover type "2", a thing notification with a buy action, and
 * type "10001", a feed notification. They check that the number at the end of the path reaches the
 * action intents as noti_id, and that an item without a type posts nothing.
 */
package com.zallavia.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.zallavia.app.activities.BuyActivity;
import com.zallavia.app.activities.WatchThingPagerActivity;
import com.zallavia.app.wearable.WatchLink;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch's listener service takes data items from the phone as the data layer hands them on. */
@RunWith(RobolectricTestRunner.class)
public class DataListenerServiceTest {

    /**
     * A new service is built on each call, but the notifications are read from the application's
     * shared NotificationManager, so each test delivers only once to keep the counts exact.
     */
    private List<Notification> deliver(PutDataMapRequest item) {
        DataListenerService service = Robolectric.buildService(DataListenerService.class).create().get();
        service.onDataChanged(WatchLink.changed(item));
        // Runs anything the listener posted to the main looper before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void notificationItemPostsWatchNotificationWithBuyAction() {
        PutDataMapRequest item = PutDataMapRequest.create("/notification/5");
        item.getDataMap().putString("type", "2");
        item.getDataMap().putString("username", "ann");
        item.getDataMap().putString("thing_name", "Lamp");
        item.getDataMap().putString("thing_id", "7");
        item.getDataMap().putString("sale_id", "1");

        List<Notification> posted = deliver(item);

        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Lamp", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("ann"));
        // Actions are read through the WearableExtender, so these are the watch-side actions; two
        // are expected, and index 1 is the buy action.
        List<NotificationCompat.Action> actions = new NotificationCompat.WearableExtender(n).getActions();
        assertEquals(2, actions.size());
        android.content.Intent buy = shadowOf(actions.get(1).getActionIntent()).getSavedIntent();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        // sale_id was put as the string "1" but is read as an int extra, so the service converts
        // it; noti_id 5 comes from the path "/notification/5".
        assertEquals(1, buy.getIntExtra("sale_id", 0));
        assertEquals(5, buy.getIntExtra("noti_id", 0));
    }

    @Test
    public void feedNotificationOpensItsFeedInTheWatchThingPager() {
        PutDataMapRequest item = PutDataMapRequest.create("/notification/8");
        item.getDataMap().putString("type", "10001");
        item.getDataMap().putString("feed_type", "POPULAR");
        item.getDataMap().putString("feed_param", "&days=7");
        item.getDataMap().putString("title", "Popular");
        item.getDataMap().putString("alert", "New this week");

        List<Notification> posted = deliver(item);

        assertEquals(1, posted.size());
        // The first wearable action must open the watch pager with feed_type and feed_param copied
        // unchanged and alarm_feed set to true.
        android.content.Intent open = shadowOf(new NotificationCompat.WearableExtender(posted.get(0)).getActions().get(0).getActionIntent()).getSavedIntent();
        assertEquals(WatchThingPagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("POPULAR", open.getStringExtra("feed_type"));
        assertEquals("&days=7", open.getStringExtra("feed_param"));
        assertTrue(open.getBooleanExtra("alarm_feed", false));
    }

    @Test
    public void notificationWithoutTypePostsNothing() {
        // The item carries only an alert and no type, so deliver must return an empty list.
        PutDataMapRequest item = PutDataMapRequest.create("/notification/6");
        item.getDataMap().putString("alert", "hello");
        assertEquals(0, deliver(item).size());
    }
}
