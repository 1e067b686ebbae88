/*
 * Adds three effects to the base scroll effect for a thing detail view, each run after
 * super.update(). The toolbar alpha follows the split title's position, the alternate title text
 * switches on once the similar section is half in view, and the sponsor badge follows the carousel
 * and fades as the page scrolls. The first two run only while the shown thing is the parent's
 * current thing and its title view has a height.
 */
package app.article;

import app.api.request.FancyApi.ResponseMap;
import app.data.StoreItemHelper;
import app.ui.util.ViewUtils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector;
import com.zallavia.app.widgets.extscroll.ExtendedScrollable;

public final class ArticleScrollEffector extends ExtendedScrollEffector {
    public final ThingDetailView detail;


    public ArticleScrollEffector(ThingDetailView detail, FancyActivity activity, View contentView, ExtendedScrollable titledView) {
        super(activity, contentView, titledView);
        this.detail = detail;
    }

    @Override
    public ExtendedScrollEffector update() {
        super.update();
        FancyActivity activity = this.detail.parent.getFancyActivity();
        ResponseMap responseMap = this.detail.thing;
        int carouselHeight = 0;
        // Skipped when no thing is loaded or it is not the parent's current thing; the badge step
        // below still runs in that case.
        if (responseMap != null && this.detail.parent.isCurrentThing(StoreItemHelper.getThingId(responseMap))) {
            TextView titleView = this.detail.titleView;
            if ((titleView != null ? titleView.getHeight() : 0) > 0) {
                int appbarThreshold = this.mSplitTitleManager.getRelativeTop();
                // When the relative top equals -99999, the toolbar is made fully transparent.
                if (appbarThreshold == -99999) {
                    if (activity != null) {
                        activity.setToolbarAlpha(0, true);
                    }
                } else if (activity != null) {
                    // the toolbar fades in while the split title moves under it
                    int actionBarSize = activity.getActionBarInset();
                    // Example: a 56 px bar and a 24 px status bar give t = 28 + 80 = 108. A
                    // relative top of 80 then gives alpha 28, and 28 * 255 / 56 = 127; results
                    // below 0 clamp to 0 and results above 56 clamp to 255.
                    int t = (actionBarSize / 2) + (activity.getStatusBarHeight() + actionBarSize);
                    int alpha = t - appbarThreshold;
                    if (alpha < 0) {
                        activity.setToolbarAlpha(0, true);
                    } else if (alpha > actionBarSize) {
                        activity.setToolbarAlpha(255, true);
                    } else {
                        activity.setToolbarAlpha((alpha * 255) / actionBarSize, true);
                    }
                }
                View view = this.detail.similarView;
                if (view == null) {
                    // Returning here also skips the sponsor badge step further down.
                    return this;
                }
                ThingDetailView thingDetailView = this.detail;
                if (thingDetailView.visible && view.getVisibility() == View.VISIBLE) {
                    Rect similarVisibleRect = new Rect();
                    this.detail.scrollView.getHitRect(similarVisibleRect);
                    int similarViewTop = ViewUtils.getTopRelativeTo(this.detail.scrollView, view);
                    // Half-in-view test: the similar view's midpoint must lie above the bottom of
                    // the scroll view's hit rect.
                    if (similarViewTop + (view.getHeight() / 2) < similarVisibleRect.bottom) {
                        ExtendedScrollEffector extendedScrollEffector = this.detail.scrollEffector;
                        if (extendedScrollEffector != null) {
                            extendedScrollEffector.setAltTitleText("You may also Fancy");
                        }
                        ExtendedScrollEffector extendedScrollEffector2 = this.detail.scrollEffector;
                        if (extendedScrollEffector2 != null) {
                            extendedScrollEffector2.setUseAltTitleText(true);
                        }
                    } else {
                        ExtendedScrollEffector extendedScrollEffector3 = this.detail.scrollEffector;
                        if (extendedScrollEffector3 != null) {
                            extendedScrollEffector3.setUseAltTitleText(false);
                        }
                    }
                }
            }
        }
        FancyImageView fancyImageView = this.detail.sponsorBadge;
        if (fancyImageView != null && fancyImageView.getVisibility() == View.VISIBLE) {
            FrameLayout carousel = this.detail.carousel;
            // The badge moves by the carousel's translation so that the two scroll together.
            fancyImageView.setTranslateY(Math.round(carousel != null ? carousel.getTranslationY() : 0.0f));
            int scrollY = this.detail.scrollView.getFirstVisibleRowScrollY();
            FrameLayout carouselFrame = this.detail.carousel;
            if (carouselFrame != null) {
                carouselHeight = carouselFrame.getHeight();
            }
            Drawable drawable = fancyImageView.getDrawable();
            // the play icon fades out before it scrolls past the carousel
            int fadeStartScroll = carouselHeight - ((drawable.getIntrinsicHeight() * 3) / 2);
            // A carousel of zero height, or no carousel at all, keeps the badge fully opaque.
            if (carouselHeight == 0) {
                fancyImageView.setAlpha(1.0f);
            } else if (scrollY < fadeStartScroll) {
                fancyImageView.setAlpha(1.0f - new AccelerateInterpolator(1.5f).getInterpolation(((float) scrollY) / fadeStartScroll));
            } else {
                fancyImageView.setAlpha(0.0f);
            }
        }
        return this;
    }
}
