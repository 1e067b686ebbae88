/*
 * Chains the rebound after ScrollBouncer's edge bounce: when the bounce animation ends, it starts
 * a 300 ms ScrollBouncerReboundAnimation through the bouncer's adapter. That animation reads
 * startValue and endValue from this listener.
 */
package com.zallavia.app.widgets.extscroll;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class ScrollBouncerAnimationListener implements Animation.AnimationListener {
	
	/**
	 * Read by the rebound animation, which routes its frames through this bouncer's scaleView and
	 * its adapter.
	 */
	public final ScrollBouncer bouncer;
	public final float startValue;
	public final float endValue;
	
	
	public ScrollBouncerAnimationListener(ScrollBouncer bouncer, float startValue, float endValue) {
		this.bouncer = bouncer;
		this.startValue = startValue;
		this.endValue = endValue;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// A new rebound animation is built on every end event, using this listener's stored
		// values.
		Animation a = new ScrollBouncerReboundAnimation(this);
		a.setInterpolator(new DecelerateInterpolator());
		a.setDuration(300);
		bouncer.mAdapter.startAnimation(a);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
