/*
 * Animation listener whose only effect is setting the view to GONE when the animation ends, so the
 * view no longer takes layout space.
 */
package app.ui.util;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnAnimationEnd implements Animation.AnimationListener {
	public final View view;
	
	public HideOnAnimationEnd(View view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
