/*
 * An animation listener that sets the given view to VISIBLE once the animation ends, so the view
 * appears only after the animation finishes.
 */
package app.search;

import android.view.View;
import android.view.animation.Animation;

public class ShowViewAnimationListener implements Animation.AnimationListener {
    public final View view;

    public ShowViewAnimationListener(VideoDialog dlg, View v) {
        view = v;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // pass
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Because this runs at the end, the view stays in its previous visibility state while the
        // animation plays.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // pass
    }
}
