/*
 * Broadcasts a C2DM RECEIVE intent that carries the app's package as both category and target
 * package, then idles the main looper so the broadcast is delivered. It checks that the receiver
 * started PushIntentService and passed the push's extras along.
 */
package com.zallavia.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An old GCM push, broadcast as the push host would: the receiver hands it to the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {

    @Test
    public void gcmPushGoesToThePushServiceWithItsData() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast inside this app, and the category must match a receiver
        // filter that declares the app's package name.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("type", "2").putExtra("thing_id", "7");
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
        // Only thing_id is checked, as a sign that the extras are forwarded into the started
        // service.
        assertEquals("7", started.getStringExtra("thing_id"));
    }
}
