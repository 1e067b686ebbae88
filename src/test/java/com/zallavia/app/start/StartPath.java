package com.zallavia.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.api.request.Token2;
import app.feed2.FeaturedFeed;
import app.feed2.FeedDatabaseHelper;
import app.feed2.FeedLoader;
import app.feed2.ItemCache;
import app.feed2.ItemLoader;
import app.ui.util.AppPreferences;

import apiserver.ApiServer;

import com.zallavia.app.network.ApiHost;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the host does for the start path: the server stand-in with the app's API host setting
 * pointed at it, the launcher's intent, the screens it opens.
 */
public final class StartPath {
    public final ApiServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public StartPath() throws Exception {
        freshProcess();
        server = ApiServer.start();
        ApiHost.set(server.url());
    }

    /**
     * The app's caches that live for its process, as a new process has them: the tests share one
     * process, and each test has its own server.
     */
    public static void freshProcess() {
        FeedLoader.instances = null;
        FeedLoader.timelineInstance = null;
        FeaturedFeed.instance = null;
        FeedDatabaseHelper.instances = null;
        ItemLoader.instances = null;
        ItemCache.instance = new ItemCache();
    }

    public void stop() {
        ApiHost.set(null);
        server.stop();
    }

    /** Signs in as the seed's first user, as a finished sign-in leaves it. */
    public void signIn() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setUserId(1);
        prefs.setAuthTokens(new Token2("token-ann", "", 0));
    }

    /** The manifest's launcher intent, with a link when one is given. */
    public Intent launcher(String link) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        return intent;
    }

    public Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the program started last, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    public static String screen(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds (answers come from the server). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** All the text shown under a view, one piece a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(text(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The TextView under a view whose text is exactly the given text, or null. */
    public static android.widget.TextView findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The titles the thing cards under a view draw, one a line. */
    public static String cardTitles(View view) {
        if (view instanceof com.zallavia.app.activities.thingfeed.ThingFeedView) return ((com.zallavia.app.activities.thingfeed.ThingFeedView) view).title + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            out.append(cardTitles(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The thing card under a view that draws the given title, or null. */
    public static View card(View view, String title) {
        if (view instanceof com.zallavia.app.activities.thingfeed.ThingFeedView) return title.equals(((com.zallavia.app.activities.thingfeed.ThingFeedView) view).title) ? view : null;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = card(((android.view.ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap on a view, a quarter down its height, through its window; then the double-tap wait. */
    public static void tap(View view) {
        int[] at = new int[2];
        for (View up = view; up.getParent() instanceof View; up = (View) up.getParent()) {
            if (up instanceof android.widget.AbsListView) { // scrolled to the list's top, in the window
                int[] top = new int[2];
                up.getLocationInWindow(top);
                view.getLocationInWindow(at);
                ((android.widget.AbsListView) up).scrollListBy(at[1] - top[1]);
                idle();
            }
        }
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 4f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    public static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
