/*
 * Callbacks for touch direction, scroll deltas with continuity and a total offset, scroll-state
 * changes and top-edge events.
 */
package com.zallavia.app.widgets.extscroll;

public interface OnExtendedScrollListener {

	void onTouchMovedDown();
	void onTouchMovedUp();
	void onScroll(int scrollY, boolean continuously, int totalScrollY);
	void onScrollStateChanged(int state, int totalScrollY);
	void onTopEdgeScrolled(boolean dragging);
	void onScrollStoppedAtEdge(float distanceY);

}
