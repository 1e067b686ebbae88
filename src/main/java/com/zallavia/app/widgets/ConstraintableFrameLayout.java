/*
 * Rewrites the width and height offered by the parent before this FrameLayout measures its
 * children. An optional ratio first derives one side from the other, then pixel maximums and
 * minimums clamp both sides. A side whose size changed gets a new MeasureSpec that keeps its
 * original mode. Limits come from the SizeConstraint attributes in XML or from the setters, and a
 * value of zero or less leaves that limit off. The setters only store values and do not request a
 * new layout.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zallavia.app.R;

import org.holoeverywhere.widget.FrameLayout;

public class ConstraintableFrameLayout extends FrameLayout {
	private int					mMaxWidth;
	private int					mMaxHeight;
	private int					mMinWidth;
	private int					mMinHeight;
	private float				mWidthRatio;
	private float				mHeightRatio;
	
	public ConstraintableFrameLayout(Context context) {
		super(context);
		// Zero marks each limit as unset; the min fields keep Java's default of zero.
		mMaxHeight = mMaxWidth = 0;
		mWidthRatio = mHeightRatio = 0;
	}
	
	public ConstraintableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        // An attribute left out of the XML falls back to 0 below, so onMeasure skips that limit.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SizeConstraint);

        // attribute order: maxWidth, maxHeight, minWidth, minHeight, widthRatio, heightRatio
        mMaxWidth = a.getDimensionPixelSize(0, 0);
        mMaxHeight = a.getDimensionPixelSize(1, 0);
        mMinWidth = a.getDimensionPixelSize(2, 0);
        mMinHeight = a.getDimensionPixelSize(3, 0);
        mWidthRatio = a.getFloat(4, 0f);
        mHeightRatio = a.getFloat(5, 0f);
        
        // The values are already copied into fields, so the TypedArray can be returned to the pool
        // here.
        a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getSize ignores the mode, so under UNSPECIFIED the size can be 0, and a ratio then
		// derives 0.
		int origWidth = MeasureSpec.getSize(widthMeasureSpec);
		int origHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		int height = origHeight;
		int width = origWidth;
		
		// The ratio is a percentage and width wins if both ratios are set: height 400 with ratio
		// 50 gives width (int)200.0 = 200.
		if (mWidthRatio > 0) {
			width = (int)((float)height * mWidthRatio / 100f);
		} else if (mHeightRatio > 0) {
			height = (int)((float)width * mHeightRatio / 100f);
		}
		
		// Max is applied before min, so min wins when they conflict: max 100, min 150 and width
		// 120 give 100, then 150.
		if (mMaxWidth > 0 && mMaxWidth < width) {
			width = mMaxWidth;
		}
		
		if (mMaxHeight > 0 && mMaxHeight < height) {
			height = mMaxHeight;
		}
		
		if (mMinWidth > 0 && mMinWidth > width) {
			width = mMinWidth;
		}

		if (mMinHeight > 0 && mMinHeight > height) {
			height = mMinHeight;
		}
		
		// Keeping the parent's mode means an EXACTLY spec stays exact at the new size.
		if (width != origWidth) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
		}
		
		if (height != origHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
	}
	
	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	public void setMinWidth(int minWidth) {
		mMinWidth = minWidth;
	}
	
	public void setMinHeight(int minHeight) {
		mMinHeight = minHeight;
	}
	
	public void setWidthRatio(float ratio) {
		mWidthRatio = ratio;
	}
	
	public void setHeightRatio(float ratio) {
		mHeightRatio = ratio;
	}
}
