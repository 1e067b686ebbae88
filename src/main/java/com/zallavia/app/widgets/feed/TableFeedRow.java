/*
 * Draws one row of a table-style feed around a single child view, adding a background drawable
 * chosen by row position, outer margins and an optional bottom divider. setRowPosition sets the
 * shared state: the drawable, its padding, the margins and whether the divider shows. onMeasure,
 * onLayout, onSizeChanged and dispatchDraw then read that state. For every type except
 * TABLE_TYPE_FULLWIDTH, content wider than BORDERED_MAX_WIDTH is narrowed and centred, and each of
 * those methods repeats that inset sum so they agree.
 */
package com.zallavia.app.widgets.feed;

import app.ui.util.DeviceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zallavia.app.R;

public class TableFeedRow extends FeedRow {
	public static final int TABLE_TYPE_FULLWIDTH = 0;
	public static final int TABLE_TYPE_BORDERED = 1;
	public static final int TABLE_TYPE_FULLWIDTH_CARD = 2;
	public static final int TABLE_TYPE_BORDERED_CARD = 3;
	
	/**
	 * Indexed as [table type][row position]. The four columns follow the bordered set's top,
	 * middle, bottom and single drawables. An entry of 0 means no drawable, so fullwidth and
	 * bordered-card rows get none.
	 */
	public static final int ROW_BORDER_RES[][] = new int[][] {
		{0, 0, 0, 0},
		{R.drawable.bordered_card_top, R.drawable.bordered_card_middle, R.drawable.bordered_card_bottom, R.drawable.bordered_card_single},
		{R.drawable.fullwidth_card_bg, R.drawable.fullwidth_card_bg, R.drawable.fullwidth_card_bg, R.drawable.fullwidth_card_bg},
		{0, 0, 0, 0}
	};
	
	/**
	 * Extra width beyond this cap is split evenly as side insets. For example, a 1000 px width
	 * with a 900 px cap leaves 50 px on each side.
	 */
	public static final int BORDERED_MAX_WIDTH = DeviceUtils.dpToPx(586.0f);
	
	public int mTableType;
	public Drawable mBorderDrawable;
	public Rect mBorderPadding = new Rect();
	public MarginLayoutParams margins = new MarginLayoutParams(0, 0);
	public Paint mDividerPaint;
	public Paint mDividerBgPaint;
	public int mDividerHeight;
	public int mDividerLeftMargin;
	public boolean mDividerVisible;

