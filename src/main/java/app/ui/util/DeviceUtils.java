/*
 * Probes the device's features once in init and caches the answers in static fields that the
 * getters below read. Most fields stay null until init runs, so boxed getters such as
 * isGoogleApiEnabled must not be called before it. Null-safe getters such as isTv return false
 * instead. checkPayAvailability fills the Samsung Pay and Google Pay readiness flags through
 * asynchronous callbacks. It runs the caller's callback after each answer arrives, so that
 * callback can run more than once.
 */
package app.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;

import app.cart.SamsungPayManager;

import java.io.File;
import java.util.ArrayList;

public class DeviceUtils {
    public static Boolean tablet = false;
    public static Boolean tv = null;
    public static Boolean googleServiceAvailable = null;
    public static Boolean mapAvailable = null;
    public static Boolean gcmEnabled = null;
    public static Boolean amazonDevice = null;
    public static Boolean googleApiEnabled = null;
    public static Boolean hasVibrator = null;
    public static Boolean hasCamera = null;
    /**
     * Used by dpToPx until init replaces it with the real display density.
     */
    public static Float density = 3.0f;
    public static Boolean samsungPayReady = null;
    public static Boolean googlePayReady = null;
    public static Boolean samsungPayFastCheckout = null;
    public static int samsungPayErrorReason = 0;
    public static boolean lowEnd = false;

