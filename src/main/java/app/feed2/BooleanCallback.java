/*
 * Delivers one boolean outcome through a single callback method.
 */
package app.feed2;

public interface BooleanCallback {
	void onResult(final boolean result);
}
