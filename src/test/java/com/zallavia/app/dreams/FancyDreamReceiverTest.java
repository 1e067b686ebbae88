/*
 * Checks that a boot-completed broadcast aimed at the app's own package makes a receiver start a
 * service. It idles the main looper so the broadcast is delivered, then reads the next started
 * service from the application shadow.
 */
package com.zallavia.app.dreams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FancyDreamReceiverTest {
    @Test
    public void bootStartsTheDreamService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("a.a.a.d.a", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
