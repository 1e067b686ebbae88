/*
 * Scales a view through a ScrollBouncerAdapter in response to top-edge drags and scroll stops at
 * the edge. While a drag is in progress, the scale follows the drag distance directly. When the
 * drag finishes, an animation runs from the current scale. When a scroll stops at the edge, a
 * short bounce runs, and its listener then starts a rebound animation. Every change passes through
 * scaleView, which records the value in mCurrentScaleFactor so that each new animation starts from
 * the scale on screen. The remaining listener callbacks do nothing.
 */
package com.zallavia.app.widgets.extscroll;

import app.util.StringUtils;
import app.ui.util.DeviceUtils;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ScrollBouncer implements OnExtendedScrollListener, OnTopEdgeDragListener {

	public float mCurrentScaleFactor = 1.0f;
	
	public interface ScrollBouncerAdapter {
	
		public float getMaxDragHeight();
		
		public void scaleView(float factor);
		
		public void startAnimation(Animation a);
	}

	public ScrollBouncerAdapter mAdapter;
	
	public ScrollBouncer(ScrollBouncerAdapter a) {
		mAdapter = a;
	}
	
	/**
	 * Single path for every scale change, including frames from ScrollBouncerReboundAnimation; it
	 * updates the stored factor before telling the adapter, so getCurrentScaleFactor and the next
	 * animation's start value match what is shown.
	 */
	final void scaleView(float factor) {
        mCurrentScaleFactor = factor;
        mAdapter.scaleView(factor);
	}
	
	public float getCurrentScaleFactor() {
		return mCurrentScaleFactor;
	}
	
	public void onScroll(int firstVisibleItem, boolean topEdgeVisible,
			int selectedIndex) {
	}

	public void onScrollStateChanged(int scrollState, int distance) {
	}

	public void onScrollStoppedAtEdge(float dragDistance) {
		// Zero or negative distances start no bounce.
		if (dragDistance <= 0) return;
		
		// The distance is divided by DeviceUtils.getDensity() and then capped at 10, so stronger
		// stops all produce the same bounce.
		dragDistance /= DeviceUtils.getDensity();
		if (dragDistance > 10) dragDistance = 10;
		
		final float startScale = mCurrentScaleFactor;
		// The target is capped at max(1.1, startScale). With startScale 1.0 and distance 10, the
		// candidate (1 + 10/20) * 1.0 = 1.5 is cut to 1.1. With startScale 1.2 and distance 4, the
		// candidate 1.44 is cut to 1.2, so the view does not grow past a scale already above 1.1.
		final float targetScale = Math.min(Math.max(1.1f, startScale), (1.0f + 1.0f * dragDistance / 20.0f) * startScale);

        Animation a = new Animation() {			
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				float newScale = StringUtils.interpolate(targetScale, startScale, interpolatedTime, startScale);
				scaleView(newScale);
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// when the bounce finishes, scale back to the normal size
		a.setAnimationListener(new ScrollBouncerAnimationListener(ScrollBouncer.this, 1.0f, targetScale));
		a.setInterpolator(new DecelerateInterpolator());
		// The bounce runs for 150 ms; the rebound that follows runs for 300 ms.
		a.setDuration(150);
		mAdapter.startAnimation(a);
	}

	public void onTopEdgeScrolled(boolean alwaysVisible) {
	}

	public void onTouchMovedDown() {
	}

	public void onTouchMovedUp() {
	}

	public void onTopEdgeDragFinished() {
		// The scale at release is captured once, so every frame of this 300 ms animation
		// interpolates from that same value.
		final float startScale = mCurrentScaleFactor;

        Animation a = new Animation() {			
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				float newScale = StringUtils.interpolate(1.0f, startScale, interpolatedTime, startScale);
				scaleView(newScale);
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setInterpolator(new DecelerateInterpolator());
		a.setDuration(300);
		mAdapter.startAnimation(a);
	}

	public void onTopEdgeDragStarted() {
	}

	public void onTopEdgeDragging(float dragDistance) {
		// Only positive drags change the scale; zero or negative drags leave it as it is.
		if (dragDistance <= 0) return;
		
		// s is the drag distance as a fraction of the adapter's maximum height. The curve (2s -
		// s*s) / 4 peaks at s = 1, which gives factor 1.25. At s = 0.5 it gives 1.1875, and past s
		// = 2 the factor drops below 1.
		float s = dragDistance / mAdapter.getMaxDragHeight();
		float beta = 2;
		float ratio = (-s*s + beta*s) / 4;
		float factor = 1.0f + ratio;
		
		scaleView(factor);
	}

	/**
	 * Sets the scale to 1.0 immediately and also stores it, without animating.
	 */
	public void resetScaleFactor() {
		scaleView(1.0f);
	}
}