	/**
	 * Only the two plain table types create divider paints and read a divider height. Card types
	 * keep a height of 0, so dispatchDraw skips the divider while it stays 0.
	 */
	public TableFeedRow(Context context, int type, boolean calledFromHeader) {
		super(context, 3, calledFromHeader);
		mTableType = type;
		if (type == TABLE_TYPE_FULLWIDTH || type == TABLE_TYPE_BORDERED) {
			mDividerPaint = new Paint();
			mDividerPaint.setColor(0xffe7e9ea); // XXX: hardcoded color
			mDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mDividerBgPaint = new Paint();
			mDividerBgPaint.setColor(0xffffffff); // XXX: hardcoded color
			mDividerBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mDividerVisible = false;
			mDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.border_width);
			mDividerLeftMargin = 0;
			setWillNotDraw(false);
		} else {
			mDividerVisible = false;
			mDividerHeight = 0;
		}
	}
	
	public void setDividerColor(int color) {
		if (mDividerPaint != null)
			mDividerPaint.setColor(color);
	}
	
	public void setDividerHeight(int h) {
		mDividerHeight = h;
	}
	
	public void setDividerLeftMargin(int m) {
		mDividerLeftMargin = m;
	}
	
	/**
	 * The row holds one child that sizes itself, so weights and image height are ignored.
	 */
	@Override
	public void setWeights(float[] weights) {}
	
	@Override
	public void setRowImageHeight(int h) {}

	/**
	 * The position must be 0 to 3, since it indexes a column of ROW_BORDER_RES; a larger value
	 * throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void setRowPosition(int position, int count) {
		
		Resources res = getResources();
		// row background drawable
		if (mBorderDrawable == null || mRowPosition != position) {
			mRowPosition = position;
			Context context = getContext();
			if (context == null)
				return;
			// The drawable is looked up again only when no drawable is held or the position has
			// changed. An id of 0 leaves it null.
			int drawableResId = ROW_BORDER_RES[mTableType][mRowPosition];
			mBorderDrawable = drawableResId <= 0 ? null : context.getResources().getDrawable(drawableResId);
			requestLayout();
		}
		
		// bordered list margin
		if (mTableType == TABLE_TYPE_BORDERED) {
			int extraMargin = res.getDimensionPixelSize(R.dimen.bordered_list_margin);
			int hl = res.getDimensionPixelSize(R.dimen.half_margin);
			// Extra space goes above rows 0 (top) and 3 (single) and below rows 2 (bottom) and 3,
			// so it surrounds only the whole run of rows.
			margins.setMargins(hl, 
					(mRowPosition == 0 || mRowPosition == 3) ? extraMargin : 0, 
					hl, 
					(mRowPosition == 2 || mRowPosition == 3) ? extraMargin : 0);
		} else if (mTableType == TABLE_TYPE_FULLWIDTH_CARD) {
			int m = res.getDimensionPixelSize(R.dimen.bordered_list_margin);
			margins.setMargins(0, m, 0, 0);
		} else if (mTableType == TABLE_TYPE_BORDERED_CARD) {
			int tm = res.getDimensionPixelSize(R.dimen.quarter_margin);
			int lrm = res.getDimensionPixelSize(R.dimen.half_margin);
			margins.setMargins(lrm, tm, lrm, 0);
		} else {
			margins.setMargins(0, 0, 0, 0);
		}
		
		// row padding
		if (mBorderDrawable != null) {
			// The drawable's own padding becomes the content inset for measuring, layout and
			// drawing. The bounds use the current size, which is 0 before the first layout;
			// onSizeChanged sets them again later.
			mBorderDrawable.getPadding(mBorderPadding);
			int W = getWidth() - margins.leftMargin - margins.rightMargin;
			int cW = 0;
			if (mTableType != TABLE_TYPE_FULLWIDTH && W > BORDERED_MAX_WIDTH) {
				cW = (W - BORDERED_MAX_WIDTH) / 2;
			}
			mBorderDrawable.setBounds(margins.leftMargin + cW, 
					margins.topMargin, 
					getWidth() - margins.rightMargin - cW, 
					getHeight() - margins.bottomMargin);
		} else {
			mBorderPadding.set(0, 0, 0, 0);
		}
		
		// divider visibility
		mDividerVisible = (mRowPosition == 0 || mRowPosition == 1);
		
		// The divider shows only for positions 0 and 1, the rows with another row below. It and
		// the new margins and padding change the measured height, so a layout pass is needed as
		// well as a redraw.
		requestLayout();
		invalidate();
	}
	
	/**
	 * Only the first child is placed. It sits inside the margins, the drawable padding and the
	 * centring inset, and its bottom stops above the divider strip.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		View v = getChildAt(0);
		if (v != null) {
			int W = right - left - margins.leftMargin - margins.rightMargin;
			int cW = 0;
			if (mTableType != TABLE_TYPE_FULLWIDTH && W > BORDERED_MAX_WIDTH) {
				cW = (W - BORDERED_MAX_WIDTH) / 2;
			}
			v.layout(mBorderPadding.left + margins.leftMargin + cW, 
					mBorderPadding.top + margins.topMargin, 
					right - left - mBorderPadding.right - margins.rightMargin - cW, 
					bottom - top - mBorderPadding.bottom - margins.bottomMargin - (mDividerVisible ? mDividerHeight : 0));
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View v = getChildAt(0);
		if (v != null) {
			int W = MeasureSpec.getSize(widthMeasureSpec);
			W -= margins.leftMargin + margins.rightMargin;
			int cW = 0;
			if (mTableType != TABLE_TYPE_FULLWIDTH && W > BORDERED_MAX_WIDTH) {
				// Here cW is the whole excess, not half, because it comes off the total width
				// once. With W 1000 and a 900 cap, the child is measured at 900 minus padding, and
				// onLayout then puts 50 on each side.
				cW = W - BORDERED_MAX_WIDTH;
			}
			v.measure(MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec) 
					- mBorderPadding.left - mBorderPadding.right 
					- margins.leftMargin - margins.rightMargin
					- cW, 
					MeasureSpec.AT_MOST), 
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					
			int H = mDividerVisible ? mDividerHeight : 0;
			H += v.getMeasuredHeight() + mBorderPadding.top + mBorderPadding.bottom;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), H + margins.topMargin + margins.bottomMargin);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * Children are drawn first, then the divider, then the border drawable, so the drawable lies
	 * over the content.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDividerVisible && mDividerHeight > 0) {
			int width = getWidth();
			width -= margins.leftMargin + margins.rightMargin;
			int cW = 0;
			if (mTableType != TABLE_TYPE_FULLWIDTH && width > BORDERED_MAX_WIDTH) {
				cW = (width - BORDERED_MAX_WIDTH) / 2;
			}
			
			int top = getHeight() - mBorderPadding.bottom - margins.bottomMargin - mDividerHeight;
			// The first mDividerLeftMargin pixels of the divider are painted in the background
			// paint and the rest in the divider colour, so the line looks indented from the left.
			canvas.drawRect(mBorderPadding.left + margins.leftMargin + cW, top, 
					mBorderPadding.left + margins.leftMargin + cW + mDividerLeftMargin, top + mDividerHeight, mDividerBgPaint);
			canvas.drawRect(mBorderPadding.left + margins.leftMargin + cW + mDividerLeftMargin, top, 
					getWidth() - mBorderPadding.right - margins.rightMargin - cW, top + mDividerHeight, mDividerPaint);
		}
		if (mBorderDrawable != null) {
			mBorderDrawable.draw(canvas);
		}
	}
	
	/**
	 * Repeats the bounds sum from setRowPosition with the new size, since bounds set there may
	 * rest on an old or zero size.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBorderDrawable != null) {
			int width = w - margins.leftMargin - margins.rightMargin;
			int cW = 0;
			if (mTableType != TABLE_TYPE_FULLWIDTH && width > BORDERED_MAX_WIDTH) {
				cW = (width - BORDERED_MAX_WIDTH) / 2;
			}
			mBorderDrawable.setBounds(margins.leftMargin + cW, 
					margins.topMargin, 
					w - margins.rightMargin - cW, 
					h - margins.bottomMargin);
		}
	}

}
