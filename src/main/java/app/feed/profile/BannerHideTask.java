/*
 * Runs when the banner's slide-out animation ends. It empties the container, clears bannerView so
 * isShowing turns false, and tells the visibility listener the banner is gone.
 */
package app.feed.profile;

import app.ui.util.AnimationCallbacks;

public class BannerHideTask extends AnimationCallbacks {
    public final BannerManager manager;

    public BannerHideTask(BannerManager manager2) {
        this.manager = manager2;
    }

    @Override
    public void onEnd() {
        this.manager.bannerContainer.removeAllViews();
        this.manager.bannerView = null;
        if (this.manager.listener != null) {
            this.manager.listener.onVisibilityChanged(false);
        }
    }
}
