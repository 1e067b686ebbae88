/*
 * Drives a circular drop indicator that hangs from the top of a FrameLayout. During a drag,
 * setSwipeProgress moves it down by a top margin proportional to progress, and enlarges it by 20%
 * the first time progress reaches 1. showIndeterminate animates it to a resting position and only
 * then switches it to indeterminate mode. hideIndeterminate and hideSwipe slide it back above the
 * top edge and hide it. The isShowing flag is shared by these methods, so repeated show or hide
 * calls are ignored. mTopPadding offsets every target margin.
 */
package com.zallavia.app.widgets.extscroll;

import app.data.UserParser;
import app.ui.util.AnimationCallbacks;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.progress.CircleDropProgressIndicator;
import com.zallavia.app.widgets.progress.ProgressIndicator;

public class CircluarDropSwipeAdapter extends SwipeToActionAdapter {

	public CircleDropProgressIndicator mIndicator;
	public int mIndeterminateTopMargin;
	public int mIndicatorWidth;
	public int mIndicatorHeight;
	public int mMaxDragHeight;
	public int mTopPadding;
	public boolean isShowing;
	
	public CircluarDropSwipeAdapter(Activity activity, FrameLayout parent) {
		super(activity);
		
		// The resting margin for indeterminate mode is 40 dp under a FancyActivity with a
		// translucent action bar, and 10 dp otherwise.
		if (activity instanceof FancyActivity) {
			if (((FancyActivity) activity).translucentActionBar) {
				mIndeterminateTopMargin = DeviceUtils.dpToPx(40.0f);
			} else {
				mIndeterminateTopMargin = DeviceUtils.dpToPx(10.0f);
			}
		} else {
			mIndeterminateTopMargin = DeviceUtils.dpToPx(10.0f);
		}
		
		// Reuses an indicator already added to this parent under the same id, so repeated
		// construction adds no duplicate view.
		View existing = parent.findViewById(R.id.swipe_indicator);
		if (existing != null && existing instanceof CircleDropProgressIndicator) {
			mIndicator = (CircleDropProgressIndicator) existing;
		} else {
			mIndicator = new CircleDropProgressIndicator(activity);
			mIndicator.setId(R.id.swipe_indicator);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			parent.addView(mIndicator, params);
		}
		
		// The original size is cached so that later animations can restore it after the 1.2x
		// enlargement.
		mIndicatorWidth = mIndicator.getOriginalWidth();
		mIndicatorHeight = mIndicator.getOriginalHeight();
		
		// A full drag, meaning progress 1, moves the indicator down by 100 dp.
		mMaxDragHeight = DeviceUtils.dpToPx(activity, 100.0f);
		mIndicator.setVisibility(View.GONE);
		mTopPadding = 0;
		isShowing = false;
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public boolean hideDialogs() {
		// This adapter shows no dialogs, so it reports false.
		return false;
	}

	@Override
	public void hideIndeterminate() {
		if (!isShowing)
			return;
		isShowing = false;
		
		// Any running animation is cleared first. The layout animation is posted so it starts
		// after pending layout work.
		mIndicator.clearAnimation();
		mIndicator.post(new Runnable() { public void run() {
			// The target top is -1.5 indicator heights plus padding, which puts it fully above the
			// top edge. For example, with a height of 40 and padding 0, the target is -60. The
			// original size is restored in the same animation.
			UserParser.animateLayoutChange(mIndicator,
					   					   150L,
					   					   0,
					   					   (-1 * mIndicatorHeight * 3 / 2) + mTopPadding,
					   					   mIndicatorWidth,
					   					   mIndicatorHeight,
					   					   new DecelerateInterpolator(),
					   					   new Animation.AnimationListener() {
										    	@Override
										    	public void onAnimationEnd(Animation animation) {
													mIndicator.setIndeterminate(false);
													mIndicator.setVisibility(View.GONE);
												}
										    	public void onAnimationRepeat(Animation animation) {}
										    	public void onAnimationStart(Animation animation) {}
											});			
		}});
	}

	@Override
	public void hideSwipe() {
		if (!isShowing)
			return;
		isShowing = false;
		
		// The start margin of -height plus padding places the indicator just above the top edge,
		// as showSwipe does.
		final int startTopMargin = -1 * mIndicatorHeight + mTopPadding;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
											mIndicator.getLayoutParams();
		
		// The indicator hides without animation when a determinate drag barely moved (below 0.01).
		// It also skips animation when the resting and start margins coincide, since that distance
		// is the divisor below.
		if ((!mIndicator.isIndeterminate() && mIndicator.getProgress() < 0.01f) || 
				(mIndeterminateTopMargin + mTopPadding - startTopMargin == 0)) {
			// Hide without animating
			mIndicator.setIndeterminate(false);
			mIndicator.setVisibility(View.GONE);
		} else {			
			// The duration scales 150 ms by the remaining distance over the full distance. For
			// example, with start -40 and resting 30, the full distance is 70. A current margin of
			// 30 gives 150 ms, and a current margin of -5 gives 75 ms.
			UserParser.slideMarginAnimation(mIndicator,
											startTopMargin,
											new DecelerateInterpolator(),
											(int) (Math.abs((float) (params.topMargin - startTopMargin) /
													 (mIndeterminateTopMargin + mTopPadding - startTopMargin)) *
											150),
											new AnimationCallbacks() {
												@Override public void onEnd() {
													mIndicator.setIndeterminate(false);
													mIndicator.setVisibility(View.GONE);
												}					
											});
		}	
	}

	@Override
	public boolean isIndeterminate() {
		ProgressIndicator indicator = mIndicator;
		// A missing indicator counts as indeterminate.
		if (indicator == null)
			return true;
		return indicator.isIndeterminate();
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	@Override
	public void setPaddingTop(int pixels) {
		// Only margins computed after this call use the new padding.
		mTopPadding = pixels;
	}

	@Override
	public void setSwipeMessage(CharSequence message) {
	}

	@Override
	public void setSwipeProgress(float progress) {
		float oldProgress = mIndicator.getProgress();
		mIndicator.setProgress(progress);
		isShowing = true;
		// The indicator is visible only for positive progress, but any call marks the adapter as
		// showing.
		mIndicator.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mIndicator.getLayoutParams();
		// The indicator uses its laid-out height when one is set, for example after a resize, and
		// its original height when it wraps content.
		int height = params.height == FrameLayout.LayoutParams.WRAP_CONTENT ? mIndicator.getOriginalHeight()
																: params.height; 
		// For example, with mMaxDragHeight 300, progress 0.5, both heights 60 and padding 0, the
		// margin is 150 - 30 - 30 = 90. At progress 0 it is -60, which is hidden above the top
		// edge.
		params.topMargin = (int)(mMaxDragHeight * progress) - mIndicatorHeight / 2 
							+ -1 * (height / 2) + mTopPadding;
		mIndicator.setLayoutParams(params);
		mIndicator.requestLayout();
				
		// The enlargement fires only on the call that crosses into full progress, not on every
		// call at or above 1.
		if (oldProgress < 1f && progress >= 1f) {
			UserParser.animateResize(mIndicator,
									 160L,
									 (int)(mIndicatorWidth * 1.2f),
									 (int)(mIndicatorHeight * 1.2f),
									 null);
		}
	}

	@Override
	public void showIndeterminate(String message) {
		// Already indeterminate means the indicator is already resting and spinning, so the call
		// is ignored.
		if (mIndicator.isIndeterminate())
			return;
		
		isShowing = true;
		mIndicator.setVisibility(View.VISIBLE);
		// The indicator moves to the resting margin plus half a height plus padding, at its
		// original size. Indeterminate mode starts only once it arrives.
		UserParser.animateLayoutChange(mIndicator,
									   150L,
									   0,
									   mIndeterminateTopMargin + mIndicatorHeight / 2 + mTopPadding,
									   mIndicatorWidth,
									   mIndicatorHeight,
									   new DecelerateInterpolator(),
									   new Animation.AnimationListener() {
									    	@Override
									    	public void onAnimationEnd(Animation animation) {
												mIndicator.setIndeterminate(true);
											}
									    	public void onAnimationRepeat(Animation animation) {}
									    	public void onAnimationStart(Animation animation) {}
										});				
	}

	@Override
	public void showSwipe() {
		// A swipe already showing keeps its current position and progress.
		if (isShowing)
			return;
		isShowing = true;
		
		mIndicator.setIndeterminate(false);
		mIndicator.setProgress(0f);
		mIndicator.setVisibility(View.VISIBLE);
		ViewUtils.setTopMargin(mIndicator, -1 * mIndicatorHeight + mTopPadding);
	}

}
