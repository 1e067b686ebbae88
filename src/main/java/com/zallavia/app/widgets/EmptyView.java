/*
 * A childless blank View sized by mWidth and mHeight, which come from its layout params or the two
 * setters; -1 means take the size the parent offers.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class EmptyView extends View {
	
	public int mWidth = 0;
	public int mHeight = 0;

	public EmptyView(Context context) {
		super(context);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A value of -1 with AT_MOST 480 gives 480 and with UNSPECIFIED gives 0; any other value
		// is used as is, ignoring the spec.
		int newWidth = mWidth == -1? 0: mWidth;
		int newHeight = mHeight == -1? 0: mHeight;
		
		if (mWidth == -1) {
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
				newWidth = MeasureSpec.getSize(widthMeasureSpec);
			}
		}

		if (mHeight == -1) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
				newHeight = MeasureSpec.getSize(heightMeasureSpec);
			}
		}
		
		this.setMeasuredDimension(newWidth, newHeight);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (params != null) {
			// A value is copied only while the field is still 0, and WRAP_CONTENT is skipped, so
			// MATCH_PARENT becomes -1 and a size already set survives later params.
			if (mWidth == 0 && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				mWidth = params.width;
			}
			if (mHeight == 0 && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				mHeight = params.height;
			}
		}
	}

	public void setMeasuredHeight(int heightPx) {
		// Values are clamped to 0 or more, so the setters cannot select the -1 fill mode; an
		// unchanged value skips requestLayout.
		int newHeight = Math.max(0, heightPx);
		if (mHeight == newHeight) {
			return; // no change
		}
		mHeight = newHeight;
		this.requestLayout();
	}

	public void setMeasuredWidth(int widthPx) {
		int newWidth = Math.max(0, widthPx);
		if (mWidth == newWidth) {
			return; // no change
		}
		mWidth = newWidth;
		this.requestLayout();
	}
}
