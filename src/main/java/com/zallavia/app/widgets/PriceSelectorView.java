/*
 * A two-thumb range slider over the fixed PRICE_VALUES steps: the thumbs snap to step indices, and
 * the last step stands for "no upper bound". dispatchTouchEvent routes gestures to onDown, onMove,
 * onUp and onCancel. During a drag the moving thumb lives in mDraggingIndex, while
 * mSelectedMinIndex and mSelectedMaxIndex hold the committed range. Every reader (onDraw, the
 * getters, dispatchOnPriceChange) substitutes mDraggingIndex for the thumb named by
 * mDraggingState. Each change starts a short Animation that writes pixel positions into
 * mAnimationMinX/MaxX and notifies the listener with the price bounds plus range and label
 * strings.
 */
package com.zallavia.app.widgets;

import app.data.UserParser;
import app.ui.util.FontUtils;
import app.util.StringUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zallavia.app.R;

public class PriceSelectorView extends View {

	/**
	 * Receives the current bounds after every visible change, including intermediate steps while a
	 * thumb is dragged. priceRange is null when the whole range is selected.
	 */
	public interface OnPriceChangeListener {
		public void onPriceChange(int minPrice, int maxPrice, String priceRange, String priceLabel);
	}
	
	/**
	 * Index 0 is the lowest step and the last index means unbounded; onDraw labels it "-" and
	 * dispatchOnPriceChange drops the upper number for it.
	 */
	public static final int[] PRICE_VALUES = {0, 25, 50, 100, 200, 500, Integer.MAX_VALUE};
	public static final int DRAGGING_STATE_IDLE = 0;
	public static final int DRAGGING_STATE_MIN = 1;
	public static final int DRAGGING_STATE_MAX = 2;
	
	// dimensions
	public int SELECTED_CIRCLE_RADIUS;
	public int MARGIN_HEIGHT;
	public int MARKING_HEIGHT;
	public int MARKING_WIDTH;
	public int SELECTED_BAR_HEIGHT;
	public int TEXT_HEIGHT;
	public int BAR_HEIGHT;
	public int TEXT_MARGIN_TOP;
	public int LABEL_FONT_SIZE;	
	
	public final Paint paint;
	public final DisplayMetrics displayMetics;	
	public float mDensity;
	
	
	// status
	public int mDraggingState = DRAGGING_STATE_IDLE;
	/**
	 * Index the active thumb has been dragged to; -1 whenever mDraggingState is idle.
	 */
	public int mDraggingIndex = -1;
	public int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
	/**
	 * Pixel x of a thumb while an animation runs, or -1 to mean "draw at the x of its index".
	 */
	public int mAnimationMinX = -1;
	public int mAnimationMaxX = -1;
	/**
	 * Cached spacing between adjacent steps; 0 or less means it must be recomputed from the
	 * current width.
	 */
	public float mUnitWidth = 0;
	public int mSelectedMinIndex = 0;
	public int mSelectedMaxIndex = PRICE_VALUES.length - 1;
	
	
	// listener
	public OnPriceChangeListener mListener;
	
	
	public PriceSelectorView(Context context) {
		super(context);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		displayMetics = getResources().getDisplayMetrics();
		
		onInit(context, null);
	}

	public PriceSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		displayMetics = getResources().getDisplayMetrics();
		
