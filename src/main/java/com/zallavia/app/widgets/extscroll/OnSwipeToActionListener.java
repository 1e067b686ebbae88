/*
 * Single callback for a swipe-to-action that is fully swiped.
 */
package com.zallavia.app.widgets.extscroll;

public interface OnSwipeToActionListener {

	void onFullSwiped();
	
}
