// Stand-in for the wear UI support library's swipe-to-dismiss delegate.
package android.support.wearable.view;

public interface SwipeTouchDelegate {
    boolean isDismissHandler();

    void onDismissGesture();
}
