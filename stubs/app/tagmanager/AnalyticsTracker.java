// Stand-in for the analytics service's event tracker: writes each event to the log.
package app.tagmanager;

import android.util.Log;

import java.util.Map;

public class AnalyticsTracker {
    public void track(String name, Map<String, Object> properties) {
        Log.i("Analytics", name + " " + properties);
    }
}
