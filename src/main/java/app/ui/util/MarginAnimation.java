/*
 * Animates one margin of a view, chosen by a mode code, and reports the current margin to the
 * callback's onAlphaChanged on each frame.
 */
package app.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class MarginAnimation extends Animation {
	public final View view;
	public final int mode;
	
	public final AnimationCallbacks callback;
	
	public final int startMargin, endMargin;
	
	public MarginAnimation(int startMargin, int endMargin, View view, int mode, AnimationCallbacks callback) {
		this.startMargin = startMargin;
		this.endMargin = endMargin;
		this.view = view;
		this.mode = mode;
		// mode = 1 T, 2 L, 4 B, 8 R
		this.callback = callback;
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation transformation) {
		// The value goes from endMargin at time 0 to startMargin at time 1; for example, start
		// 100, end 20 and time 0.25 give 80*0.25+20 = 40.
		int value = (int) ((startMargin - endMargin) * interpolatedTime + endMargin);
		
		final View v = view;
		final int m = mode;
		
		// The cast requires the view's layout params to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
		if (layoutParams != null) {
			// Only the single codes 1, 2, 4 and 8 are handled; a sum such as 3 matches no branch,
			// so no margin changes, though the callback still receives the value.
			if (m == 1) { // top
				ViewUtils.setTopMargin(v, value);
			}
			else if (m == 2) { // left
				ViewUtils.setLeftMargin(v, value);
			}
			else if (m == 4) { // bottom
				// The current margins are read again so the other three sides are written back
				// unchanged.
				layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
				ViewUtils.setMargins(v, layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, value);
			}
			else if (m == 8) { // right
				layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
				ViewUtils.setMargins(v, layoutParams.leftMargin, layoutParams.topMargin, value, layoutParams.bottomMargin);
			}
		}
		
		view.requestLayout();
		
		if (callback != null) {
			callback.onAlphaChanged(value);
		}
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}
}
