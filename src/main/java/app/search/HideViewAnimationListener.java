/*
 * An animation listener that sets the given view to GONE once the animation ends, so the view
 * stops taking up layout space.
 */
package app.search;

import android.view.View;
import android.view.animation.Animation;

public class HideViewAnimationListener implements Animation.AnimationListener {
    public final View view;

    public HideViewAnimationListener(VideoDialog dlg, View v) {
        view = v;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // pass
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This runs at the end rather than the start, so the view stays visible while the
        // animation plays.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // pass
    }
}
