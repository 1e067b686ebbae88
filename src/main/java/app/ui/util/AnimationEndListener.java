/*
 * Forwards an animation's start and end to AnimationCallbacks: start is reported at once, while
 * end is deferred through the view's message queue.
 */
package app.ui.util;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
	public final AnimationCallbacks callback;
	public final View view;
	
	public AnimationEndListener(AnimationCallbacks callback, View view) {
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (callback != null) {
			// Posting delays onEnd until the animation framework's end dispatch has returned, and
			// runs it from the view's UI-thread queue.
			view.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onEnd();
					}
				}
			});
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (callback != null) {
			callback.onStart();
		}
	}
}
