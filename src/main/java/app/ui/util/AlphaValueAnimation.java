/*
 * Fades a view like a plain AlphaAnimation while also reporting a second integer value to a
 * callback on every animation frame.
 */
package app.ui.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

import app.data.UserParser;

public final class AlphaValueAnimation extends AlphaAnimation {
	public final int startValue;
	public final AnimationCallbacks callback;
	
	public AlphaValueAnimation(float startAlpha, float endAlpha, AnimationCallbacks callback, int startValue) {
		super(startAlpha, endAlpha);
		this.callback = callback;
		this.startValue = startValue;
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		
		// UserParser.lerpInt combines startValue, 0 and interpolatedTime into the reported value;
		// callback is used without a null check, so it must be non-null.
		int value = UserParser.lerpInt(startValue, 0, interpolatedTime);
		callback.onAlphaChanged(value);
	}
}
