/*
 * Shows a full-screen transparent dialog with a radial long-press menu. A close button rises from
 * the bottom centre, up to four action buttons fan out around it in an arc, and a gradient sits
 * behind them. show(...) resets the state, and once the window is shown it computes the close
 * button's resting centre and derives each action button's centre from it, then animates
 * everything in. Those ButtonCenter records are read by the drag, restore, hide and outside-touch
 * code. Each button's ButtonDragListener enlarges it on press, lets it be pulled a limited
 * distance, and springs it back on release. dismiss() plays the reverse, and the real Dialog
 * dismiss runs only when the gradient fade ends. Positions are kept as left and bottom margins
 * under bottom-left gravity, so centre Y is measured upward from the bottom edge.
 */
package com.zallavia.app.activities.dialog;

import app.feed2.MenuClickListener;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallavia.app.widgets.FancyBounceInterpolator;

public class LongTapMenuDialog extends Dialog {
	
	/**
	 * Indexes into mActionButtons, mActionButtonCenterOriginal and the angle tables in
	 * resetActionButtonPosition.
	 */
	public static final int BUTTON_FANCY = 0;
	public static final int BUTTON_LIST = 1;
	public static final int BUTTON_CART = 2;
	public static final int BUTTON_SHARE = 3;
	
	/**
	 * Codes handed to the listener's onAction; the fancy button alternates between ACTION_FANCY
	 * and ACTION_UNFANCY.
	 */
	public static final int ACTION_FANCY = 10;
	public static final int ACTION_UNFANCY = 11;
	public static final int ACTION_LIST = 12;
	public static final int ACTION_CART = 13;
	public static final int ACTION_SHARE = 14;
	
	/**
	 * One flag shared by every button's drag listener: set on any button's down and cleared on any
	 * button's up or cancel.
	 */
	public boolean inTouch = false;
	/**
	 * Set by dismiss so the hide sequence starts at most once per showing; only show() clears it.
	 */
	public boolean mHiding = false;
	
	/**
	 * Selects which image the fancy button shows, and flips on each click of that button.
	 */
	public boolean mFancyd;
	public boolean mCartEnabled;
	public boolean mShareEnabled;
	
	public ImageView[] mActionButtons;
	/**
	 * Touch slop in pixels; a finger that moves farther than this turns a press into a drag.
	 */
	public int mTouchSlop;
	public View mButtonBackground;
	public ImageView mBtnClose;
	/**
	 * Resting centre of the close button, in pixels from the left and bottom edges; null until the
	 * first onShow computes it.
	 */
	public ButtonCenter mBtnCloseCenterOriginal;
	/**
	 * Resting centres of the action buttons, indexed by BUTTON_*. show() reallocates this array,
	 * so its entries are null until onShow fills them.
	 */
	public ButtonCenter[] mActionButtonCenterOriginal;

	public ActionListener mListener;
	public Context mContext;
	public FrameLayout mRoot;

	public interface ActionListener {
		void onAction(int action);
	}
	
	/**
	 * A centre point measured from the left and bottom edges, plus the measured width and height
	 * used to restore the button's size.
	 */
	public static class ButtonCenter {
		public int centerX;
		public int centerY;
		public int width;
		public int height;
		public ButtonCenter(int centerX, int centerY, int width, int height) {
			super();
			this.centerX = centerX;
			this.centerY = centerY;
			this.width = width;
			this.height = height;
		}
	}
	
