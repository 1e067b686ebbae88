/*
 * Contract shared by the list and scroll views, so scroll-event code can read row positions, the
 * top space and the attachable's visible height, and hand over listeners and adapters, whichever
 * widget it has.
 */
package com.zallavia.app.widgets.extscroll;

public interface ExtendedScrollable {

	public abstract int getFirstVisibleRow();
	public abstract int getFirstVisibleRowTop();
	public abstract int getFirstVisibleRowScrollY();
	public abstract int getFirstVisibleScrollY();
	/**
	 * Already provided by View, so implementing views need no extra code.
	 */
	public abstract int getHeight();
	public abstract int getLastVisibleRowBottom();
	public abstract int getTopAttachableVisibleHeight();
	
	public abstract int getTopSpace();
	
	public abstract void repositionTopAttachable(boolean force);
	
	public abstract boolean scrollForTopAttachable();
	
	public abstract void scrollToTopY(int y);
	
	public abstract void setOnExtendedScrollListener(OnExtendedScrollListener listener);
	public abstract void setOnSwipeToActionAdapter(SwipeToActionAdapter adapter, boolean useReflection);
	public abstract void setOnTopEdgeDragListener(OnTopEdgeDragListener listener);
	public abstract void setScrollBouncerAdapter(ScrollBouncer.ScrollBouncerAdapter adapter);
	public abstract void setTopAttachable(ScrollTopAttachable attachable);
	/**
	 * The list view passes this value unchanged to its spacer's setMeasuredHeight.
	 */
	public abstract void setTopSpace(int dp);
	
}
