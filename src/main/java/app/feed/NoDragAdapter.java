/*
 * Drag policy for a slide-up menu dialog that refuses every drag: the general, upward and downward
 * checks all return false whatever the touch position.
 */
package app.feed;

import com.zallavia.app.widgets.SlideUpMenuDialog;

public final class NoDragAdapter implements SlideUpMenuDialog.DragEventAdapter {
    @Override
    public boolean canDrag() {
        return false;
    }

    @Override
    public boolean canDragUp(float downX, float downY) {
        return false;
    }

    @Override
    public boolean canDragDown(float downX, float downY) {
        return false;
    }
}
