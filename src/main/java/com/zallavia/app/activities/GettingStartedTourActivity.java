/*
 * Shows a four-page introductory tour held in a ViewAnimator, in the order intro, features, follow
 * and final. Each page is built with this activity passed in, and the activity keeps the title
 * bitmap, the large-screen flag and the follow page in package-visible fields. Moving between
 * pages slides the new page in from the right while the old one slides out to the left.
 */
package com.zallavia.app.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import app.ui.util.DeviceUtils;

public class GettingStartedTourActivity extends FancyActivity
{
	/**
	 * Decoded once in onCreate from the tour title drawable.
	 */
	Bitmap titleImage;
	/**
	 * Set from the large-screen check.
	 */
	boolean holoTheme;

	ViewAnimator slides;
	/**
	 * The only page kept by reference.
	 */
	TourFollowPage followPage;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		titleImage = BitmapFactory.decodeResource(getResources(), R.drawable.tour_title_fancy);
		holoTheme = DeviceUtils.isLargeScreen();

		slides = new ViewAnimator(this);
		slides.addView(new TourIntroPage(this, this));
		slides.addView(new TourFeaturesPage(this, this));
		slides.addView(followPage = new TourFollowPage(this, this));
		slides.addView(new TourFinalPage(this, this));

		Interpolator slowDownInterpolator = new AccelerateInterpolator();

		// Starts one full width of the view to the right (1.0 of its own size) and ends in place,
		// with no vertical movement.
		Animation animIn = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1.0f,	Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0f,		Animation.RELATIVE_TO_SELF, 0f);
		animIn.setDuration(280);
		// AccelerateInterpolator starts slowly and speeds up, so the page picks up speed as it
		// moves.
		animIn.setInterpolator(slowDownInterpolator);

		// Moves from its resting place to one full width to the left, using the same 280 ms and
		// interpolator as the incoming page so both pages move together.
		Animation animOut = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f,	Animation.RELATIVE_TO_SELF, -1.0f,
			Animation.RELATIVE_TO_SELF, 0f,		Animation.RELATIVE_TO_SELF, 0f);
		animOut.setDuration(280);
		animOut.setInterpolator(slowDownInterpolator);

		slides.setOutAnimation(animOut);
		slides.setInAnimation(animIn);

		setContentView(slides);
	}
}
