/*
 * Maps animation progress to an overshooting bounce curve.
 */
package com.zallavia.app.widgets;

import android.view.animation.Interpolator;

public class FancyBounceInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		float x = input;
		// The curve rises linearly to 1.0 by 0.15, starts the middle span at 1.1 and eases down to
		// 0.98 at 0.60, then eases up to 1.0 at 1.0.
		if (input <= 0.15f) {
			x = (float) (1.0 - Math.pow(1.0f - input / 0.15f, 1));
		} else if (input < 0.60f) {
			x = 1.1f - (float) (Math.cos(3.141592653589793 * ((input - 0.15f) / 0.45000002f + 1.0f)) / 2 + .5) * 0.120000005f;
		} else {
			x = (float) (Math.cos(3.141592653589793 * ((input - 0.60f) / 0.39999998f + 1.0f)) / 2 + .5) * 0.01999998f + 0.98f;
		}
		
		return x;
	}
}
