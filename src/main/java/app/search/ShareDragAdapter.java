/*
 * Decides when the slide-up share sheet may be dragged, so dragging does not conflict with
 * scrolling the menu. Dragging down is allowed when the touch is outside the scroll view, when it
 * has no content, or when it is already at the top. Dragging up is allowed in the same cases,
 * except that the last case is being scrolled to the bottom.
 */
package app.search;

import android.view.View;
import android.widget.ScrollView;

import com.zallavia.app.widgets.SlideUpMenuDialog;

public class ShareDragAdapter implements SlideUpMenuDialog.DragEventAdapter {
  public final ShareMenu share;

  public ShareDragAdapter(ShareMenu share) {
    this.share = share;
  }

  @Override
  public boolean canDragDown(float x, float y) {
    ScrollView scroll = share.menuScroll;
    return (x < scroll.getLeft() || scroll.getRight() < x
            || y < scroll.getTop() || scroll.getBottom() < y)
            || (scroll.getChildCount() > 0 ? scroll.getChildAt(0) : null) == null
            || scroll.getScrollY() <= 0;
  }

  @Override
  public boolean canDragUp(float x, float y) {
    // At the bottom when content height minus scroll offset fits the padded inner height. For
    // example, content 1000, scrollY 400 and inner height 600 gives 600 <= 600, which is true.
    ScrollView scroll = share.menuScroll;
    View firstChild = null;
    return (x < scroll.getLeft() || scroll.getRight() < x
            || y < scroll.getTop() || scroll.getBottom() < y)
            || (firstChild = share.menuScroll.getChildCount() > 0 ? share.menuScroll.getChildAt(0) : null) == null
            || firstChild.getMeasuredHeight() - scroll.getScrollY() <= (scroll.getHeight() - scroll.getPaddingTop() - scroll.getPaddingBottom());
  }

  @Override
  public boolean canDrag() {
    return true;
  }
}
