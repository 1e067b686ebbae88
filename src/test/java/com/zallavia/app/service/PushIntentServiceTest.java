/*
 * Runs PushIntentService on a push intent built from string extras and checks the notifications it
 * posts or the device tokens recorded on the test server. push creates the service with the
 * intent, starts it with flags 0 and start id 1, idles the main looper, and returns every
 * notification the shadow NotificationManager holds. Sign-in happens in each test rather than in
 * setUp, so one test can check that a signed-out push posts nothing.
 */
package com.zallavia.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallavia.app.start.StartPath;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push handed to the push service as the push host would. */
@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
    }

    @After
    public void tearDown() {
        if (start != null) start.stop();
    }

    private List<Notification> push(Intent message) throws Exception {
        // create() alone does not deliver the intent; startCommand hands it to the service.
        Robolectric.buildService(PushIntentService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void thingPushOpensThatThing() throws Exception {
        start.signIn();
        Intent message = new Intent().putExtra("type", "2").putExtra("thing_id", "7")
                .putExtra("username", "ann").putExtra("thing_name", "Lamp").putExtra("alert", "ann saved Lamp");
        List<Notification> posted = push(message);
        assertEquals(1, posted.size());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Type "2" with thing_id "7" yields a content intent whose data addresses thing 7 and
        // whose component is the Main activity.
        assertEquals("fancy://things/7", opens.getDataString());
        assertEquals("com.zallavia.app.common.Main", opens.getComponent().getClassName());
    }

    @Test
    public void pushWhileSignedOutPostsNothing() throws Exception {
        List<Notification> posted = push(new Intent().putExtra("type", "2").putExtra("thing_id", "7"));
        assertEquals(0, posted.size());
    }

    @Test
    public void aNewTokenTakesThePushesAndTheOldOneStops() throws Exception {
        start.signIn();
        // The old token is written directly into AppPreferences with commit, so it is stored
        // before onNewToken runs.
        app.ui.util.AppPreferences.getInstance(start.app).prefs.edit().putString("gcm_token", "old-token").commit();
        Robolectric.buildService(PushIntentService.class).create().get().onNewToken("new-token");
        org.json.JSONObject ann = start.server.state.getJSONArray("users").getJSONObject(0);
        // Waits until the first server user's devices object holds both tokens; then the old token
        // must be false and the new one true.
        StartPath.await(() -> ann.has("devices") && ann.optJSONObject("devices").length() == 2);
        assertEquals(false, ann.getJSONObject("devices").getBoolean("old-token"));
        assertEquals(true, ann.getJSONObject("devices").getBoolean("new-token"));
    }
}
