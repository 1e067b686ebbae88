/*
 * A ScrollView that takes the height of its single child's content, clamped between optional
 * maximum and minimum pixel heights, and that shares vertical drags with an enclosing scrollable
 * parent. onMeasure measures the child with no height limit, applies the bounds, lets ScrollView
 * measure, and then clamps the result again. canScrollVertically works from the child's measured
 * height and the scroll offset, and dispatchTouchEvent uses it to decide whether the parent may
 * intercept touches. A bound of zero or less turns that bound off.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.zallavia.app.R;

public class WrapableScrollView extends ScrollView{

	/**
	 * Upper height bound in pixels, from the layout attributes or setMaxHeight; mMinHeight works
	 * the same way as a lower bound.
	 */
	public int mMaxHeight = 0;
	public int mMinHeight = 0;
	public float mPrevY;

	// Constructor
	public WrapableScrollView(Context context)
	{
		super(context);

		mMaxHeight = 0;
	}

	public WrapableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SizeConstraint);

		mMaxHeight = a.getDimensionPixelSize(1, 0);
		mMinHeight = a.getDimensionPixelSize(3, 0);

		a.recycle();
	}

	// Override onMeasure to enforce max and min height
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		getLayoutParams();

		int inWidth = MeasureSpec.getSize(widthMeasureSpec);
		int inHeight = MeasureSpec.getSize(heightMeasureSpec);
		final View child = getChildCount() > 0 ? getChildAt(0) : null;

		if (child != null && child.getVisibility() != GONE)
		{
			// A height spec of 0 is UNSPECIFIED with size 0, so the child reports its full content
			// height; the width is exact, minus the horizontal padding.
			child.measure(MeasureSpec.makeMeasureSpec(inWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), 0);
			inHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		}

		// Example: child 800 and padding 10 + 10 give 820; a max of 400 cuts that to 400, and a
		// min of 100 leaves it alone.
		if (mMaxHeight > 0 && mMaxHeight < inHeight)
		{
			inHeight = mMaxHeight;
		}
		if (mMinHeight > 0 && mMinHeight > inHeight)
		{
			inHeight = mMinHeight;
		}

		// The caller's spec is passed through unchanged when the clamped height matches it;
		// otherwise the clamped size is sent with the caller's mode.
		super.onMeasure(widthMeasureSpec, (inHeight == MeasureSpec.getSize(heightMeasureSpec)) ? heightMeasureSpec :
			MeasureSpec.makeMeasureSpec(inHeight, MeasureSpec.getMode(heightMeasureSpec)));

		// ScrollView can settle on another height depending on the spec mode, so the result is
		// clamped again and remeasured EXACTLY, but only when it differs.
		inHeight = getMeasuredHeight();
		int outHeight = (mMaxHeight > 0 && mMaxHeight < inHeight) ? mMaxHeight : inHeight;
		if (mMinHeight > 0 && mMinHeight > outHeight)
		{
			outHeight = mMinHeight;
		}
		if (outHeight != inHeight)
		{
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(outHeight, MeasureSpec.EXACTLY));
		}
	} // onMeasure

	public void setMaxHeight(int height)
	{
		mMaxHeight = height;
	}

	public void setMinHeight(int height)
	{
		mMinHeight = height;
	}

	@Override
	public boolean canScrollVertically(int direction)
	{
		if (direction < 0)
		{
			return (getChildCount() > 0 ? getChildAt(0) : null) != null && getScrollY() > 0;
		}
		else
		{
			View child = getChildCount() > 0 ? getChildAt(0) : null;
			// Downward scrolling is possible while the child's bottom lies below the padded
			// viewport. Example: child 1000, scrollY 600, height 420 with 20 padding gives 400 >
			// 400, which is false.
			return child != null && child.getMeasuredHeight() - getScrollY() > getHeight() - getPaddingTop() - getPaddingBottom();
		}
	}

	// Keep the parent from intercepting touches while this view can still scroll in the drag direction
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		boolean can_dragup = this.canScrollVertically(-1);
		boolean can_dragdown = this.canScrollVertically(1);

		// When the content fits, the parent is allowed to intercept again.
		if (!can_dragup && !can_dragdown)
		{
			requestDisallowInterceptTouchEvent(false);
		}
		else if (action == MotionEvent.ACTION_DOWN)
		{
			mPrevY = ev.getY();
			requestDisallowInterceptTouchEvent(true);
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			float y = ev.getY();
			// A finger moving down (y growing) reveals content above, so that case checks
			// can_dragup.
			requestDisallowInterceptTouchEvent(mPrevY < y ? can_dragup : can_dragdown);
			mPrevY = y;
		}
		else
		{
			// Other actions, such as cancel or extra pointers, keep the parent blocked; only UP
			// releases it.
			requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
		}

		return super.dispatchTouchEvent(ev);
	}

} // class WrapableScrollView
