/*
 * Animation listener that sets a view to GONE when the animation ends, and forwards every event to
 * an optional delegate that may be null.
 */
package app.ui.util;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnEndListener implements Animation.AnimationListener {
    public final Animation.AnimationListener delegate;
    public final View view;

    public HideOnEndListener(Animation.AnimationListener delegate, View view) {
        this.delegate = delegate;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is hidden before the delegate runs, so the delegate already sees it GONE and
        // may show it again.
        view.setVisibility(View.GONE);
        if (delegate != null)
            delegate.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (delegate != null)
            delegate.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (delegate != null)
            delegate.onAnimationStart(animation);
    }
}
