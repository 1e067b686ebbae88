/*
 * Handles a tap on a banner's cancel button: it marks the banner hidden by its id and slides the
 * banner out, without opening anything.
 */
package app.feed.profile;

import app.feed2.BannerPreferences;

import android.app.Activity;
import android.view.View;

public class BannerCloseListener implements View.OnClickListener {
    public final Activity activity;
    public final BannerManager manager;
    public final int position;

    public BannerCloseListener(BannerManager manager, Activity activity, int position) {
        this.manager = manager;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        BannerPreferences.getInstance(this.activity).hideBanner(this.activity, this.position);
        BannerManager.dismissBanner(this.manager);
    }
}
