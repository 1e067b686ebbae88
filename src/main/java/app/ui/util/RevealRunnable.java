package app.ui.util;

import android.view.View;
import android.view.animation.Animation;

import app.data.UserParser;

/**
 * Holds the arguments for UserParser.animateResize so the call can be handed off as a Runnable and
 * made later in run().
 */
public final class RevealRunnable implements Runnable {
	public final View view;
	public final long duration;
	public final int centerX;
	public final int centerY;
	public final Animation.AnimationListener listener;

	public RevealRunnable(View view, long duration, int centerX, int centerY, Animation.AnimationListener listener) {
		this.view = view;
		this.duration = duration;
		this.centerX = centerX;
		this.centerY = centerY;
		this.listener = listener;
	}

	@Override
	public void run() {
		UserParser.animateResize(view, duration, centerX, centerY, listener);
	}
}
