/*
 * Turns top-edge drags into a swipe progress value and fires onFullSwiped when a drag is released
 * at or past full progress. onTopEdgeDragStarted resets the timing and base values.
 * onTopEdgeDragging then uses elapsed time and early velocity to decide whether the drag counts:
 * flicks and drags that follow a smooth edge stop only move the base height. onScrollStoppedAtEdge
 * records the stop time that this check uses. Subclasses supply the actual display through the
 * abstract show, hide and progress methods.
 */
package com.zallavia.app.widgets.extscroll;

import app.ui.util.DeviceUtils;

import android.app.Activity;

public abstract class SwipeToActionAdapter {
	public OnSwipeToActionListener mListener;
	/**
	 * Time of the last smooth stop at the edge; 0 until the first one.
	 */
	public long mPrevEdgeStoppedTime = 0;
	public long mDragStartTime = 0;	
	/**
	 * Progress as a fraction of maxY; 1 or more counts as a full swipe when the drag is released.
	 */
	public float mProgress;
	public float mDragBaseVelocity = 0;
	/**
	 * Part of the drag distance, set to half the distance at the moment of a skipped early or
	 * flick phase, and subtracted from later distances so progress starts near zero.
	 */
	public float mDragBaseHeight = 0;
	public boolean mActive = true;
	
	public SwipeToActionAdapter(Activity ac) {
	}
	
	public SwipeToActionAdapter setOnSwipeToActionListener(OnSwipeToActionListener l) {
		mListener = l;
		return this;
	}
	
	public void destroy() {
		// After this call, drags only update the base height and releases do nothing beyond
		// resetting the start time.
		mActive = false;
	}

	public abstract boolean isShowing();
	public abstract boolean isIndeterminate();

	public abstract void hideSwipe();
	public abstract void showSwipe();
	public abstract void showIndeterminate(String message);
	public abstract void hideIndeterminate();
	public abstract void setSwipeMessage(CharSequence msg);
	public abstract void setSwipeProgress(float progress);
	
	public abstract void setPaddingTop(int px);
	public abstract boolean hideDialogs();
	
	public void onTopEdgeDragFinished() {
		// The start time is cleared before the early returns, so it is reset even when inactive.
		mDragStartTime = 0;
		if (!mActive) return;
		if (isIndeterminate()) return;
		if (mProgress >= 1f) {
			if (mListener != null) mListener.onFullSwiped();
		} else {
			if (isShowing()) {
				hideSwipe();
			}
		}
	}

	public void onTopEdgeDragStarted() {
		mDragStartTime = System.currentTimeMillis();
		mDragBaseVelocity = 0;
		mDragBaseHeight = 0;
	}
	
	public void onTopEdgeDragging(ExtendedScrollable scrollable, float dragDistance) {
		long now = System.currentTimeMillis();
		// Makes the elapsed time at least 1 ms, which prevents a division by zero in the velocity
		// below.
		if (now == mDragStartTime) now ++;
		
		long length = now - mDragStartTime;
		
		// A drag that begins within 400 ms of a smooth edge stop is ignored for its first 400 ms;
		// only the base height moves.
		if (!mActive || (length < 400 && mDragStartTime - mPrevEdgeStoppedTime < 400)) {
			mDragBaseHeight = dragDistance / 2.0f;
			return;
		}
		
		if (isIndeterminate()) return;
		
		if (dragDistance == 0) {
			setSwipeProgress(0);
			if (isShowing()) hideSwipe();
			return;
		}
		
		final int scrollableHeight = scrollable.getHeight();
		// For example, with height 2000 and dpToPx(200) = 400, maxY = min(1600, 800) = 800, but
		// never less than dpToPx(10).
		final int maxY = Math.max(DeviceUtils.dpToPx(10), Math.min(scrollableHeight - DeviceUtils.dpToPx(200), scrollableHeight * 2/5));

		
		float dragDistanceDP = dragDistance / DeviceUtils.density;
		float velocity = dragDistanceDP / (float)length;
		
		// Velocity, in distance divided by density per ms, is recorded only during the first 60 ms
		// and is then used to judge the first 200 ms.
		if (length <= 60) {
			mDragBaseVelocity = velocity;
		}
		
		// a fast flick at the start only moves the base height
		if (length <= 200 && (length < 50 || mDragBaseVelocity > 2)) {
			// Keeps the base height tracking half the distance, so the part of the drag made
			// before this point counts for less.
			mDragBaseHeight = dragDistance / 2.0f;
			return;
		}
		
		if (!isShowing()) showSwipe();

		double h = Math.min(scrollableHeight - DeviceUtils.dpToPx(200), maxY * 3);
		double h2 = Math.min(scrollableHeight - DeviceUtils.dpToPx(200), maxY * 2);
		
		// Continuing the example: h = h2 = 1600. An effective drag of 800 gives ratio 0.5, q =
		// 0.75 * 1600 = 1200, and progress = 1200 / 800 = 1.5. Progress reaches 1 at about 469.
		dragDistance = Math.min((float) h, dragDistance - mDragBaseHeight);
		
		double ratio = dragDistance / h;
		double q = (-ratio*ratio + 2*ratio) * h2;
		
		// If q would fall below the previous progress, it is replaced by the previous progress or
		// by the drag distance, depending on how the distance compares with it, in both cases
		// capped at h.
		if (dragDistance >= mProgress && q < mProgress) q = Math.min(h, mProgress);
		if (dragDistance < mProgress && q < mProgress) q = Math.min(h, dragDistance);
		
		mProgress = (float) q / maxY;
		setSwipeProgress(mProgress);
    }
	
	public void onScrollStoppedAtEdge(float dragDistance, boolean smooth) {
		// Only smooth stops are recorded; other stops leave the previous time in place.
		if (smooth) mPrevEdgeStoppedTime = System.currentTimeMillis();
	}
}
