/*
 * Animation listener that reports the start to its callback and, at the end, hides the view with
 * GONE before calling onEnd directly.
 */
package app.ui.util;

import android.view.View;
import android.view.animation.Animation;

public final class HideAndNotifyListener implements Animation.AnimationListener {
	public final View view;
	public final AnimationCallbacks callback;
	
	public HideAndNotifyListener(AnimationCallbacks callback, View view) {
		this.callback = callback;
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
		// callback is used without a null check in both methods, so it must be non-null.
		callback.onEnd();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		callback.onStart();
	}
}
