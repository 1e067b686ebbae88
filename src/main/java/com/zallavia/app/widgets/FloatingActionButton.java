/*
 * A floating button built as a vertical LinearLayout with the fab background holding one centered
 * pen image; hide slides it down out of view and show slides it up into view. A flag records the
 * intended visibility, so repeated hide or show calls return at once even while an animation is
 * still running.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallavia.app.R;

@SuppressWarnings("deprecation")
public class FloatingActionButton extends LinearLayout {
	
	public FancyImageView mImageView;
	public boolean mVisible;
	
	public FloatingActionButton(Context context) {
		super(context);
		init(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		
		final Resources resources = context.getResources();
		
		setFocusable(true);
		setClickable(true);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.fab);
		
		mImageView = new FancyImageView(context);
		mImageView.setImageResource(R.drawable.fab_pen);
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		mImageView.setCircle();
		mImageView.setHoverColor(0xFF3070A0);
		// Not clickable, so touches go to the enclosing layout, which is itself focusable and
		// clickable.
		mImageView.setClickable(false);

		int size = resources.getDimensionPixelSize(R.dimen.fab_image_size);
		addView(mImageView, size, size);
		// Read again in onFinishInflate so the flag matches the visibility once inflation is
		// complete.
		mVisible = (getVisibility() == VISIBLE);
	}
	
	public void hide() {
		if (!mVisible) return;
		// Cleared before animating, so a show during the slide is not ignored; GONE is set only
		// when the animation ends.
		mVisible = false;
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
		anim.setDuration(150);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}

		});
		anim.setInterpolator(new DecelerateInterpolator());
		startAnimation(anim);
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		mVisible = (getVisibility() == VISIBLE);
	}
	
	public void show() {
		if (mVisible) return;
		mVisible = true;
		// Hide the FAB offscreen and then animate it in
		final Animation anim;
		// Starts one full parent height below (Y delta 1 relative to the parent) and ends at its
		// own position over 150 ms.
		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(150);
		anim.setInterpolator(new DecelerateInterpolator());
		startAnimation(anim);
		// Made visible at once so the entering animation is drawn.
		setVisibility(VISIBLE);
	}

}
