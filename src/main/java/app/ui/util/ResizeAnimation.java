/*
 * Animates a view's size and its left and top margins inside a FrameLayout, writing new layout
 * params and requesting layout on every frame.
 */
package app.ui.util;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import app.data.UserParser;

public final class ResizeAnimation extends Animation {
	public final int startWidth, endWidth, startHeight, endHeight, startLeft, endLeft, startTop, endTop;
	public final View target;
	
	public ResizeAnimation(int startWidth, int endWidth, int startHeight, int endHeight, int startLeft, int endLeft, int startTop, int endTop, View target) {
		this.startWidth = startWidth;
		this.endWidth = endWidth;
		this.startHeight = startHeight;
		this.endHeight = endHeight;
		
		this.startLeft = startLeft;
		this.endLeft = endLeft;
		this.startTop = startTop;
		this.endTop = endTop;
		
		this.target = target;
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation transformation) {
		// Each value comes from UserParser.lerpInt over interpolatedTime.
		int width = UserParser.lerpInt(startWidth, endWidth, interpolatedTime);
		int height = UserParser.lerpInt(startHeight, endHeight, interpolatedTime);
		
		int left = UserParser.lerpInt(startLeft, endLeft, interpolatedTime);
		int top = UserParser.lerpInt(startTop, endTop, interpolatedTime);
		
		// The cast requires FrameLayout.LayoutParams on the target, and the params object is
		// changed in place.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)target.getLayoutParams();
		layoutParams.leftMargin = left;
		// For a horizontally centered child, the right margin mirrors the left, so equal margins
		// keep the view centered rather than shifting it by the left value alone.
		if ((layoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			layoutParams.rightMargin = left;
		}
		layoutParams.topMargin = top;
		
		layoutParams.width = width;
		layoutParams.height = height;
		
		// Without requestLayout the changed params would not be measured, and the frame would show
		// no change.
		target.requestLayout();
	}
}
