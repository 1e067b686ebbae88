/*
 * Runnable that fires a callback's onStart and then onEnd back to back, and does nothing when the
 * callback is null.
 */
package app.ui.util;

public final class CallbackRunnable implements Runnable {
	public final AnimationCallbacks callback;
	
	public CallbackRunnable(AnimationCallbacks callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		if (callback == null) {
			return;
		}
		
		callback.onStart();
		callback.onEnd();
	}
}
