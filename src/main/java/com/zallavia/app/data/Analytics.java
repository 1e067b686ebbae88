package com.zallavia.app.data;

import android.content.Context;

import com.zallavia.app.network.NetworkData;

/** Screen views and events of the older screens, sent through the app's event tracker. */
public class Analytics {
    public static void trackScreen(String path, Context context) {
        NetworkData.trackEvent(context, "View Screen", "path", path);
    }

    public static void trackPageView(String path, Context context) {
        trackScreen(path, context);
    }

    /** An event with its properties as name/value pairs. */
    public static void track(Context context, String name, Object... properties) {
        NetworkData.trackEvent(context, name, properties);
    }
}
