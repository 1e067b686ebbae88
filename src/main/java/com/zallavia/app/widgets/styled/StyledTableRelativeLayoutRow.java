/*
 * A RelativeLayout row used as a StyledTable row adapter. Both constructors call the overridable
 * onInit, which creates a SizeConstraint and reads the separated-row, divider and default-padding
 * flags from XML. onMeasure is handed to that SizeConstraint, and onMeasureOfSuper exposes
 * RelativeLayout's own measuring. Changing visibility asks a table or multi-column parent to
 * rebuild. Setting a click listener switches the background on or off.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.SizeConstraint;

public class StyledTableRelativeLayoutRow extends RelativeLayout implements StyledTable.RowAdapter, SizeConstraint.SizeConstrainable {
	
	public boolean mIsSeparatedRow;
	public boolean mUseDefaultPadding;
	public boolean mNeedDivider;
	public SizeConstraint mSizeConstraint;

	public StyledTableRelativeLayoutRow(Context context) {
		super(context);
		// Subclass onInit overrides run here, before those subclasses' field initializers.
		onInit(context, null);
	}
	
	public StyledTableRelativeLayoutRow(Context context, AttributeSet attrs) {
		super(context,attrs);
		onInit(context, attrs);
	}

	@Override
	public boolean isSeparatedRow() {
		return mIsSeparatedRow;
	}

	@Override
	public boolean needDivider() {
		return mNeedDivider;
	}

	public void onInit(Context context, AttributeSet attrs) {
		mSizeConstraint = new SizeConstraint(this, context, attrs);
		// Defaults: not separated, divider shown, default padding used. XML can override each.
		mIsSeparatedRow = false;
		mNeedDivider = true;
		mUseDefaultPadding = true;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0);
			if (a != null) {
				mIsSeparatedRow = a.getBoolean(34, mIsSeparatedRow);
				mNeedDivider = a.getBoolean(30, mNeedDivider);
				mUseDefaultPadding = a.getBoolean(45,mUseDefaultPadding);
				a.recycle();
			}
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// RelativeLayout's measuring is reached only through onMeasureOfSuper.
		mSizeConstraint.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onMeasureOfSuper(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// Hiding or showing this row changes divider and padding placement, so a StyledTable or
		// StyledTableMultiColumnRow parent must rebuild.
		ViewParent parent = this.getParent();
		if (parent instanceof StyledTable) {
			((StyledTable)parent).requestRebuild();
		} else if (parent instanceof StyledTableMultiColumnRow) {
			((StyledTableMultiColumnRow)parent).requestRebuild();
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		if (l != null) {
			// With a listener the background is set; a null listener clears it to no background.
			setBackgroundResource(2131230919);
		} else {
			setBackgroundResource(0);
		}
	}
	
	@Override
	public boolean useDefaultPadding() {
		return mUseDefaultPadding;
	}
}
