/*
 * Bridges Android's Animation.AnimationListener to an AnimationCallbacks object by forwarding
 * start and end events and dropping repeats. The listener must be non-null, because each forwarded
 * event calls it directly.
 */
package app.ui.util;

import android.view.animation.Animation;

public final class AnimationCallbackAdapter implements Animation.AnimationListener {
    public final AnimationCallbacks listener;
    public AnimationCallbackAdapter(AnimationCallbacks listener) {
        this.listener = listener;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        listener.onStart();
    }
}
