/*
 * A FrameLayout whose measuring and layout can be taken over at runtime by an attached LayoutCode
 * hook. onMeasure always runs the normal FrameLayout pass first, then asks the hook for a size;
 * onLayout skips the default child placement when the hook reports that it handled layout. With no
 * hook attached the view behaves as a plain FrameLayout.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class CodeLayout extends FrameLayout {
	/**
	 * Width and height start at -1; onMeasure ignores the result unless both are above 0.
	 */
	public static class Dimension {
		public int width = -1;
		public int height = -1;

		public void set(int w, int h) {
			width = w;
			height = h;
		}
	}

	public static abstract class LayoutCode {
		public int getSize(int measureSpec) {
			return MeasureSpec.getSize(measureSpec);
		}

		public void measure(View view, int widthSpecSize, int widthSpecMode, int heightSpecSize, int heightSpecMode) {
			view.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode),
					MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode));
		}

		public void measureExactly(View view, int widthSpecSize, int heightSpecSize) {
			measure(view, widthSpecSize, MeasureSpec.EXACTLY, heightSpecSize, MeasureSpec.EXACTLY);
		}

		/**
		 * Returning false from either hook means not handled, so the default FrameLayout pass is
		 * used.
		 */
		public boolean onLayout(boolean changed, int left, int top, int right, int bottom) {
			return false;
		}

		public boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec, Dimension outMeasuredDimension) {
			return false;
		}
	}

	public LayoutCode mLayoutCode;

	public CodeLayout(Context context) {
		super(context);
	}

	public CodeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mLayoutCode != null) {
			if (!mLayoutCode.onLayout(changed, left, top, right, bottom)) {
				super.onLayout(changed, left, top, right, bottom);
			}
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mLayoutCode != null) {
			Dimension measuredDimension = new Dimension();
			boolean handled = mLayoutCode.onMeasure(widthMeasureSpec, heightMeasureSpec, measuredDimension);
			// If the hook gives 300x200 but returns false, the children are measured again with
			// EXACTLY 300 and 200; if it returns true, the size is set without measuring the
			// children again.
			if (measuredDimension.width > 0 && measuredDimension.height > 0) {
				if (handled) {
					setMeasuredDimension(measuredDimension.width, measuredDimension.height);
				} else {
					super.onMeasure(
							MeasureSpec.makeMeasureSpec(measuredDimension.width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(measuredDimension.height, MeasureSpec.EXACTLY)
					);
				}
			} else if (!handled) {
				// With no usable size and nothing handled, the default pass runs a second time
				// with the original specs.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	public void setLayoutCode(LayoutCode layoutCode) {
		mLayoutCode = layoutCode;
		ViewParent parent = getParent();
		if (parent != null) {
			// A new hook can change this view's size, so this view and its parent must lay out again.
			requestLayout();
		}
	}
}
