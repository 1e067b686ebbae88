/*
 * Callbacks for the start, vertical offset and end of a top-edge drag.
 */
package com.zallavia.app.widgets.extscroll;

public interface OnTopEdgeDragListener {
	
	void onTopEdgeDragFinished();
	void onTopEdgeDragStarted();
	void onTopEdgeDragging(float verticalOffset);
	
}
