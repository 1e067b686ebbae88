/*
 * Reacts to any broadcast it receives by starting a service whose class is resolved by name at
 * runtime. If the class can't be found or the service can't be started, the exception is caught
 * and nothing else happens.
 */
package com.zallavia.app.dreams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FancyDreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // the dream service class is looked up by name
            Class dreamClass = Class.forName("a.a.a.d.a");
            context.startService(new Intent(context, dreamClass));
            System.out.println("Receive BOOT");
        } catch (Throwable ex) {
            String message = "Dream service is not supported: " + ex;
        }
    }
}
