/*
 * Animates a view inside a FrameLayout from one size to another and back again in a single run,
 * moving its margins on every frame so its center stays in place.
 */
package app.ui.util;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import app.data.UserParser;

public final class SizeMorphAnimation extends Animation {
	public final int fromWidth;
	public final int toWidth;
	public final int fromHeight;
	public final int toHeight;
	public final View target;

	public SizeMorphAnimation(int fromWidth, int toWidth, int fromHeight, int toHeight, View target) {
		this.fromWidth = fromWidth;
		this.toWidth = toWidth;
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
		this.target = target;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		int width;
		int height;
		// The first half maps time 0 to 0.5 onto 0 to 1 going from→to; the second half goes back
		// to→from, so the view ends at its starting size. Example: time 0.75 gives 0.5 on the way
		// back.
		if (interpolatedTime < 0.5f) {
			interpolatedTime = interpolatedTime * 2f;
			width = UserParser.lerpInt(fromWidth, toWidth, interpolatedTime);
			height = UserParser.lerpInt(fromHeight, toHeight, interpolatedTime);
		} else {
			interpolatedTime = (interpolatedTime - 0.5f) * 2f;
			width = UserParser.lerpInt(toWidth, fromWidth, interpolatedTime);
			height = UserParser.lerpInt(toHeight, fromHeight, interpolatedTime);
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)target.getLayoutParams();
		// WRAP_CONTENT has no pixel value, so the measured size is used for it instead.
		int currentW = lp.width != FrameLayout.LayoutParams.WRAP_CONTENT ? lp.width : target.getWidth();
		int currentH = lp.height != FrameLayout.LayoutParams.WRAP_CONTENT ? lp.height : target.getHeight();
		// Example: leftMargin 50 and width 100 give center 100, and a new width of 120 then sets
		// leftMargin to 40.
		int centerX = lp.leftMargin + (currentW / 2);
		int centerY = lp.topMargin + (currentH / 2);

		// move up left
		int x = centerX - (width / 2);
		int y = centerY - (height / 2);
		lp.leftMargin = x;
		if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			// With center-horizontal gravity, the right margin is set to match the left so the
			// centered position does not shift.
			lp.rightMargin = x;
		}
		lp.topMargin = y;
		lp.width = width;
		lp.height = height;
		target.requestLayout();
	}

	@Override
	public boolean willChangeBounds() { return true; }
}
