/*
 * Declares a component positioned relative to an ExtendedScrollable: it reports several heights
 * and can be moved by an offset, repositioned, folded, or expanded with a Runnable.
 */
package com.zallavia.app.widgets.extscroll;

public interface ScrollTopAttachable {
	
	public int getMinVisibleHeight();
	
	public int getVisibleHeight();
	
	public void moveBy(ExtendedScrollable scrollable, int offset);

	public void reposition(ExtendedScrollable scrollable, boolean smoothly);
	
	public void fold(ExtendedScrollable scrollable);

	public void expand(Runnable whenFinish);
	
	public int getOverlapHeight();
	
	public int getContentHeight();
}
