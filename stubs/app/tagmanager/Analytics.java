// Stand-in for the analytics SDK's entry point: one shared tracker; nothing is sent anywhere.
package app.tagmanager;

import android.content.Context;

public final class Analytics {
    private static Analytics instance;

    public final AnalyticsTracker tracker = new AnalyticsTracker();

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }
}
