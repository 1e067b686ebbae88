/*
 * A FrameLayout table row that reads three layout flags from styled attributes and exposes them to
 * StyledTable through RowAdapter. Measuring is routed through a SizeConstraint built in onInit,
 * which gets FrameLayout's own measuring through onMeasureOfSuper. Setting a click listener also
 * switches a touch background on or off, and a visibility change asks the parent table or
 * multi-column row to rebuild.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.SizeConstraint;

public class StyledTableFrameLayoutRow extends FrameLayout implements StyledTable.RowAdapter,
		SizeConstraint.SizeConstrainable {
	
	public SizeConstraint mSizeConstraint;
	
	public boolean mIsSeparatedRow;
	public boolean mNeedDivider;
	public boolean mUseDefaultPadding;
	
	public StyledTableFrameLayoutRow(Context context, AttributeSet attr) {
		super(context, attr);
		onInit(context, attr);
	}
	
	public StyledTableFrameLayoutRow(Context context) {
		super(context);
		onInit(context, null);
	}
	
	public void onInit(Context context, AttributeSet attr) {
		
		mSizeConstraint = new SizeConstraint(this, context, attr);
		
		// The defaults are a non-separated row with a divider and default padding; each flag
		// changes only when its attribute is present.
		mIsSeparatedRow = false;
		mNeedDivider = true;
		mUseDefaultPadding = true;
		
		if (attr != null) {
			TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.Fancy, 0, 0);
			if (ta != null) {
				mIsSeparatedRow = ta.getBoolean(34, mIsSeparatedRow);
				mNeedDivider = ta.getBoolean(30, mNeedDivider);
				mUseDefaultPadding = ta.getBoolean(45, mUseDefaultPadding);
				ta.recycle();
			}
		}
	}
	
	@Override
	public boolean isSeparatedRow() {
		return mIsSeparatedRow;
	}
	
	@Override
	public boolean needDivider() {
		return mNeedDivider;
	}

	@Override
	public boolean useDefaultPadding() {
		return mUseDefaultPadding;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring is handed entirely to mSizeConstraint; this method does not call FrameLayout's
		// onMeasure itself.
		mSizeConstraint.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onMeasureOfSuper(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		
		if (listener != null) {
			// A clickable row gets the touch background; passing null removes any background,
			// including one set elsewhere.
			this.setBackgroundResource( 2131230919 );
		} else {
			this.setBackgroundResource( 0 );
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// let the owning table rebuild its rows.
		ViewParent parent = this.getParent();
		// No other kind of parent gets a request, and the request is sent even when visibility did
		// not actually change.
		if (parent instanceof StyledTable) {
			((StyledTable) parent).requestRebuild();
		} else if (parent instanceof StyledTableMultiColumnRow) {
			((StyledTableMultiColumnRow) parent).requestRebuild();
		}
	}
}
