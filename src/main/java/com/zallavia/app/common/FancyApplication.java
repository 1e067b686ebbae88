/*
 * Application object that sets up process-wide services at startup and acts as a hub for app
 * state. onCreate installs an HTTP response cache, a crash handler, a custom user agent,
 * analytics, tag loading and device info collection, and posts a feed load for a logged-in user.
 * Screens reach the instance through from() and are kept in a weakly held activities list. Weakly
 * held Listener objects are told of cart, notification, daily-email, coupon and unread-message
 * changes; every notify method walks the list from its end and drops entries whose listener has
 * been collected.
 */
package com.zallavia.app.common;

import app.api.request.ExposureLogger;
import app.api.request.FancyApi;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.feed2.BannerPreferences;
import app.fingerprint.DeviceFingerprinter;
import app.fingerprint.DeviceInfoCollector;
import app.ui.base.FeedLoadTask;
import app.ui.state.ResponseCache;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.Toast;

import com.danikula.videocache.Config;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.StorageUtils;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.danikula.videocache.file.TotalSizeLruDiskUsage;
import com.danikula.videocache.sourcestorage.DatabaseSourceInfoStorage;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;

public class FancyApplication extends Application
        implements Thread.UncaughtExceptionHandler
{
    // ==========================================================================
    // Interfaces / Inner classes
    // ==========================================================================

    public interface Listener {
        /**
         * Each callback is fired by the matching method further down, for listeners in list order
         * from last to first.
         */
        public void onStateChanged(int cartCount, FancyApi.ResultList list);
        public void onNotificationCountChanged(int count);
        public void onDailyEmailChanged(boolean hasNew);
        public void onCouponsUpdated();
        public void onUnreadMessageChanged(int unreadCount, boolean unreadExists);
    }

    // ==========================================================================
    // Class objects
    // ==========================================================================

    public final String logTag = "FancyApplication";

    public int notificationCount = 0;

    /**
     * The notify methods remove entries whose listener has been garbage collected; the list never
     * keeps a listener alive.
     */
    public ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>(1);

    /**
     * Maintained by the synchronized addActivity and removeActivity, which also drop entries whose
     * activity has been collected.
     */
    public ArrayList<WeakReference<FancyActivity>> activities = new ArrayList<WeakReference<FancyActivity>>();

    public FancyApi.ResponseMap pendingItem = null;
    // Server-provided texts and amounts by key (such as inviter_credit_amount); null until loaded.
    public FancyApi.ResponseMap contentStrings;

	/**
	 * Created on first use by getVideoProxy and reused afterwards.
	 */
	public HttpProxyCacheServer videoProxy = null;

    public FancyApi.ResultList currentState;

    public AppPreferences appSettings;

    public FirebaseAnalytics analytics;

    public DeviceFingerprinter adConsent;

    /**
     * Set in onCreate to the handler installed before it; uncaughtException passes every crash on
     * to it.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    // ==========================================================================
    // Constructors
    // ==========================================================================

    public FancyApplication() {
        super();
    }

    // ==========================================================================
    // Class methods
    // ==========================================================================

	public static FancyApplication from (Context context) {
		// Returns null instead of throwing when the application context is not a FancyApplication,
		// or when context is null.
		try {
			return (FancyApplication) context.getApplicationContext();
		} catch (Throwable t) {
			return null;
		}
	}

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex is installed as soon as a base context exists, so that classes in secondary dex
        // files can be loaded during the rest of startup.
        androidx.multidex.MultiDex.install(this);
    }

	public synchronized void removeActivity(final FancyActivity activity) {
		final int activitySize = activities.size();
		// Walks from the end so that removing index i leaves the indexes still to visit unchanged;
		// null and cleared references are dropped along the way.
		for (int i = activitySize - 1; i >= 0; i--) {
			final WeakReference<FancyActivity> activityRef = activities.get(i);
			final FancyActivity currentActivity = (activityRef == null) ? null : activityRef.get();
			if ((currentActivity == null) || (currentActivity == activity)) {
				activities.remove(i);
			}
		}
	}

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
		appSettings = AppPreferences.getInstance(this);

        // The current clicky setting is read and written straight back under the clicky key.
        final boolean go_clicky = appSettings.isClickyEnabled();

        final SharedPreferences prefs = appSettings.prefs;
        final SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean("clicky", go_clicky).apply();

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // The external cache is preferred; getExternalCacheDir returns null when external storage
        // is unavailable, and then the internal cache directory is used.
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }
        File responseDir = new File(cacheDir, "cache");
        String installMessage = "Cache Install at " + responseDir;
        // failed starts as true at API 16 and below, which skips the platform cache and goes
        // straight to the backport library; above that level, any reflection error also sets it.
        boolean failed = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
        if (!failed) {
            try {
                Class<?> cacheHelper = Class.forName("android.net.http.HttpResponseCache");
                Method installMethod = cacheHelper.getMethod("install", File.class, long.class);
                // Installs the platform cache with a 12 MiB limit (12 * 1024 * 1024 = 12,582,912
                // bytes); invoke takes null as the receiver because install is static.
                installMethod.invoke(null, responseDir, 12 * 1024 * 1024L);
            } catch (Throwable t) {
                failed = true;
            }
        }
        if (failed) {
            try {
                // Uses the same directory and size with the backport; a failure here is only
                // printed, and the app goes on without a response cache.
                com.integralblue.httpresponsecache.HttpResponseCache.install(responseDir, 12 * 1024 * 1024L);
            } catch (Throwable E) {
                E.printStackTrace();
            }
        }

        super.onCreate();

        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            // The thread policy permits every operation and only logs, and the VM policy has no
            // checks set; any error from StrictMode is ignored.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build());
        }
        catch(Throwable e) {}

        DeviceUtils.init(this);

        // Builds http.agent from the platform's value: "A (B)" becomes "A (B; Storefront V)", a
        // value without a closing parenthesis such as "A" becomes "A (Storefront V)", and null
        // gives "Dalvik (Android; Storefront V)", where V is the app's versionName and
        // "AndroidPay; " goes before Storefront when Google APIs are enabled.
        final String origAgent = System.getProperty("http.agent");

        final StringBuilder agent = new StringBuilder();
        if (origAgent != null) {
            if (origAgent.endsWith(")")) {
                agent.append(origAgent.substring(0, origAgent.length() - 1));
                agent.append("; ");
            } else {
                agent.append(origAgent);
                agent.append(" (");
            }
        }
        else {
            agent.append("Dalvik (Android; ");
        }

        if (DeviceUtils.isGoogleApiEnabled()) {
            agent.append("AndroidPay; ");
        }

        agent.append("Storefront");

        try {
            // If the package info lookup fails, the version is left out and the agent ends with
            // "Storefront)".
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            agent.append(" ");
            agent.append(info.versionName);
        } catch (Throwable e) {
        }
        agent.append(")");
        System.setProperty("http.agent", agent.toString());

        if (appSettings.isLoggedIn()) {
            Handler handler = new Handler();
            // Only for a logged-in user, the feed load is posted to this thread's handler 200 ms
            // later, so it runs after onCreate has returned.
            handler.postDelayed(new FeedLoadTask(this), 200);
        }

        // The session id read here is passed to the device info collector's start call below.
        final String sid = appSettings.getRiskifiedSession(false);

        adConsent = new DeviceFingerprinter();
        final Context applicationContext = getApplicationContext();
        if (applicationContext == null) {
            boolean debug = ((DeviceInfoCollector) adConsent.source).debug;
        } else {
            // Any exception from starting the collector is swallowed, so startup continues.
            try {
                ((DeviceInfoCollector) adConsent.source).start("store.example", sid, true, applicationContext);
            } catch (Exception e) {
            }
        }

        analytics = FirebaseAnalytics.getInstance(this);
        // enables analytics collection
        analytics.setAnalyticsCollectionEnabled(true);

        final Bundle bundle = StringUtils.bundleOf("value", "open");
        analytics.logEvent("app_open", bundle);

        // Loads the tag container, preferring a saved or downloaded one over the default that is
        // bundled as a raw resource.
        final TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(true);
        tagManager.loadContainerPreferNonDefault("GTM-XXXXXX", 2131689474);

        // Flushes the exposure logger when the UI is hidden, that is when the app leaves the
        // foreground; the other two callbacks do nothing.
        ComponentCallbacks2 memCallback = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                final ExposureLogger logger = ExposureLogger.getInstance();
                logger.flush();
            }

        }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        };
        registerComponentCallbacks(memCallback);
    }

    @Override
    public void onLowMemory() {
    	super.onLowMemory();

    	ImageLoader.initialize();
    }

    @Override
    public void onTerminate() {
        ImageLoader.releaseResources();

        super.onTerminate();
    }

    /**
     * Walks the whole cause chain. An OutOfMemoryError anywhere also shows a toast when possible;
     * every crash then goes to the saved handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Throwable th = ex;
        while (th != null) {
            th.printStackTrace();

            if (th instanceof OutOfMemoryError) {
                try {
                    Toast.makeText(this, "Closing due to insufficient memory. Please try again after closing other apps.", Toast.LENGTH_LONG).show();
                } catch (Throwable t) {
                }
                // After the toast, the top-level exception is printed again and the walk stops at
                // the first OutOfMemoryError.
                ex.printStackTrace();

                break;
            }

            th = th.getCause();
        }

        // Forwarding keeps the platform's normal crash handling after the extra logging.
        defaultHandler.uncaughtException(thread, ex);
    }

    public void updateState(FancyApi.ResultList list, int cartCount) {
        // The cart count is saved before listeners hear of it, so a listener that reads the
        // preferences sees the new value.
        appSettings.setCartCount(cartCount);

		currentState = list;

		final int size = listeners.size();
    	// Iterates backwards so that removing a collected listener does not shift the ones still
    	// to visit.
    	for (int i = size - 1; i >= 0; i--) {
    		final WeakReference<Listener> l = listeners.get(i);
    		final Listener listener = l.get();
    		if (listener == null) {
    			listeners.remove(i);
    		} else {
    			listener.onStateChanged(cartCount, list);
    		}
    	}
    }

    /** Asks the server for its content strings (texts and amounts by key) into contentStrings. */
    public void loadContentStrings() {
        FancyApi.ApiRequest request = new FancyApi.ApiRequest(this);
        request.url = "https://api.shop.example/v1/contents/strings";
        request.jsonKey = "strings";
        request.start(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap result) {
                contentStrings = result;
            }

            // Errors and cancels leave contentStrings as it was, which is null if no load has
            // succeeded.
            @Override
            public void onError(String message) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

	public static HttpProxyCacheServer getVideoProxy(Context context) {
		FancyApplication app = from(context);
		if (app.videoProxy == null) {
			// The proxy is built only once: cache source info goes in a database, and cached files
			// are named by MD5 and trimmed least-recently-used first.
			DatabaseSourceInfoStorage sourceInfoStorage = new DatabaseSourceInfoStorage(app);
			File cacheDir = StorageUtils.getIndividualCacheDirectory(app);
            Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
            TotalSizeLruDiskUsage diskUsage = new TotalSizeLruDiskUsage(128 * 1024 * 1024L);    // 128 MiB

            // With emulated external storage the internal cache directory replaces the one from
            // StorageUtils.getIndividualCacheDirectory.
            if (Environment.isExternalStorageEmulated()) {
                cacheDir = app.getCacheDir();
            }

            Config config = new Config(cacheDir, fileNameGenerator, diskUsage, sourceInfoStorage);

            app.videoProxy = new HttpProxyCacheServer(config, null);
        }
		return app.videoProxy;
	}

    public void setNotificationCount(int count) {
        SharedPreferences.Editor prefsEdit = appSettings.prefs.edit();
        // commit writes the count synchronously, before any listener is told.
        prefsEdit.putInt("notification_count", count).commit();

        int size = listeners.size();

    	// --size decrements first, so the loop visits indexes size-1 down to 0; with three
    	// listeners it reads 2, 1 and 0.
    	while (--size >= 0) {
    		WeakReference<Listener> weakObj = listeners.get(size);
    		Listener listener = weakObj.get();
    		if (listener == null) {
    			listeners.remove(size);
    		} else {
    			listener.onNotificationCountChanged(count);
    		}
    	}
    }

    public void setDailyEmailFlag (boolean new_flag) {
        SharedPreferences.Editor prefsEdit = appSettings.prefs.edit();
        // Saved under new_daily_email, then every live listener gets the flag, last entry first.
        prefsEdit.putBoolean("new_daily_email", new_flag).commit();

        for (int i = listeners.size() - 1; i >= 0; i--) {
    		WeakReference<Listener> weakObj = listeners.get(i);
    		Listener listener = weakObj.get();
    		if (listener == null) {
    			listeners.remove(i);
    		} else {
    			listener.onDailyEmailChanged(new_flag);
    		}
    	}
    }

    public void updateCoupons (FancyApi.ResultList list) {
        final BannerPreferences banner = BannerPreferences.getInstance(getApplicationContext());

        // The banner cache is replaced even by null, and listeners are notified in either case.
        banner.cache = list;

        if (list != null) {
            final ResponseCache cache = ResponseCache.shared;

            long now = System.currentTimeMillis();

            for (FancyApi.ResponseMap map : banner.cache) {
                // Only entries whose type is exactly coupon become offers.
                String type = (String) map.get("type");

                if (!"coupon".equals(type)) {
                    continue;
                }

                String start_date = (String) map.get("start_date");
                long start_stamp = (start_date == null) ? 0 : UserParser.parseTimestamp(start_date);
                String end_date   = (String) map.get("end_date");
                long end_stamp = (end_date == null) ? 0 : UserParser.parseTimestamp(end_date);

                // && binds tighter than ||, so an entry is skipped when a start time is set and
                // still ahead, or an end time is set and already past; a missing date gives 0,
                // which sets no bound, so start 0 with an end an hour ago is skipped.
                if (start_stamp > 0 && start_stamp > now || end_stamp > 0 && end_stamp < now)
                    continue;

                String code       = (String) map.get("coupon_code");
                if (code == null)
                    continue;

                String code_start = (String) map.get("coupon_start_date");
                long code_start_stamp = (start_date == null) ? 0 : UserParser.parseTimestamp(code_start);
                String code_end   = (String) map.get("coupon_end_date");
                long code_end_stamp = (end_date == null) ? 0 : UserParser.parseTimestamp(code_end);
                String desc       = (String) map.get("coupon_description");

                ResponseCache.CachedResponse offer = new ResponseCache.CachedResponse(code, desc, code_start_stamp, code_end_stamp);
                // Offers are keyed by coupon code, so a later entry with the same code replaces an
                // earlier one in the shared cache.
                cache.entries.put(code, offer);
            }
        }

        final int size = listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            final WeakReference<Listener> l = listeners.get(i);
            final Listener listener = l.get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listener.onCouponsUpdated();
            }
        }
    }

    public void setUnreadMessage (int unread_count, boolean unread_exists) {
        // The flag is saved only when the count is 0 or a message exists: (0, false) and (3, true)
        // are saved, (3, false) is not; listeners hear every call.
        if (unread_count == 0 || unread_exists) {
            SharedPreferences.Editor prefsEdit = appSettings.prefs.edit();
            prefsEdit.putBoolean("unread_message_exists", unread_exists).commit();
        }

        for (int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference<Listener> weakObj = listeners.get(i);
            Listener listener = weakObj.get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listener.onUnreadMessageChanged(unread_count, unread_exists);
            }
        }
    }

    public synchronized void addActivity(final FancyActivity activity) {
    	final int activitySize = activities.size();
    	// Removes cleared references and any existing entry for this activity before appending, so
    	// each live activity appears once, at the end of the list.
    	for (int i = activitySize - 1; i >= 0; i--) {
    		final WeakReference<FancyActivity> activityRef = activities.get(i);
    		final FancyActivity currentActivity = activityRef.get();
    		if ((currentActivity == null) || (currentActivity == activity)) {
    			activities.remove(i);
    		}
    	}

    	activities.add(new WeakReference<FancyActivity>(activity));
    }

    /** Sends the tracked events, for example after an order's purchase events. */
    public final app.tagmanager.AnalyticsTracker eventTracker = app.tagmanager.Analytics.getInstance(this).tracker;
}
