package app.ui.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import app.data.UserParser;

/**
 * Holds start and end positions, timing, interpolator and listener for
 * UserParser.animateLayoutChange so the call can be handed off as a Runnable and made later in
 * run().
 */
public final class TransitionRunnable implements Runnable {
	public final View view;
	public final long duration;
	public final int startX;
	public final int startY;
	public final int endX;
	public final int endY;
	public final Interpolator interpolator;
	public final Animation.AnimationListener listener;

	public TransitionRunnable(View view, long duration, int startX, int startY, int endX, int endY, Interpolator interpolator, Animation.AnimationListener listener) {
		this.view = view;
		this.duration = duration;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.interpolator = interpolator;
		this.listener = listener;
	}

	@Override
	public void run() {
		UserParser.animateLayoutChange(view, duration, startX, startY, endX, endY, interpolator, listener);
	}
}
