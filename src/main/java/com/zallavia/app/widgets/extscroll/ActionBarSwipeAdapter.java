/*
 * Shows swipe-to-action feedback in an ActionBarOverlay made of a progress indicator and a glowing
 * title over a background view. showSwipe fades in the title with the stored swipe message and
 * shows the overlay, then setSwipeProgress feeds the indicator and switches the title color at
 * full progress. showIndeterminate puts the indicator in indeterminate mode, with or without a
 * message. All three hide methods go through hideProgressIndicator, which fades out the title and
 * background before dismissing. destroy dismisses the overlay and nulls it, after which
 * hideProgressIndicator and showIndeterminate return early.
 */
package com.zallavia.app.widgets.extscroll;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zallavia.app.R;
import com.zallavia.app.widgets.ActionBarOverlay;
import com.zallavia.app.widgets.GlowingTextView;
import com.zallavia.app.widgets.progress.ProgressIndicator;

public class ActionBarSwipeAdapter extends SwipeToActionAdapter {

	public ActionBarOverlay mSwipeView = null;
	public ProgressIndicator mIndicator = null;
	public GlowingTextView mTitleView = null;
	public CharSequence mSwipeMessage;

	public ActionBarSwipeAdapter(Activity activity) {
		super(activity);
		mSwipeView = new ActionBarOverlay(activity, 2131493104);
		mIndicator = (ProgressIndicator) mSwipeView.findViewById(R.id.progress);
		mTitleView = (GlowingTextView) mSwipeView.findViewById(R.id.title);
		mSwipeMessage = activity.getString(2131756180);
	}
	
	/**
	 * When onlyIfIndeterminate is true, nothing happens unless the indicator is indeterminate. The
	 * indicator reset and the title animation stop run even if the overlay is already hidden.
	 */
	private void hideProgressIndicator(boolean onlyIfIndeterminate) {
		if (mSwipeView == null)
			return;
		if (onlyIfIndeterminate && !isIndeterminate())
			return;
		mIndicator.setIndeterminate(false);
		mIndicator.setProgress(0);
	    GlowingTextView title = (GlowingTextView) mSwipeView.findViewById(R.id.title);
	    title.setAnimating(false);
		// An overlay that is not showing needs no fade or dismissal.
		if (!mSwipeView.isShowing())
			return;
		if (title.getVisibility() == View.VISIBLE) {
		    AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		    fade.setInterpolator(new AccelerateInterpolator());
		    fade.setDuration(120);
		    fade.setFillAfter(true);
		    // Dismissal waits for the 120 ms fade to end so the fade stays visible. Otherwise the
		    // overlay would vanish at once.
		    fade.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				    mSwipeView.dismiss();
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
		    });
		    title.startAnimation(fade);
		} else {
			mSwipeView.dismiss();
		}
		
		// The 80 ms background fade starts in both branches, whether dismissal is immediate or
		// deferred.
		View background = mSwipeView.findViewById(R.id.background);
		if (background.getVisibility() == View.VISIBLE) {
			AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		    fade.setInterpolator(new AccelerateInterpolator());
		    fade.setDuration(80);
		    fade.setFillAfter(true);
		    background.startAnimation(fade);			
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		
		if (mSwipeView != null)
			mSwipeView.dismiss();
		
		// Dropping the overlay reference makes the null checks in the other methods skip work
		// after destroy.
		this.mListener = null;
		this.mSwipeView = null;
	}

	@Override
	public boolean hideDialogs() {
		// Always reports true, and only hides the overlay while it is in indeterminate mode.
		hideProgressIndicator(true);
		return true;
	}

	@Override
	public void hideIndeterminate() {
		hideProgressIndicator(true);
	}

	@Override
	public void hideSwipe() {
		hideProgressIndicator(false);
	}

	@Override
	public boolean isIndeterminate() {
		// A missing indicator counts as indeterminate.
		if (mIndicator == null)
			return true;
		return mIndicator.isIndeterminate();
	}

	@Override
	public boolean isShowing() {
		return mSwipeView != null && mSwipeView.isShowing();
	}

	/**
	 * This overlay does not position by padding, so the value is ignored.
	 */
	@Override
	public void setPaddingTop(int pixels) {
	}

	@Override
	public void setSwipeMessage(CharSequence message) {
		mSwipeMessage = message;
	}

	@Override
	public void setSwipeProgress(float progress) {
		mIndicator.setProgress(progress);
		mIndicator.setVisibility(View.VISIBLE);
		// The exact comparison means only a progress of precisely 1 picks the first color. Every
		// other value, including values above 1, picks the second.
		if (progress == 1f) {
			mTitleView.setTextColor(0xFFFCFCFC);
		} else {
			mTitleView.setTextColor(0xFFBDBEBF);
		}
	}

	@Override
	public void showIndeterminate(String message) {
		if (mSwipeView == null)
			return;
		mIndicator.setIndeterminate(true);
		mIndicator.setVisibility(View.VISIBLE);
	    GlowingTextView title = (GlowingTextView) mSwipeView.findViewById(R.id.title);
	    title.setAnimating(true);
	    View background = mSwipeView.findViewById(R.id.background);
		// With no message, only the indicator shows, and the title and background are hidden.
		// Nothing fades in.
		if (message == null) {
		    title.setVisibility(View.GONE);
		    background.setVisibility(View.GONE);
		    if (!mSwipeView.isShowing())
		    	mSwipeView.show();
		} else {
			title.setVisibility(View.VISIBLE);
			background.setVisibility(View.VISIBLE);
		    title.setText(message);
		    // The title fades in on every call with a message. The background fades in only when
		    // the overlay is about to be shown.
		    AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
		    fade.setInterpolator(new AccelerateInterpolator());
		    fade.setDuration(120);
		    fade.setFillAfter(true);
		    title.startAnimation(fade);
		    if (!mSwipeView.isShowing()) {
		    	AlphaAnimation bgFade = new AlphaAnimation(0f, 1f);
			    bgFade.setInterpolator(new AccelerateInterpolator());
			    bgFade.setDuration(80);
			    bgFade.setFillAfter(true);
			    background.startAnimation(bgFade);
		    	mSwipeView.show();
		    }
		}
	}

	/**
	 * Starts a fresh determinate swipe at zero progress. The title is measured with zero, meaning
	 * unspecified, specs right after its text changes.
	 */
	@Override
	public void showSwipe() {
		mIndicator.setIndeterminate(false);
		mIndicator.setProgress(0f);
		mIndicator.setVisibility(View.VISIBLE);
	    mTitleView.setAnimating(false);
	    mTitleView.setVisibility(View.VISIBLE);
	    mTitleView.setText(mSwipeMessage);
	    mTitleView.measure(0, 0);
	    AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
	    fade.setInterpolator(new AccelerateInterpolator());
	    fade.setDuration(120);
	    fade.setFillAfter(true);
	    mTitleView.startAnimation(fade);
	    
	    View background = mSwipeView.findViewById(R.id.background);
	    background.setVisibility(View.VISIBLE);
	    AlphaAnimation bgFade = new AlphaAnimation(0f, 1f);
	    bgFade.setInterpolator(new AccelerateInterpolator());
	    bgFade.setDuration(80);
	    bgFade.setFillAfter(true);
	    background.startAnimation(bgFade);
	    
	    mSwipeView.show();
	}	
}
