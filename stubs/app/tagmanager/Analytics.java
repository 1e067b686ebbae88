// Stand-in for the analytics service behind NetworkData.trackEvent: one tracker per application.
package app.tagmanager;

import android.content.Context;

import java.util.HashMap;

public class Analytics {
    public static final HashMap<Context, Analytics> instances = new HashMap<Context, Analytics>();

    public final AnalyticsTracker tracker = new AnalyticsTracker();

    public static synchronized Analytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Analytics analytics = instances.get(app);
        if (analytics == null) {
            analytics = new Analytics();
            instances.put(app, analytics);
        }
        return analytics;
    }
}
