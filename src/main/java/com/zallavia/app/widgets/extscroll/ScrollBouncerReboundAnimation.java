/*
 * Animates the bouncer's scale after a bounce. On each frame it passes the listener's startValue,
 * endValue and the interpolated time to StringUtils.interpolate, then applies the result through
 * ScrollBouncer.scaleView, which also updates the stored scale factor.
 */
package com.zallavia.app.widgets.extscroll;

import app.util.StringUtils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ScrollBouncerReboundAnimation extends Animation {
	public final ScrollBouncerAnimationListener listener;
	
	public ScrollBouncerReboundAnimation(ScrollBouncerAnimationListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		float newValue = StringUtils.interpolate(listener.startValue, listener.endValue, interpolatedTime, listener.endValue);
		listener.bouncer.scaleView(newValue);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
