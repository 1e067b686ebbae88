/*
 * Adapts the scroll bouncer to a thing detail view. The drag is capped at the scroll view's
 * height, each scale step lays out the layout again and refreshes the scroll effector, and bounce
 * animations run on the layout.
 */
package app.article;

import android.view.animation.Animation;

import com.zallavia.app.widgets.CodeLayout;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector;
import com.zallavia.app.widgets.extscroll.ScrollBouncer;

public final class ArticleBouncerAdapter implements ScrollBouncer.ScrollBouncerAdapter {
    public final ThingDetailView detail;
    public final CodeLayout layout;


    public ArticleBouncerAdapter(ThingDetailView detail, CodeLayout layout) {
        this.detail = detail;
        this.layout = layout;
    }

    @Override
    public float getMaxDragHeight() { return detail.scrollView.getHeight(); }

    @Override
    public void scaleView(float factor) {
        // The factor itself is not used, and nothing runs once the parent fragment is detached, so
        // no layout pass is asked of a removed view.
        if (!detail.parent.isAdded()) {
            return;
        }
        layout.requestLayout();
        ExtendedScrollEffector scrollEffector = detail.scrollEffector;
        if (scrollEffector != null) {
            scrollEffector.update();
        }
    }

    @Override
    public void startAnimation(Animation anim) {
        layout.startAnimation(anim);
    }
}