		onInit(context, attrs);
	}
	
	/**
	 * Slides both thumbs from their old positions to the current ones over 100 ms, cancelling any
	 * animation still running first.
	 */
	private void animateSelection(final int oldMin, final int oldMax) {
		
		clearAnimation();
		Animation animation = new Animation() {
			
			public int startMinX;
			public int startMaxX;
			public int endMinX;
			public int endMaxX;
			
			@Override
			public boolean willChangeBounds()
			{
				return false;
			}
			
			@Override
			public void initialize(int width, int height, int parentWidth, int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
			}
			
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				
				// Start points are captured on the first frame: a half-finished animation
				// continues from its current pixel position rather than jumping back to the old
				// index. The end points use the dragged index for the thumb being dragged.
				if (interpolatedTime == 0f) {
					startMinX = (int) (mAnimationMinX >= 0 ? mAnimationMinX : getXOfIndex(oldMin));
					startMaxX = (int) (mAnimationMaxX >= 0 ? mAnimationMaxX : getXOfIndex(oldMax));
					endMinX = (int) getXOfIndex(mDraggingState == DRAGGING_STATE_MIN ? mDraggingIndex : mSelectedMinIndex);
					endMaxX = (int) getXOfIndex(mDraggingState == DRAGGING_STATE_MAX ? mDraggingIndex : mSelectedMaxIndex);
				}
				
				// When a thumb reaches its end or does not move, it is reset to -1 so onDraw goes
				// back to the index position.
				if (startMinX != endMinX) {
					mAnimationMinX = UserParser.lerpInt(startMinX, endMinX, interpolatedTime);
					
					if (mAnimationMinX == endMinX) {
						mAnimationMinX = -1;
					}
				}
				else {
					mAnimationMinX = -1;
				}
				
				if (startMaxX != endMaxX) {
					mAnimationMaxX = UserParser.lerpInt(startMaxX, endMaxX, interpolatedTime);
					
					if (mAnimationMaxX == endMaxX) {
						mAnimationMaxX = -1;
					}
				}
				else {
					mAnimationMaxX = -1;
				}
				
				invalidate();
			}
		};
		
		animation.setDuration(100);
		startAnimation(animation);
	}

	/**
	 * Reports the prices shown on screen, so mid-drag values are sent. For example, 50 and 200
	 * give range "50-200" and label "$50 - 200".
	 */
	private void dispatchOnPriceChange() {
		
		if (mListener == null) {
			return;
		}
		
		int priceMin = PRICE_VALUES[mDraggingState == DRAGGING_STATE_MIN ? mDraggingIndex : mSelectedMinIndex];
		int priceMax = PRICE_VALUES[mDraggingState == DRAGGING_STATE_MAX ? mDraggingIndex : mSelectedMaxIndex];
		String priceRange = null;
		String priceLabel = null;
		
		// Unbounded maximum: with a minimum of 0 the whole range is selected, so range is null and
		// the label is the "all prices" string. Otherwise the range is open-ended, such as "100-".
		if (priceMax == Integer.MAX_VALUE) {
			if (priceMin == 0) {
				priceRange = null;
				priceLabel = getContext().getString(R.string.feed_all_prices);
			}
			else {
				priceRange = Integer.toString(priceMin) + "-";
				priceLabel = StringUtils.wrapValue("$", priceMin, " -");
			}
		}
		else {
			priceRange = Integer.toString(priceMin) + "-" + Integer.toString(priceMax);
			priceLabel = "$" + Integer.toString(priceMin) + " - " + Integer.toString(priceMax);
		}
		
		mListener.onPriceChange(priceMin, priceMax, priceRange, priceLabel);
	}
	
	/**
	 * Returns the first step at or above price; for example, 30 maps to index 2 (50).
	 */
	private int getIndexOfPrice(int price) {
		
		for (int i = 0; i < PRICE_VALUES.length; i++) {
			if (price <= PRICE_VALUES[i]) {
				return i;
			}
		}
		
		return PRICE_VALUES[PRICE_VALUES.length - 1];
	}
	
	/**
	 * Snaps x to the nearest step by testing midpoints. With paddingLeft 10 and unit width 100,
	 * x=55 gives 0 (55 < 60) and x=60 gives 1. Anything at or beyond 560 gives the last index.
	 */
	private int getIndexOfX(float x) {
		
		float unitWidth = getUnitWidth();
		
		float xStart = getPaddingLeft();
		for (int i = 0; i < PRICE_VALUES.length - 1; i++) {
			if (x < xStart + unitWidth / 2) {
				return i;
			}
			else {
				xStart += unitWidth;
			}
		}
		
		return PRICE_VALUES.length - 1;
	}
	
	/**
	 * Seven values give six intervals, so a content width of 600 makes each step 100 px. A width
	 * of 0 before layout leaves the cache unset, so it is computed again on the next call.
	 */
	private float getUnitWidth() {
		
		if (mUnitWidth <= 0) {
			float width = getWidth() - getPaddingLeft() - getPaddingRight();
			mUnitWidth = width / (PRICE_VALUES.length - 1);
		}
		
		return mUnitWidth;
	}
	
	/**
	 * Returns -1 for an out-of-range index such as the idle mDraggingIndex.
	 */
	private float getXOfIndex(int index) {
		
		if (index < 0 || index >= PRICE_VALUES.length) {
			return -1;
		}		
		
		float unitWidth = getUnitWidth();
		float xStart = getPaddingLeft();
		
		return xStart + unitWidth * index;
	}
	
	/**
	 * Abandons a drag without committing it. Resetting the state before dispatching makes the
	 * listener receive the committed range, and the animation moves the thumb back.
	 */
	private void onCancel(float x) {
		
		int oldMin = mDraggingState == DRAGGING_STATE_MIN ? mDraggingIndex : mSelectedMinIndex;
		int oldMax = mDraggingState == DRAGGING_STATE_MAX ? mDraggingIndex : mSelectedMaxIndex;
		boolean changed = (mDraggingState == DRAGGING_STATE_MIN && mDraggingIndex != mSelectedMinIndex) ||
						  (mDraggingState == DRAGGING_STATE_MAX && mDraggingIndex != mSelectedMaxIndex);
		
		mActivePointerId = MotionEvent.INVALID_POINTER_ID;
		mDraggingState = DRAGGING_STATE_IDLE;
		mDraggingIndex = -1;
		
		if (changed) {
			animateSelection(oldMin, oldMax);
			dispatchOnPriceChange();
		}
	}
	
	/**
	 * Chooses the thumb to drag. Indices at or left of the minimum take the min thumb. Indices
	 * between the thumbs go to the nearer one, with ties going to min. Anything else takes max.
	 * Example: min at x=110, max at x=410, touch at x=250 (index 2) gives 140 <= 160, so min.
	 */
	private void onDown(float x) {
		
		mDraggingIndex = getIndexOfX(x);
		
		if (mDraggingIndex <= mSelectedMinIndex ||
				(mDraggingIndex < mSelectedMaxIndex && 
						x - getXOfIndex(mSelectedMinIndex) <= getXOfIndex(mSelectedMaxIndex) - x)) {
			
			mDraggingState = DRAGGING_STATE_MIN;
		}
		else {
			mDraggingState = DRAGGING_STATE_MAX;
		}
		
		invalidate();
		
		// A touch away from the current thumb already moves it, so animate and notify right away.
		if ((mDraggingState == DRAGGING_STATE_MIN && mDraggingIndex != mSelectedMinIndex) ||
		    (mDraggingState == DRAGGING_STATE_MAX && mDraggingIndex != mSelectedMaxIndex)) {
		    
			animateSelection(mSelectedMinIndex, mSelectedMaxIndex);
			dispatchOnPriceChange();
		}
	}
	
	private void onInit(Context context, AttributeSet attrs) {
		
		mDraggingState = DRAGGING_STATE_IDLE;
		
		Resources res = context.getResources();
		final DisplayMetrics metrics = res.getDisplayMetrics();
		
		mDensity = metrics.density;
		
		SELECTED_CIRCLE_RADIUS = res.getDimensionPixelOffset(R.dimen.price_selector_view_selected_circle_radius);
		MARGIN_HEIGHT = res.getDimensionPixelOffset(R.dimen.price_selector_view_margin_height);
		TEXT_MARGIN_TOP = res.getDimensionPixelOffset(R.dimen.price_selector_view_text_margin_top);
		BAR_HEIGHT = res.getDimensionPixelOffset(R.dimen.price_selector_view_bar_height);
		MARKING_HEIGHT = res.getDimensionPixelOffset(R.dimen.price_selector_view_selected_circle_radius);
		MARKING_WIDTH = res.getDimensionPixelOffset(R.dimen.price_selector_view_marking_width);
		SELECTED_BAR_HEIGHT = res.getDimensionPixelOffset(R.dimen.price_selector_view_selected_bar_height);
		TEXT_HEIGHT = res.getDimensionPixelOffset(R.dimen.price_selector_view_text_height);
		
		LABEL_FONT_SIZE = res.getDimensionPixelSize(R.dimen.price_selector_view_label_font_size);
	}
	
	/**
	 * Accepts a new index only if the min thumb stays strictly left of max, or max strictly right
	 * of min. Crossing positions are ignored, so the range never collapses.
	 */
	private void onMove(float x) {
		
		if (mDraggingState == DRAGGING_STATE_MIN) {
			
			int oldMin = mDraggingIndex;
			int oldMax = mSelectedMaxIndex;
			int index = getIndexOfX(x);
			
			if (index < mSelectedMaxIndex && mDraggingIndex != index) {
				mDraggingIndex = index;
				animateSelection(oldMin, oldMax);
				dispatchOnPriceChange();
				
				// After the thumb has moved, the parent is told not to intercept the rest of the
				// gesture, for example to start scrolling.
				ViewParent parent = getParent();
				if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		else if (mDraggingState == DRAGGING_STATE_MAX) {
			
			int oldMin = mSelectedMinIndex;
			int oldMax = mDraggingIndex;
			int index = getIndexOfX(x);
			
			if (index > mSelectedMinIndex && mDraggingIndex != index) {
				mDraggingIndex = index;
				animateSelection(oldMin, oldMax);
				dispatchOnPriceChange();
				
				ViewParent parent = getParent();
				if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		else {
			// A move arriving without an active drag starts one, as a down would.
			onDown(x);
		}		
	}
	
	/**
	 * Commits the drag. The listener has already been told during onDown/onMove, so no callback is
	 * made here.
	 */
	private void onUp(float x) {
		
		if (mDraggingState == DRAGGING_STATE_MIN && mDraggingIndex < mSelectedMaxIndex) {
			mSelectedMinIndex = mDraggingIndex;
		}
		else if (mDraggingState == DRAGGING_STATE_MAX && mDraggingIndex > mSelectedMinIndex) {
			mSelectedMaxIndex = mDraggingIndex;
		}
		
		mActivePointerId = MotionEvent.INVALID_POINTER_ID;
		mDraggingState = DRAGGING_STATE_IDLE;
		mDraggingIndex = -1;		
		invalidate();		
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		final float x = event.getX();
		
		switch (event.getActionMasked()) {
		
			// Returning true claims the gesture, so this view keeps receiving the move and up
			// events.
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = event.getPointerId(0);						
				onDown(x);
				super.dispatchTouchEvent(event);
				return true;
				
			case MotionEvent.ACTION_CANCEL:
				onCancel(x);
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				// Moves are handled only while the pointer recorded on down is still in the event.
				int index = event.findPointerIndex(mActivePointerId);
				if (index != -1) {
					onMove(x);
				}
				return true;
				
			case MotionEvent.ACTION_UP:
				
				index = event.findPointerIndex(mActivePointerId);
				if (index != -1) {
					onUp(x);
				}
				else {
					onCancel(x);
				}
				break;
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	public int getMaxPrice() {
		return PRICE_VALUES[mDraggingState == DRAGGING_STATE_MAX ? mDraggingIndex : mSelectedMaxIndex];
	}

	public int getMinPrice() {
		return PRICE_VALUES[mDraggingState == DRAGGING_STATE_MIN ? mDraggingIndex : mSelectedMinIndex];
	}
	
	/**
	 * Three rows from the top: the grey track with the selected bar and thumb circles centred on
	 * one line, then a tick per step, then the price labels.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final int paddingTop = getPaddingTop();
		final int paddingLeft = getPaddingLeft();
		final int paddingRight = getPaddingRight();
		
		final int width = getWidth();
		
		final int styleColor = 0xff4487c2;
		final int inactiveColor = 0xff9099a6; 
		
		final int left = paddingLeft;
		final int top = paddingTop;
		final int right = width - paddingRight;
		
		int minIndex = mDraggingState == DRAGGING_STATE_MIN ? mDraggingIndex : mSelectedMinIndex;
		int maxIndex = mDraggingState == DRAGGING_STATE_MAX ? mDraggingIndex : mSelectedMaxIndex;
		
		paint.setAntiAlias(false);
		paint.setColor(0xffdfdfdf);
		paint.setStyle(Paint.Style.FILL);
		
		int rectTop = top + MARGIN_HEIGHT + SELECTED_CIRCLE_RADIUS - BAR_HEIGHT / 2;
		canvas.drawRect(left, rectTop, right, rectTop + BAR_HEIGHT, paint);
		
		int markTop = top + MARGIN_HEIGHT + SELECTED_CIRCLE_RADIUS * 2 + MARGIN_HEIGHT;
		int textTop = top + MARGIN_HEIGHT + SELECTED_CIRCLE_RADIUS * 2 + MARGIN_HEIGHT + MARKING_HEIGHT + TEXT_MARGIN_TOP;
		
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, LABEL_FONT_SIZE, displayMetics));
		paint.setTypeface(FontUtils.loadFont(getContext(), "regular"));
		paint.setFakeBoldText(false);
		paint.setStyle(Paint.Style.FILL);
		
		for (int i = 0; i < PRICE_VALUES.length; i++) {
			
			int x = (int) getXOfIndex(i);
			// Ticks are kept inside the content area; the last tick is shifted left by
			// MARKING_WIDTH so it ends at the right edge.
			if (x < 0) {
				x = 0;
			}
			else if (x + MARKING_WIDTH > right) {
				x = right - MARKING_WIDTH;
			}
			
			paint.setAntiAlias(false);
			paint.setColor(0xffdfdfdf);
			canvas.drawRect(x, markTop, x + MARKING_WIDTH, markTop + MARKING_HEIGHT, paint);
			
			int price = PRICE_VALUES[i];
			String priceString;
			if (price == Integer.MAX_VALUE) {
				priceString = "-";
			}
			else {
				priceString = StringUtils.prefixValue("", price);
			}
			paint.setAntiAlias(true);
			paint.setColor(i == minIndex || i == maxIndex ? styleColor : inactiveColor);
			
			float sizeX = paint.measureText(priceString);
			// Centres the label on the tick. ascent() is negative, so subtracting it puts the top
			// of the text at textTop.
			canvas.drawText(priceString, x - (int) sizeX / 2, textTop - paint.ascent(), paint);
		}
		
		paint.setColor(styleColor);
		
		// Animated pixel positions take priority over index positions while an animation is
		// running.
		int minX = mAnimationMinX < 0 ? (int) getXOfIndex(minIndex) : mAnimationMinX;
		int maxX = mAnimationMaxX < 0 ? (int) getXOfIndex(maxIndex) : mAnimationMaxX;

		int selectedTop = top + MARGIN_HEIGHT + SELECTED_CIRCLE_RADIUS - SELECTED_BAR_HEIGHT / 2;
		
		paint.setAntiAlias(false);
		canvas.drawRect(minX, selectedTop, maxX, selectedTop + SELECTED_BAR_HEIGHT, paint);
		
		paint.setAntiAlias(true);
		canvas.drawCircle(minX, top + MARGIN_HEIGHT + SELECTED_CIRCLE_RADIUS, SELECTED_CIRCLE_RADIUS, paint);
		canvas.drawCircle(maxX, top + MARGIN_HEIGHT + SELECTED_CIRCLE_RADIUS, SELECTED_CIRCLE_RADIUS, paint);		
	}
	
	/**
	 * Takes whatever width is offered and derives the height from the same dimensions onDraw
	 * stacks, plus vertical padding.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = getPaddingTop() + MARGIN_HEIGHT + SELECTED_CIRCLE_RADIUS * 2 + MARGIN_HEIGHT + MARKING_HEIGHT + 
					 TEXT_MARGIN_TOP + TEXT_HEIGHT + getPaddingBottom();
		
		setMeasuredDimension(width, height);
	}
	
	/**
	 * A new size invalidates the cached step spacing.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (w != oldw || h != oldh) {
			mUnitWidth = 0;
		}
	}
	
	public void resetSelection() {
		
		mSelectedMinIndex = 0;
		mSelectedMaxIndex = PRICE_VALUES.length - 1;
		
		invalidate();
		dispatchOnPriceChange();
	}
	
	public void setOnPriceChangeListener(OnPriceChangeListener listener) {
		mListener = listener;
	}
	
	/**
	 * Maps both prices to steps and ignores the call when they do not form a range with max above
	 * min. For example, 60 and 90 both map to index 3, so nothing changes.
	 */
	public void setSelection(int minPrice, int maxPrice) {
		
		int min = getIndexOfPrice(minPrice);
		int max = getIndexOfPrice(maxPrice);
		if (max <= min) {
			return;
		}
		
		mSelectedMinIndex = min;
		mSelectedMaxIndex = max;
		
		invalidate();
		dispatchOnPriceChange();
	}
	
	/**
	 * Parses the same format dispatchOnPriceChange produces: null resets to the full range, and
	 * "100-" splits into one part, meaning 100 with no upper bound.
	 */
	public void setSelection(String priceRange) {
		
		if (priceRange == null) {
			resetSelection();
			return;
		}
		
		String[] comps = priceRange.split("-");
		try {
			int minimum = 0;
			int maximum = 0;
			if (comps.length == 1) {
				if (priceRange.charAt(0) == '-') {
					minimum = 0;
					maximum = Integer.parseInt(comps[0]);
				}
				else {
					minimum = Integer.parseInt(comps[0]);
					maximum = Integer.MAX_VALUE;
				}
			}
			else if (comps.length == 2) {
				minimum = Integer.parseInt(comps[0]);
				maximum = Integer.parseInt(comps[1]);
			}
			else {
				return;
			}
			
			setSelection(minimum, maximum);
		}
		catch (NumberFormatException e) {
			// bad format
		}
	}
}