    public static void init(Application app) {
        AppPreferences.getInstance(app);

        try {
            // Falls back to false when the boolean resource cannot be read.
            tablet = app.getResources().getBoolean(R.bool.is_tablet);
        } catch (Throwable ex) {
            tablet = false;
        }

        PackageManager pm = app.getPackageManager();
        tv = pm.hasSystemFeature("com.google.android.tv");
        // A result of 0 from isGooglePlayServicesAvailable is ConnectionResult.SUCCESS.
        googleServiceAvailable =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app,
                GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0;
        // A device counts as this manufacturer's device only when Play services are also missing.
        // That single flag then turns off maps, GCM and the Google API together.
        amazonDevice = Build.MANUFACTURER.equals("Amazon") && !googleServiceAvailable;
        mapAvailable = !amazonDevice;
        gcmEnabled = !amazonDevice;
        googleApiEnabled = !amazonDevice;
        hasVibrator = ((Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
        hasCamera =
            pm != null &&
            (
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
            );
        density = app.getResources().getDisplayMetrics().density;
        lowEnd = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();

        log( " TABLET: " + tablet);
        log( " TV: " + tv);
        log( " GOOGLE_SERVICE_AVAILABLE: " + googleServiceAvailable);
        log( " MAP_AVAILABLE: " + mapAvailable);
        log( " GCM_ENABLED: " + gcmEnabled);
        log( " AMAZON_DEVICE: " + amazonDevice);
        log( " GOOGLE_API_ENABLED (Env): " + googleApiEnabled);
        log( " HAS_VIBRATOR: " + hasVibrator);
        log( " HAS_CAMERA: " + hasCamera);
        log( " DENSITY: " + density);
    }

    // Diagnostic messages are built but not emitted.
    private static void log(String msg) {
    }

    public static boolean isTablet() { return tablet; }

    /**
     * Unboxes googleApiEnabled, which is null before init, so calling this earlier throws a
     * NullPointerException.
     */
    public static boolean isGoogleApiEnabled() { return googleApiEnabled; }

    /**
     * Samsung Pay additionally requires the Google API flag, so a device without Play services
     * never qualifies.
     */
    public static boolean canUseSamsungPay() { return Boolean.TRUE.equals(samsungPayReady) && isGoogleApiEnabled(); }

    public static boolean supportsJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The video players need API 16 (Jelly Bean). */
    public static boolean supportsVideoPlayback() { return supportsJellyBean(); }

    public static int getDisplayWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getDisplayHeight(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static float getDensity() { return density; }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 16 dp at density
     * 2.625 gives 42.0, plus 0.5 is 42.5, which truncates to 42.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5);
    }

    /**
     * Reads the density from the given context rather than the value cached by init.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static boolean isTv() { return Boolean.TRUE.equals(tv); }

    public static boolean isGcmSupported() { return Boolean.TRUE.equals(gcmEnabled); }

    /** Google sign-in and sharing need the Google services. */
    public static boolean isGooglePlusEnabled() { return Boolean.TRUE.equals(googleApiEnabled); }

    public static boolean supportsAndroidPay() { return Boolean.TRUE.equals(googleApiEnabled); }

    /** True once the wallet check has answered ready; not ready until then. */
    public static boolean isAndroidPayAvailable(Context context) { return Boolean.TRUE.equals(googlePayReady); }

    /** A low-RAM device, as init found it. */
    public static boolean isLowEnd() { return lowEnd; }

    /**
     * Masking keeps only the screen-size bits. Since LARGE and XLARGE are the two highest size
     * constants, both pass this check. Reads the system resources, not an activity's
     * configuration.
     */
    public static boolean isLargeScreen() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSmallScreen() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getDialogHeight(Dialog dialog) {
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        return getDisplayHeight(display);
    }

    public static int getDialogWidth(Dialog dialog) {
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        return getDisplayWidth(display);
    }

    /**
     * Prefers the support action bar's measured height once it has been laid out. Otherwise it
     * falls back to dp heights: 64 on tablets, and on phones 56 in portrait or 48 in landscape.
     * For example, a phone window of 1920 by 1080 is landscape, so it gets 48 dp, which is 144 px
     * at density 3. Without an activity, portrait cannot be measured, so it uses 64 for tablets
     * and 56 otherwise.
     */
    public static int getToolbarHeight(Context context, Activity activity) {
        float res = 64;
        context.getResources().getDisplayMetrics();
        if (activity != null && (activity instanceof AppCompatActivity)) {
            AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
            ActionBar ab = appCompatActivity.getSupportActionBar();
            if (ab != null && ab.getHeight() > 0) {
                return ab.getHeight();
            }
        }
        if (activity != null) {
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            boolean portrait = getDisplayWidth(display) < getDisplayHeight(display);
            if (!isTablet()) {
                res = portrait ? 56 : 48;
            }
            return dpToPx(res);
        }
        return dpToPx(isTablet() ? 64 : 56);
    }

    public static File getCacheFile(Context context, String fileName) {
        return new File(context.getExternalCacheDir(), fileName);
    }

    public static boolean isSamsungPayAvailable(Context context) {
        int simplePay = AppPreferences.getInstance(context).getSimplePayPreference();
        // Besides readiness, the stored simple-pay preference must equal 2.
        return Boolean.TRUE.equals(samsungPayReady) && simplePay == 2;
    }

    public static boolean isGooglePayOnly(Context context) {
        return Boolean.TRUE.equals(googlePayReady) && !isSamsungPayAvailable(context);
    }

    public static void checkPayAvailability(final FancyActivity activity, final Runnable callback) {
        // Below API 23 the Samsung Pay check is skipped and treated as not ready, and the callback
        // runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            samsungPayReady = false;
            if (callback != null) {
                callback.run();
            }
        } else {
            SamsungPay samsungPay = new SamsungPay(activity, SamsungPayManager.createPartnerInfo());
            samsungPay.getSamsungPayStatus(new StatusListener() {
                @Override
                public void onSuccess(final int status, final Bundle bundle) {
                    // Only a US country code goes through the status switch. A missing country
                    // code is handled only for status 1. Every other country counts as not ready.
                    String countryCode = bundle.getString("countryCode");
                    // Samsung Pay status codes: 1 = not ready, 2 = ready
                    if ("US".equalsIgnoreCase(countryCode)) {
                        switch (status) {
                        case 1:
                            samsungPayErrorReason = bundle.getInt("errorReason", 0);
                            // With status 1, two specific error reasons still count as ready. The
                            // reason is kept in samsungPayErrorReason for later callers.
                            samsungPayReady = (samsungPayErrorReason == -357 ||
                                               samsungPayErrorReason == -356);
                            break;
                        case 2:
                            samsungPayReady = true;
                            samsungPayErrorReason = 0;
                            break;
                        default:
                            samsungPayReady = false;
                            samsungPayErrorReason = 0;
                            break;
                        }
                    } else if (countryCode == null && status == 1) {
                        samsungPayErrorReason = bundle.getInt("errorReason", 0);
                        samsungPayReady = (samsungPayErrorReason == -357 ||
                                           samsungPayErrorReason == -356);
                    } else {
                        samsungPayReady = false;
                        samsungPayErrorReason = 0;
                    }
                    log("SamsungPayStatus.onSuccess " + samsungPayReady + " " + status + " " +
                        samsungPayErrorReason + " " + countryCode);
                    if (callback != null) {
                        callback.run();
                    }
                    // Only a ready device asks for the fast-checkout status. Its listener runs the
                    // callback a further time.
                    if (samsungPayReady) {
                        PaymentManager manager = new PaymentManager(activity, SamsungPayManager.createPartnerInfo());
                        manager.getFastCheckoutStatus(
                            new FastCheckoutStatusListener(manager, callback));
                    }
                }
                @Override
                public void onFail(final int status, final Bundle bundle) {
                    // A failed status query leaves the error reason as it was and marks Samsung
                    // Pay not ready.
                    samsungPayReady = false;
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }
        // The Google Pay check runs alongside the Samsung one, not after it. Without the Google
        // API flag, the ready flag is set to false synchronously and the callback is not run from
        // this branch.
        if (isGoogleApiEnabled()) {
            PaymentsClient client = activity.googleClient.getPaymentsClient();
            IsReadyToPayRequest request = new IsReadyToPayRequest();
            // The request asks about the payment method codes 1 and 2, added in that order.
            if (request.allowedPaymentMethods == null) {
                request.allowedPaymentMethods = new ArrayList<>();
            }
            request.allowedPaymentMethods.add(Integer.valueOf(1));
            if (request.allowedPaymentMethods == null) {
                request.allowedPaymentMethods = new ArrayList<>();
            }
            request.allowedPaymentMethods.add(Integer.valueOf(2));
            Task<Boolean> task = client.isReadyToPay(request);
            // The result listener runs on the main thread, so the callback does too.
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    try {
                        // If getResult throws ApiException, googlePayReady keeps its previous
                        // value and the callback is skipped.
                        googlePayReady = task.getResult(ApiException.class);
                        if (callback != null) {
                            callback.run();
                        }
                    } catch (ApiException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            googlePayReady = false;
        }
    }
}
