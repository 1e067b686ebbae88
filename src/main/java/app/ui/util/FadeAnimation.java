/*
 * AlphaAnimation that also reports an integer alpha to an AnimationCallbacks listener on every
 * frame.
 */
package app.ui.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

import app.data.UserParser;

public final class FadeAnimation extends AlphaAnimation {
    public final int startAlpha;
    public final AnimationCallbacks listener;
    /**
     * The float pair drives the view's opacity, while the reported int is computed from
     * startAlpha2 and 255, independent of endAlpha.
     */
    public FadeAnimation(float startAlpha, float endAlpha, AnimationCallbacks listener, int startAlpha2) {
        super(startAlpha, endAlpha);
        this.listener = listener;
        this.startAlpha = startAlpha2;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Reports the result of UserParser.lerpInt for startAlpha, 255 and the current
        // interpolated time on every frame.
        listener.onAlphaChanged(UserParser.lerpInt(startAlpha, 255, interpolatedTime));
    }
}
