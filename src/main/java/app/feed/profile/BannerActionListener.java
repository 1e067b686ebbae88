/*
 * Handles a tap on a banner's action button. It first records the banner as hidden by its id and
 * starts the slide-out through BannerManager, then acts on the banner. Coupon banners first show
 * their message as a long toast. Any banner with a non-empty URL then has that URL opened through
 * BannerManager.openAction.
 */
package app.feed.profile;

import app.feed2.BannerPreferences;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

public class BannerActionListener implements View.OnClickListener {
    public final Activity activity;
    public final BannerManager manager;
    public final String message;
    public final int position;
    public final String type;
    public final String url;

    public BannerActionListener(BannerManager manager, Activity activity, int position, String type, String message, String url) {
        this.manager = manager;
        this.activity = activity;
        this.position = position;
        this.type = type;
        this.message = message;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // The position is the banner id that BannerManager passes in. Hiding and dismissal
        // therefore happen whether or not a URL is opened afterwards.
        BannerPreferences.getInstance(this.activity).hideBanner(this.activity, this.position);
        BannerManager.dismissBanner(this.manager);
        // For coupons the toast is shown before the URL opens; a coupon without a URL ends after
        // the toast.
        if ("coupon".equals(this.type)) {
            if (this.message != null && this.message.length() > 0) {
                Toast.makeText(this.activity, this.message, Toast.LENGTH_LONG).show();
            }
            if (this.url != null && this.url.length() > 0) {
                BannerManager.openAction(this.manager, this.url);
                return;
            }
            return;
        }
        if (this.url != null && this.url.length() > 0) {
            if (this.url != null && this.url.length() > 0) {
                BannerManager.openAction(this.manager, this.url);
            }
        }
    }
}
