/*
 * Shows a caller-supplied view inside a padded, centered card over a dimmed full-screen window,
 * and can cover that card with a spinner or a message. onCreate builds the view tree (full-screen
 * root, then content root, holding the card, message text and progress layout) and attaches any
 * view stored earlier, so setOverlayView works before or after creation. The cancel flags mirror
 * the Dialog settings so that onCreate and the outside-click listener can read them. show(Window)
 * and show(View) may capture the parent's content view and shrink it to 94% while the dialog is
 * up. The dismiss wrapper installed by show() scales it back and then calls the caller's listener.
 * Methods that touch mContentRoot, mProgressLayout or mMessageText need onCreate to have run
 * first.
 */
package com.zallavia.app.widgets;

import app.ui.util.DeviceUtils;

import com.zallavia.app.R;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class OverlayViewDialog extends Dialog {

	/**
	 * When true, the card's height is MATCH_PARENT, and show(Window) and show(View) skip capturing
	 * the parent for the zoom-out.
	 */
	public boolean mFullHeight;
	public boolean mSoftInputAdjustResize;
	/**
	 * While true, the content root's onMeasure stops recomputing its padding, so the zero padding
	 * set by the full-screen methods persists.
	 */
	public boolean mIsFullScreen;
	/**
	 * Mirrors of the framework cancel settings, kept in step by the setCancelable and
	 * setCanceledOnTouchOutside overrides.
	 */
	public boolean mCancelable;
	public boolean mCanceledOnTouchOutside;
	public View mOverlayView;
	public FancyFrameLayout mContentRoot;
	public RoundedCornerLinearLayout mOverlayRoot;
	public FrameLayout mProgressLayout;
	public FancyTextView mMessageText;
	public OnDismissListener mOnDismissListener;
	public WeakReference<Activity> mActivityRef;
	/**
	 * The parent's content view, shrunk while this dialog shows; non-null means a zoom is in
	 * effect, and the dismiss wrapper clears it.
	 */
	public View mZoomedOutView;

	public OverlayViewDialog(Context context, boolean fullHeight, boolean softInputAdjustResize) {
		super(context, R.style.NoTitleDim);
		mFullHeight = fullHeight;
		mIsFullScreen = false;
		mSoftInputAdjustResize = softInputAdjustResize;
		mCancelable = true;
		mCanceledOnTouchOutside = true;

		if (context instanceof Activity) {
			mActivityRef = new WeakReference<>((Activity) context);
		}
	}

	/**
	 * Same as the three-argument form with soft-input resize off.
	 */
	public OverlayViewDialog(Context context, boolean fullHeight) {
		this(context, fullHeight, false);
		mFullHeight = fullHeight;
		mIsFullScreen = false;
	}

	/**
	 * Full height is on, so the show overloads that take a parent never zoom it out.
	 */
	public OverlayViewDialog(Context context) {
		this(context, true, false);
	}

	/**
	 * Animates from the view's current scale rather than from 1, so a call made mid-animation
	 * continues smoothly toward 0.94 over 200 ms.
	 */
	private void zoomOutRoot() {
		if (mZoomedOutView == null) {
			return;
		}

		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, mZoomedOutView.getScaleX(), 0.94f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, mZoomedOutView.getScaleY(), 0.94f);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mZoomedOutView, scaleX, scaleY);
		animator.setDuration(200);
		animator.start();
	}

	/**
	 * Each padding getter returns 0 until onCreate has created mContentRoot.
	 */
	public int getDialogPaddingBottom() {
		return mContentRoot == null ? 0 : mContentRoot.getPaddingBottom();
	}

	public int getDialogPaddingLeft() {
		return mContentRoot == null ? 0 : mContentRoot.getPaddingLeft();
	}

	public int getDialogPaddingRight() {
		return mContentRoot == null ? 0 : mContentRoot.getPaddingRight();
	}

	public int getDialogPaddingTop() {
		return mContentRoot == null ? 0 : mContentRoot.getPaddingTop();
	}

	public View getOverlayView() {
		return mOverlayView;
	}

	public void hideMessage() {
		mMessageText.setVisibility(View.GONE);
	}

	/**
	 * Fades the overlay back in only if the spinner is showing. It starts at alpha 0 when
	 * showSpinner left the overlay INVISIBLE, and at 0.3 when showSpinnerWithDim dimmed it. The
	 * new animation replaces the held 0.3 fill and ends at full opacity.
	 */
	public void hideSpinner() {
		if(mOverlayView != null && mProgressLayout.getVisibility() != View.GONE) {
			Animation overlayTransparentAnimation = new AlphaAnimation(mOverlayView.getVisibility() != View.VISIBLE ? 0f : 0.3f, 1f);
			overlayTransparentAnimation.setInterpolator(new AccelerateInterpolator());
			overlayTransparentAnimation.setDuration(150);

			mOverlayView.setVisibility(View.VISIBLE);
			mOverlayView.startAnimation(overlayTransparentAnimation);
		}
		mProgressLayout.setVisibility(View.GONE);
	}

	public boolean isFullHeight() {
		return mFullHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();

		// This runs on every creation. It enables outside-touch cancel only when neither
		// setCancelable nor setCanceledOnTouchOutside turned it off earlier.
		if (mCanceledOnTouchOutside && mCancelable) {
			setCanceledOnTouchOutside(true);
		}

		// A fresh LayoutParams replaces the window's attributes wholesale, giving a full-screen
		// window dimmed 60% behind.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.6f;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);

		window.setWindowAnimations(R.style.DialogAnimationDim);

		if (mSoftInputAdjustResize)
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		else
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Taps that no inner view consumes land here, which in practice means the padding band
		// around the card. They cancel only when both mirrored flags allow it.
		FrameLayout fullscreenRoot = new FrameLayout(getContext());
		fullscreenRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCanceledOnTouchOutside && mCancelable) {
					cancel();
				}
			}
		});

		// Before measuring, top and bottom padding shrink to keep the card clear of the edges.
		// Example: if dpToPx(400f) gives 800 and dpToPx(26f) gives 52, a height of 880 leaves
		// (880-800)/2=40, so the padding becomes 40. A height of 2000 leaves 600, so it stays 52.
		// The padding is set before super.onMeasure so this pass already uses it.
		mContentRoot = new FancyFrameLayout(getContext()) {
			@Override
			public void onMeasure(int width, int height) {
				int maxHeight = MeasureSpec.getSize(height);

				if(!mIsFullScreen && maxHeight > 0) {
					int contentHeight = DeviceUtils.dpToPx(400f);
					int layoutMargin = DeviceUtils.dpToPx(26f);

					int availableMargin = Math.max(0, (maxHeight - contentHeight) / 2);
					layoutMargin = Math.min(layoutMargin, availableMargin);

					mContentRoot.setPadding(DeviceUtils.dpToPx(14f), layoutMargin, DeviceUtils.dpToPx(14f), layoutMargin);
				}

				super.onMeasure(width, height);
			}
		};
		mContentRoot.setMaxWidth(DeviceUtils.dpToPx(500f));
		mContentRoot.setMaxHeight(DeviceUtils.dpToPx(750f));
		// These are the same values that setFullScreen and setFullScreenFade restore when leaving
		// full screen.
		mContentRoot.setPadding(DeviceUtils.dpToPx(14f), DeviceUtils.dpToPx(26f), DeviceUtils.dpToPx(14f), DeviceUtils.dpToPx(26f));

		// Because it consumes every touch, taps inside the card never reach fullscreenRoot's click
		// listener and so never cancel the dialog.
		mOverlayRoot = new RoundedCornerLinearLayout(getContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				// make sure inner touch events don't trigger outside touches
				return true;
			}
		};

		mOverlayRoot.setOrientation(LinearLayout.VERTICAL);
		mOverlayRoot.setBorderDrawableResource(R.drawable.basic_white_67);

		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFullHeight ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
		// overlap layout with out shadow to hide it
		params.setMargins(-mOverlayRoot.getPaddingLeft(), -mOverlayRoot.getPaddingTop(), -mOverlayRoot.getPaddingRight(), -mOverlayRoot.getPaddingBottom());
		params.gravity = Gravity.CENTER;
		mOverlayRoot.setLayoutParams(params);
		// Child order matters: the card comes first, then the message, then the progress layout.
		// The progress layout therefore draws on top and swallows touches aimed at the card while
		// it is visible.
		mContentRoot.addView(mOverlayRoot);

		mMessageText = new FancyTextView(getContext());
		mMessageText.setTextColor(0xFF353535);
		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mMessageText.setLayoutParams(params);
		int dp = DeviceUtils.dpToPx(10f);
		mMessageText.setPadding(dp, dp, dp, dp);
		mContentRoot.addView(mMessageText);
		mMessageText.setVisibility(View.GONE);

		mProgressLayout = new FrameLayout(getContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				// make sure progress bar layout don't have touch events for other inner views and outside
				return true;
			}
		};
		// The spinner is a fixed square sized from the spinner_size dimension and centered inside
		// a layout that fills the content root.
		ProgressBar spinner = new ProgressSpinner(getContext());
		int size = getContext().getResources().getDimensionPixelSize(R.dimen.spinner_size);
		params = new FrameLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER;
		spinner.setLayoutParams(params);
		mProgressLayout.addView(spinner);
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mProgressLayout.setLayoutParams(params);
		mProgressLayout.setVisibility(View.GONE);
		mContentRoot.addView(mProgressLayout);

		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		mContentRoot.setLayoutParams(params);
		fullscreenRoot.addView(mContentRoot);

		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		fullscreenRoot.setLayoutParams(params);
		setContentView(fullscreenRoot);

		// Attaches a view that was stored by setOverlayView before creation, when mOverlayRoot did
		// not yet exist.
		if (mOverlayView != null) {
			setOverlayView(mOverlayView);
		}
	}
	/**
	 * setCancelable(false) leaves mCanceledOnTouchOutside untouched, but both outside-cancel
	 * checks also require mCancelable.
	 */
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		mCancelable = flag;
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);

		// Keeps the mirror consistent, since cancelling on outside touch implies being cancelable.
		if (cancel && !mCancelable) {
			mCancelable = true;
		}

		mCanceledOnTouchOutside = cancel;
	}

	/**
	 * No effect before onCreate. Unless the dialog is full screen, the next measure pass
	 * overwrites top and bottom padding with the value computed in onMeasure.
	 */
	public void setDialogPadding(int left, int top, int right, int bottom) {
		if (mContentRoot != null) {
			mContentRoot.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * Setting mIsFullScreen before animating matters. When true, onMeasure leaves the animated
	 * padding alone. When false, onMeasure recomputes top and bottom padding on each measure, so
	 * only the sides follow the animation exactly.
	 */
	public void setFullScreen(final boolean isFullScreen) {
		mIsFullScreen = isFullScreen;

		final int beginLeft = mContentRoot.getPaddingLeft();
		final int beginTop = mContentRoot.getPaddingTop();
		final int beginRight = mContentRoot.getPaddingRight();
		final int beginBottom = mContentRoot.getPaddingBottom();
		final int endLeft = isFullScreen ? 0 : DeviceUtils.dpToPx(14f);
		final int endTop = isFullScreen ? 0 : DeviceUtils.dpToPx(26f);
		final int endRight = isFullScreen ? 0 : DeviceUtils.dpToPx(14f);
		final int endBottom = isFullScreen ? 0 : DeviceUtils.dpToPx(26f);

		Animation anim = new Animation()
		{
			@Override
			public void initialize(int width, int height, int parentWidth, int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
			}

			@Override
			public boolean willChangeBounds() {
				return(true);
			}

			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// Linear interpolation of each edge from its begin value to its end value. For
				// example, a top of 52 px moving to 0 is 26 px at interpolatedTime 0.5.
				// requestLayout makes each frame re-measure with the new padding.
				mContentRoot.setPadding((int)(beginLeft + (endLeft - beginLeft) * interpolatedTime),
																(int)(beginTop + (endTop - beginTop) * interpolatedTime),
																(int)(beginRight + (endRight - beginRight) * interpolatedTime),
																(int)(beginBottom + (endBottom - beginBottom) * interpolatedTime));
				mContentRoot.requestLayout();
			}
		};

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The card's height changes only once the padding animation has finished.
				if (isFullScreen) {
					((FrameLayout.LayoutParams)mOverlayRoot.getLayoutParams()).height = FrameLayout.LayoutParams.MATCH_PARENT;
				} else {
					((FrameLayout.LayoutParams)mOverlayRoot.getLayoutParams()).height = (mFullHeight ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		anim.setDuration(250);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		mContentRoot.startAnimation(anim);
	}

	/**
	 * Fades the content out over 350 ms, jumps padding and card height at the end, then fades back
	 * in over 250 ms. fillAfter holds the content at alpha 0 until the second animation replaces
	 * it.
	 */
	public void setFullScreenFade(final boolean isFullScreen) {
		mIsFullScreen = isFullScreen;

		Animation anim = new AlphaAnimation(1f, 0f);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(350);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = isFullScreen ? 0 : DeviceUtils.dpToPx(14f);
				int top = isFullScreen ? 0 : DeviceUtils.dpToPx(26f);
				int right = isFullScreen ? 0 : DeviceUtils.dpToPx(14f);
				int bottom = isFullScreen ? 0 : DeviceUtils.dpToPx(26f);
				mContentRoot.setPadding(left, top, right, bottom);

				if (isFullScreen) {
					((FrameLayout.LayoutParams)mOverlayRoot.getLayoutParams()).height = FrameLayout.LayoutParams.MATCH_PARENT;
				} else {
					((FrameLayout.LayoutParams)mOverlayRoot.getLayoutParams()).height = (mFullHeight ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT);
				}

				mContentRoot.requestLayout();

				Animation animation2 = new AlphaAnimation(0f, 1f);
				animation2.setInterpolator(new AccelerateInterpolator());
				animation2.setDuration(250);
				animation2.setFillAfter(true);
				mContentRoot.startAnimation(animation2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mContentRoot.startAnimation(anim);
	}

	/**
	 * Only stores the listener. The framework listener is the wrapper installed by show(), so this
	 * one fires only on dismissals after a show().
	 */
	@Override
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
	}
	
	/**
	 * Inflating with a null parent drops the XML root's layout params, which setOverlayView
	 * replaces with MATCH_PARENT anyway.
	 */
	public void setOverlayView(int viewId) {
		LayoutInflater inflater = getLayoutInflater();
		setOverlayView(inflater.inflate(viewId, null));
	}
	
	/**
	 * Sets view as main dialog view.
	 * 
	 * @param view the new view for Dialog
	 */
	public void setOverlayView(View view) {
		// Before onCreate, the view is only stored. Afterwards it replaces whatever the card held
		// and fills it.
		if (mOverlayRoot != null) {
			mOverlayRoot.removeAllViews();
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mOverlayRoot.addView(view, 0);
		}
		mOverlayView = view;
	}
	
	@Override
	public void show() {
		// A translucent status bar is set only when no parent is being zoomed. The zooming
		// overloads set it to black after this call.
		if(mZoomedOutView == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			if(window != null)
				window.setStatusBarColor(0x60000000);
		}

		// Installed on every show, replacing the previous wrapper. It restores the parent's scale
		// to 1 and clears mZoomedOutView so a later plain show() does not zoom.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialard) {
				if (mZoomedOutView != null) {
					PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, mZoomedOutView.getScaleX(), 1f);
					PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, mZoomedOutView.getScaleY(), 1f);
					ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mZoomedOutView, scaleX, scaleY);
					animator.setDuration(200);
					animator.start();
					mZoomedOutView = null;
				}

				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss(OverlayViewDialog.this);
				}
			}
		});

		super.show();
	}

	public void show(Window parent) {
		// The parent's content view is captured only when the dialog is not already showing, is
		// not full height, and a parent window is given. Otherwise show() behaves like the
		// no-argument form.
		if (!isShowing() && !mFullHeight && parent != null) {
			mZoomedOutView = parent.getDecorView().findViewById(android.R.id.content);
		}

		show();

		if (mZoomedOutView != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				if (window != null && parent != null)
					window.setStatusBarColor(Color.BLACK);
			}

			zoomOutRoot();
		}
	}

	public void show(View parent) {
		// Same as show(Window), but the content view is found through the given view's root.
		if (!isShowing() && !mFullHeight && parent != null) {
			View rootView = parent.getRootView();
			if (rootView != null) {
				mZoomedOutView = rootView.findViewById(android.R.id.content);
			}
		}

		show();

		if (mZoomedOutView != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				if (window != null)
					window.setStatusBarColor(Color.BLACK);
			}

			zoomOutRoot();
		}
	}

	/**
	 * INVISIBLE keeps the overlay's layout space, so the card keeps its size while the message is
	 * centered over it.
	 */
	public void showMessage(CharSequence message) {
		if (mOverlayView != null) {
			mOverlayView.setVisibility(View.INVISIBLE);
		}
		mProgressLayout.setVisibility(View.GONE);
		mMessageText.setText(message);
		mMessageText.setVisibility(View.VISIBLE);
	}

	public void showSpinner() {
		if (mOverlayView != null) {
			mOverlayView.setVisibility(View.INVISIBLE);
		}
		mMessageText.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike showSpinner, the overlay stays visible and is held at 0.3 alpha by fillAfter, which
	 * hideSpinner later fades up from.
	 */
	public void showSpinnerWithDim() {
		if (mOverlayView != null) {
			mOverlayView.setVisibility(View.VISIBLE);

			Animation overlayTransparentAnimation = new AlphaAnimation(1f, 0.3f);
			overlayTransparentAnimation.setInterpolator(new AccelerateInterpolator());
			overlayTransparentAnimation.setDuration(150);
			overlayTransparentAnimation.setFillAfter(true);
			mOverlayView.startAnimation(overlayTransparentAnimation);
		}
		mMessageText.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
	}
}
