// Stand-in for the Facebook SDK's app events: events are written to the log only, nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** Marks the app active; nothing is sent here. */
    public static void activateApp(Context context) {
    }

    public void logEvent(String name, double value, Bundle params) {
        Log.d("AppEvents", name + " " + value + " " + params);
    }
}
