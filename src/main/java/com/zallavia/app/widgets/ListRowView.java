/*
 * Wraps a single child row and reserves a strip under it, where a divider is drawn on top of the
 * children. Left of mDividerLeftMargin the strip uses the background paint, and the rest uses the
 * divider colour. Measuring and layout both add or remove the strip depending on mDividerVisible.
 * setDividerByPosition shows the divider on every row of a list except the last or only one.
 * Setting a click listener also switches the clickable background on or off.
 */
package com.zallavia.app.widgets;

import com.zallavia.app.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

public class ListRowView extends FrameLayout {
	public static final int ROW_POSITION_TOP = 0;
	public static final int ROW_POSITION_MIDDLE = 1;
	public static final int ROW_POSITION_BOTTOM = 2;
	public static final int ROW_POSITION_ONLY_ONE = 3;

	public Paint mDividerPaint;
	public Paint mDividerBgPaint;
	public boolean mDividerVisible;
	public int mDividerHeight;
	public int mDividerLeftMargin;

	public ListRowView(Context context) {
		super(context);

		mDividerPaint = new Paint();
		mDividerPaint.setColor(0xFFE7E9EA);
		mDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		mDividerBgPaint = new Paint();
		mDividerBgPaint.setColor(0xFFFFFFFF);
		mDividerBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		mDividerVisible = false;
		mDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.drawable_divider_size);
		mDividerLeftMargin = 0;

		setWillNotDraw(false);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the divider sits above any child content.
		super.dispatchDraw(canvas);

		if (mDividerVisible && mDividerHeight > 0) {
			int w = getWidth();
			int h = getHeight();
			canvas.drawRect(0, h - mDividerHeight, mDividerLeftMargin, h, mDividerBgPaint);
			canvas.drawRect(mDividerLeftMargin, h - mDividerHeight, w, h, mDividerPaint);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);
		if (child != null) {
			// The child's height stops short of the divider strip, so the child never covers it.
			child.layout(0, 0, right - left, bottom - top - (mDividerVisible ? mDividerHeight : 0));
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildAt(0);
		if (child != null) {
			// The child gets the exact width but an unspecified height; the parent's height spec
			// is ignored, so the row is the child's natural height plus the divider.
			child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int updateH = 0;
			if (mDividerVisible) {
				updateH = mDividerHeight;
			}
			setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight() + updateH);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * E.g. total 3: position 0 is TOP and 1 is MIDDLE, both with a divider, while 2 is BOTTOM
	 * without one. Any total of 1 or less shows no divider.
	 */
	public void setDividerByPosition(int position, int total) {
		int pos = ROW_POSITION_MIDDLE;
		if (total <= 1) {
			pos = ROW_POSITION_ONLY_ONE;
		} else if (position == 0) {
			pos = ROW_POSITION_TOP;
		} else if (position == total - 1) {
			pos = ROW_POSITION_BOTTOM;
		}

		setDividerVisible(pos == ROW_POSITION_TOP || pos == ROW_POSITION_MIDDLE);
	}

	public void setDividerColor(int color) {
		if (mDividerPaint != null) {
			mDividerPaint.setColor(color);
		}
		invalidate();
	}

	public void setDividerHeight(int height) {
		mDividerHeight = height;
		// Height and visibility change the reserved strip and need a relayout, while colour and
		// margin need only a redraw.
		requestLayout();
		invalidate();
	}

	public void setDividerLeftMargin(int leftMargin) {
		mDividerLeftMargin = leftMargin;
		invalidate();
	}

	public void setDividerVisible(boolean visible) {
		mDividerVisible = visible;
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		super.setOnClickListener(clickListener);
		if (clickListener == null) {
			// Resource 0 removes the background, so a row that cannot be clicked shows no press
			// feedback.
			setBackgroundResource(0);
		} else {
			setBackgroundResource(R.drawable.clickable_background);
		}
	}
}
