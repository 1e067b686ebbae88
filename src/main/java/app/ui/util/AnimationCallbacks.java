/*
 * Base class of animation hooks with empty bodies, so subclasses override only the events they
 * need.
 */
package app.ui.util;

public abstract class AnimationCallbacks {
    public void onStart() {}
    public void onEnd() {}
    public void onAlphaChanged(int alpha) {}
}
