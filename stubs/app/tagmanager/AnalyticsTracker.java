// Stand-in for the analytics SDK's event tracker: events are written to the log only.
package app.tagmanager;

import android.util.Log;

import java.util.Map;

public final class AnalyticsTracker {
    public void track(String name, Map<String, Object> properties) {
        Log.d("Analytics", name + " " + properties);
    }

    /** Sends what was tracked; here every event is already in the log. */
    public void send() {
        Log.d("Analytics", "send");
    }
}
