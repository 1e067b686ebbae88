/*
 * Sets up a button-like text view that fills in default padding, text size and centered gravity
 * only where the layout attributes left them unset, then makes it focusable and clickable before
 * running the parent initialisation.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

public class StyledButton extends FancyTextView {

	public StyledButton(Context context) {
		super(context);
	}
	
	public StyledButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onInit(Context context, AttributeSet attrs, int defStyle, int conf) {
		boolean defPaddingLeftSet = false;
		boolean defPaddingTopSet = false;
		boolean defPaddingRightSet = false;
		boolean defPaddingBottomSet = false;
		boolean defTextSizeSet = false;
		boolean defGravitySet = false;
		
		// With no attributes, as with the single-argument constructor, every flag stays false, so
		// all defaults apply.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
			defTextSizeSet = a.hasValue(0);
			defGravitySet = a.hasValue(2);
			defPaddingLeftSet = a.hasValue(5);
			defPaddingTopSet = a.hasValue(6);
			defPaddingRightSet = a.hasValue(7);
			defPaddingBottomSet = a.hasValue(8);
			a.recycle();
		}
		
		Resources r = getResources();
		// For example, if the layout sets only left padding, left keeps getPaddingLeft() while the
		// other three sides take resource sizes; left and right share one dimension, top and
		// bottom another.
		setPadding( 
				defPaddingLeftSet ? getPaddingLeft() : r.getDimensionPixelSize(2131165191), 
				defPaddingTopSet ? getPaddingTop() : r.getDimensionPixelSize(2131165200), 
				defPaddingRightSet ? getPaddingRight() : r.getDimensionPixelSize(2131165191), 
				defPaddingBottomSet ? getPaddingBottom() : r.getDimensionPixelSize(2131165200) );
		if (!defTextSizeSet) setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131165791));
		if (!defGravitySet) setGravity(Gravity.CENTER);
		
		setFocusable(true);
		setClickable(true);
		
		// The parent init runs last and always gets defStyle 0 and conf 1, not the values passed
		// in.
		super.onInit(context, attrs, 0, 1);
	}
	
}