	/**
	 * The window is made MATCH_PARENT with a transparent, undimmed background so the menu overlays
	 * the whole screen. Cancel-on-outside-touch is off because the root view decides for itself
	 * which touches close the menu.
	 */
	public LongTapMenuDialog(Context context) {
		super(context, 2131820990);
		mContext = context;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		Window window = getWindow();
	    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
	    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    wlp.height = WindowManager.LayoutParams.MATCH_PARENT; 
	    window.setAttributes(wlp);
	    window.setWindowAnimations(2131820769);
	    window.setBackgroundDrawable(new ColorDrawable(0x00000000));
	    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    setCanceledOnTouchOutside(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext.getResources();
		// Receives touches that no button consumed. On a down, a touch inside a circle around the
		// close button is swallowed and any other touch dismisses. The circle's radius is the
		// close-to-fancy distance plus 35dp. If no centres are recorded yet, any down dismisses.
		mRoot = new FrameLayout(mContext) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					boolean hasCoords = false;
					
					try {
						if (mBtnCloseCenterOriginal != null && mActionButtonCenterOriginal[BUTTON_FANCY] != null) {
							hasCoords = true;
						}
					} catch (NullPointerException e) {}

					if (hasCoords) {
						ButtonCenter p1 = mBtnCloseCenterOriginal;
						ButtonCenter p2 = mActionButtonCenterOriginal[BUTTON_FANCY];
						
						// Radius of the arc the action buttons sit on, taken as the distance from
						// the close centre to the fancy centre.
						double rayWidth = Math.sqrt( Math.pow(p2.centerX - p1.centerX, 2) + Math.pow(p2.centerY - p1.centerY, 2) );
						
						int dragCenterX = mBtnCloseCenterOriginal.centerX;
						// The stored centre Y counts up from the bottom while event Y counts down
						// from the top, so it is flipped using the root height. For example,
						// height 1800 and centreY 150 give 1650.
						int dragCenterY = mRoot.getHeight() - mBtnCloseCenterOriginal.centerY;
						
						double dragRayWidth = Math.sqrt( Math.pow(event.getX() - dragCenterX, 2) + Math.pow(event.getY() - dragCenterY, 2) );
						
						double safeRayWidth = rayWidth + (DeviceUtils.dpToPx(35.0f) * 1.0d);
						
						if (dragRayWidth < safeRayWidth) {
							return true;
						}						
					}
					
					dismiss();				
				}
				// Every event is consumed, so the rest of a gesture that started on the root also
				// comes back here.
				return true;
			}
		};
		
		mRoot.setBackgroundColor(0x00000000);
	
		// A gradient from translucent white at the bottom to clear at the top; it is 160dp high on
		// phones and 200dp on tablets and sits behind the buttons.
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xcdffffff, 0x00000000});
		gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradient.setShape(GradientDrawable.RECTANGLE);
		mButtonBackground = new View(mContext);
		mButtonBackground.setVisibility(View.INVISIBLE);
		mButtonBackground.setBackgroundDrawable(gradient);
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(DeviceUtils.isTablet() ? 200.0f : 160.0f));
		layout.gravity = Gravity.BOTTOM;
		mRoot.addView(mButtonBackground, layout);
		
		
		// true on tablets; each ternary below then picks the tablet variant of a drawable.
		boolean hdpi = DeviceUtils.isTablet();
		// The action buttons are added before the close button, so the close button is drawn last
		// and lies on top when the buttons overlap.
		mActionButtons = new ImageView[4];
		mActionButtons[BUTTON_SHARE] = createImageView(BUTTON_SHARE, hdpi ? 2131231118 : 2131231117, hdpi ? 2131231098 : 2131231097, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					((MenuClickListener) mListener).onAction(ACTION_SHARE);
				}
			}

		});
		
		mActionButtons[BUTTON_CART] = createImageView(BUTTON_CART, hdpi ? 2131231100 : 2131231099, hdpi ? 2131231098 : 2131231097, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					((MenuClickListener) mListener).onAction(ACTION_CART);
				}
			}

		});
		
		mActionButtons[BUTTON_LIST] = createImageView(BUTTON_LIST, hdpi ? 2131231116 : 2131231115, hdpi ? 2131231098 : 2131231097, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					((MenuClickListener) mListener).onAction(ACTION_LIST);
				}
			}
			
		});
		
		// The state is flipped before notifying, so the action sent reflects the new state.
		mActionButtons[BUTTON_FANCY] = createImageView(BUTTON_FANCY, 2131231111, hdpi ? 2131231098 : 2131231097, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFancyd = !mFancyd;
				if (mListener != null) {
					((MenuClickListener) mListener).onAction(mFancyd ? ACTION_FANCY : ACTION_UNFANCY);
				}
			}

		});

		// The close button's drag listener gets index -1; the listener recognises this button by
		// comparing it with mBtnClose and never uses the index.
		mBtnClose = createImageView(-1, hdpi ? 2131231102 : 2131231101, hdpi ? 2131231110 : 2131231109, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
				
		// The root fills the window, so its width and height are the screen area used by the
		// position maths.
		FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		mRoot.setLayoutParams(layout2);
		setContentView(mRoot);
	}

	/**
	 * Builds an invisible wrap-content button with its icon centred over a background drawable and
	 * adds it to mRoot, so mRoot must exist first. Touches reach the drag listener before the
	 * click listener, which fires only if the gesture ends as an up.
	 */
	private ImageView createImageView(int buttonId, int drawableResId, int bgDrawableResId, View.OnClickListener onClickListener) {
		ImageView view = new ImageView(mContext);
		view.setBackgroundResource(bgDrawableResId);
		view.setImageResource(drawableResId);
		view.setVisibility(View.INVISIBLE);
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setClickable(true);
		view.setOnClickListener(onClickListener);
		view.setOnTouchListener(new ButtonDragListener(buttonId));
		mRoot.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		return view;
	}
	
	/**
	 * Per-button drag state. onTouch always returns false, so the view's own handling still runs
	 * after it and can produce the click.
	 */
	public class ButtonDragListener implements View.OnTouchListener {
		
		public int buttonIndex;
		public boolean dragging;
		public float offsetX;
		public float offsetY;
		public float downRawX;
		public float downRawY;
		public ButtonCenter startCenter;
		/**
		 * The farthest the button itself moves from its resting centre; the finger's distance is
		 * capped at three times this.
		 */
		public final double maxDragDistance = DeviceUtils.dpToPx(35.0f);
		/**
		 * Distance of the button from its rest centre as last drawn; used to keep the button from
		 * jumping inward while the finger moves out.
		 */
		public double dragDistance;
		public boolean moved;

		public ButtonDragListener(int buttonIndex) {
			this.buttonIndex = buttonIndex;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// On press the button grows, and the offsets are set so that the finger's current spot
			// maps to the button's present displacement from rest.
			case MotionEvent.ACTION_DOWN:
				expandButton(v);
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				inTouch = true;
				moved = false;
				startCenter = null;
				if (v == mBtnClose) {
					startCenter = mBtnCloseCenterOriginal;
				} else {
					startCenter = mActionButtonCenterOriginal[buttonIndex];
				}
				if (startCenter != null) {
					dragging = true;
					
					// The current centre is rebuilt from the margins, so Y again counts up from
					// the bottom.
					int centerX = ViewUtils.getLeftMargin(v) + (v.getWidth()/2);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
					int centerY = (mlp == null ? 0 : mlp.bottomMargin) + (v.getHeight()/2);

					// With these offsets, rawX - offsetX equals the finger's X change plus the
					// button's X displacement. rawY - offsetY equals the finger's Y change minus
					// the upward displacement, so both values are in screen directions with Y
					// pointing down.
					offsetX = downRawX - (centerX - startCenter.centerX);
					offsetY = downRawY + (centerY - startCenter.centerY);
					
					// Starts as the button's current distance from rest, which is non-zero if it
					// is pressed while still moving.
					dragDistance = Math.sqrt( Math.pow(downRawX - offsetX, 2) + Math.pow(downRawY - offsetY, 2) );
				} else {
					dragging = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {					
					final float aDragX = event.getRawX();
					final float aDragY = event.getRawY();
					
					final double dragXBonus = aDragX - offsetX;
					final double dragYBonus = aDragY - offsetY;
					// Angle of the pull in screen coordinates, where positive Y is downward.
					final double dragAngle = Math.atan2(dragYBonus, dragXBonus);
	
					
					// The finger's pull distance, capped at 3 × 35dp = 105dp.
					final double aDragDistance = Math.min(maxDragDistance * 3.0d, Math.sqrt( Math.pow(dragXBonus, 2) + Math.pow(dragYBonus, 2) ));
					final double ratio = aDragDistance / (maxDragDistance * 3.0d);	
					
					// Ease-out curve 2r - r², which rises steeply at first and flattens at r = 1.
					// For example, r = 0.5 gives 0.75, so a 52.5dp pull moves the button 26.25dp,
					// and a full 105dp pull moves it 35dp.
					double dragDistanceDiff = -ratio*ratio + 2 * ratio;
										
					double tDragDistance = dragDistanceDiff * maxDragDistance;
										
					// If the finger has moved out but the curve would draw the button closer than
					// last time, it stays at its last distance. For example, with dragDistance
					// 20dp and a 30dp pull, r = 0.286 and the curve gives 17.1dp, so the button is
					// held at 20dp.
					if (aDragDistance >= dragDistance && tDragDistance < dragDistance) {
						tDragDistance = Math.min(maxDragDistance, dragDistance);
					}

					// When the finger is nearer the centre than the last drawn distance, the
					// button follows the finger directly, up to the cap.
					if (aDragDistance < dragDistance && tDragDistance < dragDistance) {
						tDragDistance = Math.min(maxDragDistance, aDragDistance);
					}													
					
					// Splits the eased distance back into X and Y along the finger's angle.
					final double dragXDiff = (float) (Math.cos(dragAngle) * tDragDistance);	
					final double dragYDiff = (float) (Math.sin(dragAngle) * tDragDistance);
					
					dragDistance = tDragDistance;
					
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
					
					// The button's centre is placed at its rest centre plus the offset; Y is
					// subtracted because the bottom margin grows upward while screen Y grows
					// downward.
					params.leftMargin = (int)(startCenter.centerX - v.getWidth()/2 + dragXDiff);
					params.bottomMargin = (int)(startCenter.centerY - v.getHeight()/2 - dragYDiff);

					v.requestLayout();					
					
					// Once the finger passes the touch slop the gesture is marked as moved, which
					// later turns the up into a cancel.
					if ( (!moved && Math.abs(aDragX - downRawX) > mTouchSlop) || Math.abs(aDragY - downRawY) > mTouchSlop) {
						moved = true;
						return false;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The button springs back after a 10ms post, so the restore starts after this
				// event has finished passing through the view.
				final ButtonCenter center = v == mBtnClose ? mBtnCloseCenterOriginal : mActionButtonCenterOriginal[buttonIndex];
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						restoreButton(v, center);						
					}

				}, 10);
				// The event is rewritten to CANCEL before returning false, so the view's own
				// handling fires no click after a drag. This also applies when the shared inTouch
				// flag was already cleared by an up on another button.
				if (moved || !inTouch) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				inTouch = false;
				break;
			}
			
			return false;
		}
		
	}
	
	/**
	 * Grows the button to 1.33 times its natural size around its current centre, over 150ms with
	 * overshoot. A running animation is cleared first and the call retried on a later message, so
	 * the start values are read after that animation stops. For example, a natural width of 90
	 * gives 119, and the left margin shifts by (119 - 90) / 2 = 14.
	 */
	private void expandButton(final View v) {
		if (v.getAnimation() != null) {
			v.clearAnimation();
			v.post(new Runnable() {

				@Override
				public void run() {
					expandButton(v);					
				}
			});
			return;
		}
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		// A WRAP_CONTENT value in the params means the view's laid-out size is the real starting
		// size.
		final int startWidth = params.width == FrameLayout.LayoutParams.WRAP_CONTENT ? v.getWidth() : params.width;
		final int startHeight = params.height == FrameLayout.LayoutParams.WRAP_CONTENT ? v.getHeight() : params.height;
		final int startLeft = params.leftMargin;
		final int startBottom = params.bottomMargin;
				
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;		
		// measure(0, 0) measures with UNSPECIFIED in both directions, giving the button's natural
		// size; the params are reset to wrap first so the target does not depend on earlier
		// sizing.
		v.measure(0, 0);
		final int endWidth = (int) (v.getMeasuredWidth() * 1.33f);
		final int endHeight = (int) (v.getMeasuredHeight() * 1.33f);
		final int endLeft = startLeft - (endWidth-startWidth)/2;
		final int endBottom = startBottom - (endHeight-startHeight)/2;
		Animation util = new Animation() {

			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
				lp.leftMargin = (int) (startLeft + (endLeft-startLeft)*interpolatedTime);
				lp.bottomMargin = (int) (startBottom + (endBottom-startBottom)*interpolatedTime);
				lp.width = (int) (startWidth + (endWidth-startWidth)*interpolatedTime);
				lp.height = (int) (startHeight + (endHeight-startHeight)*interpolatedTime);
				v.requestLayout();
			}				
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		
		util.setDuration(150);
		util.setInterpolator(new OvershootInterpolator());
		v.startAnimation(util);
	}

	
	/**
	 * Closing plays the hide sequence first, and the actual Dialog dismiss runs when the
	 * background fade ends. Calls made while hiding or while not showing do nothing.
	 */
	@Override
	public void dismiss() {
		if (mHiding)
			return;
		
		if (!isShowing())
			return;		
		
		mHiding = true;
		if (mListener != null) {
			((MenuClickListener) mListener).itemView.animatePress(0.0f);
		}
		hideButtons();
		
	}
	
	/**
	 * At 20ms the action buttons start collapsing into the close button over 150ms. At 140ms,
	 * before those collapses end, the action buttons are hidden outright and the close button's
	 * exit begins.
	 */
	private void hideButtons() {
		mBtnClose.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideActionButton(BUTTON_FANCY);	
				hideActionButton(BUTTON_LIST);	
				hideActionButton(BUTTON_CART);	
				hideActionButton(BUTTON_SHARE);
			}
		}, 20);
		
		mBtnClose.postDelayed(new Runnable() {

			@Override
			public void run() {
				mActionButtons[BUTTON_FANCY].setVisibility(View.INVISIBLE);						
				mActionButtons[BUTTON_LIST].setVisibility(View.INVISIBLE);
				mActionButtons[BUTTON_CART].setVisibility(View.INVISIBLE);
				mActionButtons[BUTTON_SHARE].setVisibility(View.INVISIBLE);	
				hideHomeButton();
			}
		}, 140);
	}

	/**
	 * Slides the close button from its current bottom margin to minus its height, just below the
	 * bottom edge, fading it from 1 to 0 over 200ms. In parallel the gradient fades over 300ms,
	 * and that fade's end closes the dialog.
	 */
	private void hideHomeButton() {
		final int startBottom = ((FrameLayout.LayoutParams) mBtnClose.getLayoutParams()).bottomMargin;
		final int endBottom = -mBtnClose.getMeasuredHeight();
		Animation util = new Animation() {

			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				float finalAlpha = 1.0f;
				float alphaRange = -1.0f;
				// Alpha falls linearly from 1 to 0, with the time clamped to 0..1 first.
				float interpolatedAlpha = finalAlpha + alphaRange*Math.max(Math.min(1, interpolatedTime), 0);
				t.setAlpha(interpolatedAlpha);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBtnClose.getLayoutParams();
				lp.bottomMargin = (int) (startBottom + (endBottom-startBottom)*interpolatedTime);
				mBtnClose.requestLayout();
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		util.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnClose.setVisibility(View.INVISIBLE);
			}
		});
		util.setInterpolator(new AccelerateInterpolator());
		util.setDuration(200);
		mBtnClose.startAnimation(util);
		
		Animation anim = new AlphaAnimation(1, 0);
		anim.setDuration(300);
		// fillAfter keeps the gradient transparent from the end of the fade until it is set
		// invisible.
		anim.setFillAfter(true);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mButtonBackground.setVisibility(View.INVISIBLE);
				// Calls Dialog's dismiss directly; this class's override would return at once
				// because mHiding is already true.
				LongTapMenuDialog.super.dismiss();
			}
		});
		mButtonBackground.startAnimation(anim);
	}

	/**
	 * Moves one action button onto the close button's current box while fading it to 0.2 alpha
	 * over 150ms. A button that is still animating, for example still expanding or restoring, is
	 * left as it is here.
	 */
	private void hideActionButton(int buttonIndex) {
		final ImageView v = mActionButtons[buttonIndex];
		if (v.getAnimation() != null)
			return;
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		final int startLeft = lp.leftMargin;
		final int startBottom = lp.bottomMargin;
		// Centres the action button over the close button. For example, a close width of 120 and a
		// button width of 90 give an offset of 15.
		final int finalLeft = ViewUtils.getLeftMargin(mBtnClose) + (mBtnClose.getWidth() - v.getMeasuredWidth())/2;
				
		ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) mBtnClose.getLayoutParams());
		final int finalBottom = (mlp == null ? 0 : mlp.bottomMargin) + (mBtnClose.getHeight() - v.getMeasuredHeight())/2;
		Animation util = new Animation() {

			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				float finalAlpha = 1.0f;
				float alphaRange = -0.8f;
				float interpolatedAlpha = finalAlpha + alphaRange*Math.max(Math.min(1, interpolatedTime), 0);
				t.setAlpha(interpolatedAlpha);
				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
				lp.leftMargin = (int) (startLeft + (finalLeft-startLeft)*interpolatedTime);
				lp.bottomMargin = (int) (startBottom + (finalBottom-startBottom)*interpolatedTime);
				v.requestLayout();
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		util.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.INVISIBLE);
			}
		});
		util.setInterpolator(new AccelerateInterpolator());
		util.setDuration(150);
		v.startAnimation(util);
	}

	/**
	 * Animates the button linearly over 150ms from its current size and centre back to the
	 * recorded rest size and centre, undoing both the press enlargement and any drag. It uses the
	 * same clear-and-retry step as expandButton.
	 */
	private void restoreButton(final View v, final ButtonCenter buttonCenter) {
		if (v.getAnimation() != null) {
			v.clearAnimation();
			v.post(new Runnable() {

				@Override
				public void run() {
					restoreButton(v, buttonCenter);
				}
			});
			return;
		}

		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		final int startWidth = params.width == FrameLayout.LayoutParams.WRAP_CONTENT ? v.getWidth() : params.width;
		final int startHeight = params.height == FrameLayout.LayoutParams.WRAP_CONTENT ? v.getHeight() : params.height;
		// The current centre comes from the margins, with Y counted from the bottom edge.
		final int startCenterX = params.leftMargin + startWidth/2;
		final int startCenterY = params.bottomMargin + startHeight/2;
		final int endWidth = buttonCenter.width;
		final int endHeight = buttonCenter.height;
		final int endCenterX = buttonCenter.centerX;
		final int endCenterY = buttonCenter.centerY;

		Animation util = new Animation() {

			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {						
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
				int width = (int) (startWidth + (endWidth-startWidth)*interpolatedTime);
				int height = (int) (startHeight + (endHeight-startHeight)*interpolatedTime);
				int centerX = (int) (startCenterX + (endCenterX-startCenterX)*interpolatedTime);
				int centerY = (int) (startCenterY + (endCenterY-startCenterY)*interpolatedTime);	
				// Size and centre are interpolated separately, then turned back into margins each
				// frame, so the centre moves in a straight line while the size changes.
				lp.leftMargin = centerX - width/2;
				lp.bottomMargin = centerY - height/2;
				lp.width = width;
				lp.height = height;
				v.requestLayout();
			}				
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		
		util.setDuration(150);
		util.setInterpolator(new LinearInterpolator());
		v.startAnimation(util);
	}

	/**
	 * Stops all animations and hides every control so a reused dialog starts blank. The null
	 * checks let show() call this before onCreate has built the views.
	 */
	public void resetControls() {
		if (mBtnClose != null) {
			mBtnClose.clearAnimation();
			mBtnClose.setVisibility(View.INVISIBLE);		
		}
		
		if (mActionButtons != null) {
			mActionButtons[BUTTON_FANCY].clearAnimation();
			mActionButtons[BUTTON_LIST].clearAnimation();
			mActionButtons[BUTTON_CART].clearAnimation();
			mActionButtons[BUTTON_SHARE].clearAnimation();
			mActionButtons[BUTTON_FANCY].setVisibility(View.INVISIBLE);						
			mActionButtons[BUTTON_LIST].setVisibility(View.INVISIBLE);		
			mActionButtons[BUTTON_CART].setVisibility(View.INVISIBLE);		
			mActionButtons[BUTTON_SHARE].setVisibility(View.INVISIBLE);		
		}
		
		if (mButtonBackground != null) {
			mButtonBackground.setVisibility(View.INVISIBLE);					
		}
		
		if (mRoot != null) {
			// Replaces any animation on mRoot with an instant, fully opaque one.
			Animation anim = new AlphaAnimation(1, 1);
			anim.setDuration(0);
			mRoot.startAnimation(anim);
		}			
	}

	/**
	 * Sets the fancy image to match the current state, then raises the close button at once and
	 * the action buttons 100ms later. The cart and share buttons are animated in only when
	 * enabled, so disabled ones stay invisible.
	 */
	private void showButtons() {
		if (DeviceUtils.isTablet()) {
			mActionButtons[BUTTON_FANCY].setImageResource(mFancyd ? 2131231114 : 2131231112);						
		} else {
			mActionButtons[BUTTON_FANCY].setImageResource(mFancyd ? 2131231113 : 2131231111);						
		}
		showHomeButton();
		mBtnClose.postDelayed(new Runnable() {

			@Override
			public void run() {
				showActionButton(BUTTON_FANCY);	
				showActionButton(BUTTON_LIST);	
				if (mCartEnabled) {
					showActionButton(BUTTON_CART);	
				} 
				if (mShareEnabled) {
					showActionButton(BUTTON_SHARE);							
				}
			}
		}, 100);						
	}
	
	/**
	 * Slides an action button from its current margins, which place it on the close button, out to
	 * its rest centre. It fades from 0 to 1 over 350ms with the bounce interpolator and becomes
	 * visible when the animation starts.
	 */
	private void showActionButton(int buttonIndex) {
		final ImageView v = mActionButtons[buttonIndex];
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		final int startLeft = lp.leftMargin;
		final int startBottom = lp.bottomMargin;
		// Uses the measured size that resetActionButtonPosition just computed.
		final int finalLeft = mActionButtonCenterOriginal[buttonIndex].centerX - v.getMeasuredWidth()/2;
		final int finalBottom = mActionButtonCenterOriginal[buttonIndex].centerY - v.getMeasuredHeight()/2;
				
		Animation util = new Animation() {

			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				float finalAlpha = 0.0f;
				float alphaRange = 1.0f;
				float interpolatedAlpha = finalAlpha + alphaRange*Math.max(Math.min(1, interpolatedTime), 0);
				t.setAlpha(interpolatedAlpha);
				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
				lp.leftMargin = (int) (startLeft + (finalLeft-startLeft)*interpolatedTime);
				lp.bottomMargin = (int) (startBottom + (finalBottom-startBottom)*interpolatedTime);
				v.requestLayout();
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		util.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);						
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		util.setInterpolator(new FancyBounceInterpolator());
		util.setDuration(350);
		v.startAnimation(util);
	}

	/**
	 * Raises the close button from below the bottom edge to its rest position over 250ms, with
	 * alpha going from 0.2 to 1, while the gradient fades in over 350ms.
	 */
	private void showHomeButton() {
		final int startBottom = ((FrameLayout.LayoutParams) mBtnClose.getLayoutParams()).bottomMargin;
		final int endBottom = mBtnCloseCenterOriginal.centerY - mBtnClose.getMeasuredHeight()/2;
		Animation util = new Animation() {

			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				float finalAlpha = 0.2f;
				float alphaRange = 0.8f;
				float interpolatedAlpha = finalAlpha + alphaRange*Math.max(Math.min(1, interpolatedTime), 0);
				t.setAlpha(interpolatedAlpha);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBtnClose.getLayoutParams();
				lp.bottomMargin = (int) (startBottom + (endBottom-startBottom)*interpolatedTime);
				mBtnClose.requestLayout();
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		util.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mBtnClose.setVisibility(View.VISIBLE);						
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		util.setInterpolator(new FancyBounceInterpolator());
		util.setDuration(250);
		mBtnClose.startAnimation(util);
		
		Animation anim = new AlphaAnimation(0, 1);
		anim.setDuration(350);
		anim.setFillAfter(true);
		anim.setInterpolator(new LinearInterpolator());
		mButtonBackground.startAnimation(anim);
		// The gradient is made visible after its fade starts; fillAfter keeps it opaque when the
		// fade ends.
		mButtonBackground.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Updates the state and image without notifying the listener; the buttons must already exist,
	 * which means onCreate has run.
	 */
	public void setFancyd(boolean fancyd) {
		mFancyd = fancyd;
		if (DeviceUtils.isTablet()) {
			mActionButtons[BUTTON_FANCY].setImageResource(mFancyd ? 2131231114 : 2131231112);						
		} else {
			mActionButtons[BUTTON_FANCY].setImageResource(mFancyd ? 2131231113 : 2131231111);						
		}
	}
	
	/**
	 * Does nothing if already showing. It clears mHiding and resets the controls, stores the flags
	 * and listener, and always enables share. Positions are computed in the show listener because
	 * they depend on mRoot's width.
	 */
	public void show(boolean fancyd, boolean cartEnabled, ActionListener listener) {
		if (isShowing()) 
			return;
		
		mHiding = false;
		resetControls();
		mActionButtonCenterOriginal = new ButtonCenter[4];
		mFancyd = fancyd;
		mCartEnabled = cartEnabled;
		mShareEnabled = true; // permenently enabled
		mListener = listener;
		
		setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// The close button goes first because every action button position is derived from
				// mBtnCloseCenterOriginal.
				resetHomeButtonPosition();
				resetActionButtonPosition(BUTTON_FANCY);
				resetActionButtonPosition(BUTTON_LIST);
				resetActionButtonPosition(BUTTON_CART);
				resetActionButtonPosition(BUTTON_SHARE);
				showButtons();
			}
		});
		show();
	}
	
	private void resetActionButtonPosition(int whichOne) {
		// Arc radius is the smaller of 110dp (130dp on tablets) and 3/8 of the root width. For
		// example, on a 1080px-wide phone at 3x density, 330px beats 405px.
		final int distance = Math.min(DeviceUtils.dpToPx(DeviceUtils.isTablet() ? 130.0f : 110.0f), mRoot.getWidth()*3/8);
		double degree;
		
		// Angles in degrees for each BUTTON_* index, measured from the leftward direction and
		// turning upward through 90° (straight up) to the right. The table is chosen by how many
		// of cart and share are enabled.
		final float[] DEGREES_1 = {65.0f, 65.0f, 155.0f, 155.0f};
		final float[] DEGREES_2 = {25.0f, 90.0f, 155.0f, 155.0f};
		final float[] DEGREES_3 = {15.0f, 65.0f, 115.0f, 165.0f};
		
		ImageView img = mActionButtons[whichOne];
		img.clearAnimation();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img.getLayoutParams();
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		img.measure(0, 0);
		// Each action button starts centred on the close button's rest centre, so showActionButton
		// slides it outward from there.
		params.leftMargin = mBtnCloseCenterOriginal.centerX - img.getMeasuredWidth()/2;
		params.bottomMargin = mBtnCloseCenterOriginal.centerY - img.getMeasuredHeight()/2;
		img.setLayoutParams(params);
		
		if (mCartEnabled && mShareEnabled) {
			degree = DEGREES_3[whichOne];
		} else if (mCartEnabled || mShareEnabled) {
			degree = DEGREES_2[whichOne];
		} else {
			degree = DEGREES_1[whichOne];
		}

		// x = cx - d·cos(a) and y = cy + d·sin(a). For example, fancy at 15° with d = 330 lands
		// 318 px left of centre and 85 px above it.
		mActionButtonCenterOriginal[whichOne] = new ButtonCenter((int) (mBtnCloseCenterOriginal.centerX - (distance * Math.cos(Math.toRadians(degree)))),
				(int) (mBtnCloseCenterOriginal.centerY + (distance * Math.sin(Math.toRadians(degree)))),
				img.getMeasuredWidth(), img.getMeasuredHeight());
	}
	
	/**
	 * Centres the close button horizontally and parks it just below the bottom edge for
	 * showHomeButton to raise. Its rest centre is recorded 30dp plus half its height above the
	 * bottom, for example 90 + 60 = 150 px for a 120 px button at 3x density.
	 */
	private void resetHomeButtonPosition() {
		final int screenWidth = mRoot.getWidth();
		mBtnClose.clearAnimation();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBtnClose.getLayoutParams();
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		mBtnClose.measure(0, 0);
		params.leftMargin = screenWidth/2 - mBtnClose.getMeasuredWidth()/2;
		params.bottomMargin = -mBtnClose.getMeasuredHeight();
		mBtnClose.setLayoutParams(params);
		
		// save buttons original position and measured size
		final int centerY = DeviceUtils.dpToPx(30.0f) + mBtnClose.getMeasuredHeight()/2;
		final int width = mBtnClose.getMeasuredWidth();
		final int height = mBtnClose.getMeasuredHeight();
		mBtnCloseCenterOriginal = new ButtonCenter(screenWidth / 2,
				centerY,
				width, height);
		
	}
	
}
