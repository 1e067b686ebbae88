/*
 * Picks one promotional banner from the cached banner list, shows it in the activity, and handles
 * its removal. showBanner walks the cache in order and takes the first entry that fits its date
 * window, is not still hidden, targets this device and matches the installed version code. It
 * inflates that entry into bannerContainer, wires the action and cancel buttons to
 * BannerActionListener and BannerCloseListener, and reports visibility to the listener. Those
 * listeners call dismissBanner, whose animation ends in BannerHideTask, which clears bannerView
 * and reports the banner gone.
 */
package app.feed.profile;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.feed2.BannerPreferences;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;

import a.g.a.b.d.l.u.NavigationHelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.common.FancyApplication;
import com.zallavia.app.common.Main;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class BannerManager implements FancyApplication.Listener {
    public Activity activity;
    /**
     * Parent the banner is inflated into. The owner must set it before showBanner finds a banner,
     * since it is used there without a null check.
     */
    public ViewGroup bannerContainer;
    /**
     * Set by showBanner and cleared only by BannerHideTask when the slide-out ends; isShowing
     * depends on it.
     */
    public ViewGroup bannerView;
    /**
     * Optional; it is told true when a banner is shown and false once the banner has been removed.
     */
    public BannerVisibilityListener listener;

    public interface BannerVisibilityListener {
        void onVisibilityChanged(boolean bannerVisible);
    }

    /**
     * Registers through a WeakReference, so the application's listener list does not by itself
     * keep this manager and its activity reachable.
     */
    public BannerManager(Activity activity) {
        this.activity = activity;
        FancyApplication app = FancyApplication.from(activity);
        if (app != null) {
            app.listeners.add(new WeakReference(this));
        }
    }

    /**
     * If a banner is already in place, it is only snapped back to a zero top margin with any
     * running animation cancelled, and no new banner is chosen. Nothing is shown unless the user
     * is logged in and some cached entry passes every filter below.
     */
    public void showBanner(boolean animated) {
        if (isShowing()) {
            this.bannerView.clearAnimation();
            ViewUtils.setTopMargin(this.bannerView, 0);
            return;
        }
        Context context = this.activity;
        AppPreferences appPrefs = AppPreferences.getInstance(context);
        if (appPrefs != null && appPrefs.isLoggedIn()) {
            ResponseMap bannerRespone = null;
            BannerPreferences bannerPrefs = BannerPreferences.getInstance(context);
            ResultList cache = bannerPrefs.cache;
            if (cache != null) {
                AppPreferences prefs = AppPreferences.getInstance(context);
                if (prefs != null) {
                    long now = System.currentTimeMillis();
                    Iterator it = cache.iterator();
                    while (it.hasNext()) {
                        ResponseMap r = (ResponseMap) it.next();
                        String dateStart = (String) r.get("start_date");
                        long startDate = 0;
                        if (dateStart != null) {
                            startDate = UserParser.parseTimestamp(dateStart);
                        }
                        String dateEnd = (String) r.get("end_date");
                        long endDate = 0;
                        if (dateEnd != null) {
                            endDate = UserParser.parseTimestamp(dateEnd);
                        }
                        // A zero date leaves that side unbounded. Otherwise the entry is skipped
                        // if it has not started yet or has already ended.
                        if ((startDate > 0 && startDate > now) || (endDate > 0 && endDate < now)) {
                            continue;
                        }
                        int id = r.getInt("id");
                        // Time the banner was hidden, or 0 if it never was.
                        long lastHideTime = prefs.prefs.getLong("hidden_banner_" + id, 0);
                        if (lastHideTime > 0) {
                            // A hidden banner stays hidden until its incubation period (in days) has passed.
                            int incubation = r.getInt("incubation_days");
                            // An incubation of 0 or less keeps the banner hidden for good.
                            // Example: an incubation of 3 gives 259200000 ms. A banner hidden two
                            // days ago (172800000 ms) is still skipped, while one hidden four days
                            // ago becomes eligible again.
                            if (incubation <= 0 || (incubation > 0 && now - lastHideTime < incubation * 86400000L)) {
                                continue;
                            }
                        }
                        String platform = (String) r.get("platform");
                        // A missing platform matches every device. The two payment-specific values
                        // need the matching DeviceUtils check to pass. Any other value must be one
                        // of the three generic values, or the entry is skipped.
                        if (platform != null && ("samsungpay".equals(platform) ? !DeviceUtils.isSamsungPayAvailable(context)
                                : "androidpay".equals(platform) ? !DeviceUtils.isGooglePayOnly(context)
                                : !"all".equals(platform) && !"android".equals(platform) && !"android_21".equals(platform))) {
                            continue;
                        }
                        // Update banners show only while the installed versionCode is below
                        // minimum_version. Without that key, or when the package lookup fails, the
                        // entry is passed over and the loop continues.
                        if ("update".equals((String) r.get("type"))) {
                            if (r.containsKey("minimum_version")) {
                                int minimum_version = r.getInt("minimum_version");
                                try {
                                    if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode < minimum_version) {
                                        bannerRespone = r;
                                        break;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (!r.containsKey("version_from") && !r.containsKey("version_to")) {
                            bannerRespone = r;
                            break;
                        } else {
                            try {
                                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                int version_from = r.getInt("version_from");
                                int version_to = r.getInt("version_to");
                                int version_current = pi.versionCode;
                                // A bound of 0 or less is open. Example: a range of 100 to 120
                                // accepts version 110 and rejects 99 and 125.
                                if (version_from > 0 && pi.versionCode < version_from) {
                                    continue;
                                }
                                if (version_to > 0 && pi.versionCode > version_to) {
                                    continue;
                                }
                                bannerRespone = r;
                                break;
                            } catch (PackageManager.NameNotFoundException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Only the first matching entry in cache order is shown, because each match breaks out
            // of the loop.
            if (bannerRespone != null) {
                Activity activity = this.activity;
                LayoutInflater inflater = LayoutInflater.from(activity);
                int banner_id = bannerRespone.getInt("id");
                // Inflated without a parent, then added at full width (-1, MATCH_PARENT) and
                // wrapped height (-2, WRAP_CONTENT), replacing whatever the container held.
                this.bannerView = (ViewGroup) inflater.inflate(R.layout.banner_view, null);
                this.bannerContainer.removeAllViews();
                this.bannerContainer.addView(this.bannerView, -1, -2);
                ViewGroup bannerView2 = this.bannerView;
                TextView title = (TextView) bannerView2.findViewById(R.id.banner_title);
                String text_title = (String) bannerRespone.get("title");
                // Title, text and coupon each hide their view when the key is absent, so one
                // layout serves every kind of banner.
                if (text_title != null) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(text_title);
                } else {
                    title.setVisibility(View.GONE);
                }
                TextView message = (TextView) bannerView2.findViewById(R.id.banner_text);
                String text_message = (String) bannerRespone.get("text");
                if (text_message != null) {
                    message.setVisibility(View.VISIBLE);
                    message.setText(text_message);
                } else {
                    message.setVisibility(View.GONE);
                }
                TextView coupon = (TextView) bannerView2.findViewById(R.id.banner_coupon);
                String text_coupon = (String) bannerRespone.get("coupon_code");
                if (text_coupon != null) {
                    coupon.setVisibility(View.VISIBLE);
                    coupon.setText(text_coupon);
                } else {
                    coupon.setVisibility(View.GONE);
                }
                String action_title = (String) bannerRespone.get("action_title");
                String action_url = (String) bannerRespone.get("action_url");
                String action_message = (String) bannerRespone.get("action_message");
                String action_type = (String) bannerRespone.get("type");
                TextView action = (TextView) bannerView2.findViewById(R.id.banner_button_action);
                // A missing or empty action_title hides the button and drops its listener.
                // Otherwise a click passes the banner id, type, message and URL to
                // BannerActionListener.
                if (action_title == null || action_title.length() <= 0) {
                    action.setVisibility(View.GONE);
                    action.setOnClickListener(null);
                } else {
                    action.setVisibility(View.VISIBLE);
                    action.setText(action_title);
                    action.setOnClickListener(new BannerActionListener(this, activity, banner_id, action_type, action_message, action_url));
                }
                String cancel_title = (String) bannerRespone.get("cancel_title");
                String type = (String) bannerRespone.get("type");
                TextView cancel = (TextView) bannerView2.findViewById(R.id.banner_button_cancel);
                // The cancel button follows the same rule, but its click only hides the banner.
                if (cancel_title == null || cancel_title.length() <= 0) {
                    cancel.setVisibility(View.GONE);
                    cancel.setOnClickListener(null);
                } else {
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setText(cancel_title);
                    cancel.setOnClickListener(new BannerCloseListener(this, activity, banner_id));
                }
                if (animated) {
                    // measure(0, 0) uses unspecified specs to get the banner's natural height
                    // before layout. The banner then starts that far above its place and slides to
                    // 0 over 250 ms.
                    this.bannerView.measure(0, 0);
                    UserParser.animateViewTranslation(this.bannerView, 1, -this.bannerView.getMeasuredHeight(), 0, new AccelerateInterpolator(), 0L, 250L, null);
                } else {
                    // Without animation the banner is placed straight at a zero top margin.
                    this.bannerView.clearAnimation();
                    ViewUtils.setTopMargin(this.bannerView, 0);
                    this.bannerView.requestLayout();
                }
                if (this.listener != null) {
                    this.listener.onVisibilityChanged(true);
                }
            }
        }
    }

    /**
     * Opens a banner URL. On the tab home screen, a URL with the 8-character scheme prefix is
     * mapped to a tab, first by its whole path and then by its first segment. If that tab cannot
     * be selected in place, a new tab intent is started; unmapped URLs and other activities go to
     * Main.openUrl.
     */
    public static void openAction(BannerManager manager, String url) {
        Activity activity = manager.activity;
        if (activity == null) {
            return;
        }
        if (activity instanceof TabHomeActivity) {
            TabHomeActivity tabActivity = (TabHomeActivity) activity;
            int menuId = -1;
            // A length of exactly 8 is the bare prefix with no path, so no tab lookup is done.
            if (url != null && url.startsWith("fancy://") && url.length() != 8) {
                String path = url.substring(8);
                menuId = NavigationHelper.getMenuIdForPath(path);
                if (menuId == -1) {
                    menuId = NavigationHelper.getMenuIdForFirstSegment(path);
                }
            }
            if (menuId >= 0) {
                if (!tabActivity.selectMenuItem(menuId)) {
                    tabActivity.startActivity(NavigationHelper.newTabIntent(tabActivity, menuId));
                }
            } else {
                Main.openUrl(tabActivity, url);
            }
        } else {
            Main.openUrl(activity, url);
        }
    }

    /**
     * Requires a banner to be showing, because bannerView is measured without a null check. It
     * slides the top margin to minus the banner's height over 250 ms, and BannerHideTask completes
     * the removal.
     */
    public static void dismissBanner(BannerManager manager) {
        manager.bannerView.measure(0, 0);
        UserParser.slideMarginAnimation(manager.bannerView, -manager.bannerView.getMeasuredHeight(), new AccelerateInterpolator(), 250L, new BannerHideTask(manager));
    }

    /**
     * True from the moment showBanner inflates a banner until BannerHideTask runs, including while
     * the banner slides out.
     */
    public boolean isShowing() {
        return this.bannerView != null;
    }

    @Override
    public void onCouponsUpdated() {
        // Re-runs banner selection with animation; a banner already showing is only reset in
        // place, not replaced.
        showBanner(true);
    }

    @Override
    public void onNotificationCountChanged(int count) {
    }

    @Override
    public void onUnreadMessageChanged(int unread, boolean fromPolling) {
    }

    @Override
    public void onStateChanged(int state, ResultList resultList) {
    }

    @Override
    public void onDailyEmailChanged(boolean isSubscribed) {
    }
}
