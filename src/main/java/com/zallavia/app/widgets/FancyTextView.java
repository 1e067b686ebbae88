/*
 * A TextView that applies a custom font taken from layout attributes or given by name, styles
 * itself through StyledProperty, and reports each layout pass to an optional listener. Font
 * loading is skipped in the layout editor's edit mode.
 */
package com.zallavia.app.widgets;

import app.ui.util.FontUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zallavia.app.widgets.styled.StyledProperty;

public class FancyTextView extends TextView implements StyledProperty.StyleAppliable {

	public OnLayoutListener mOnLayoutListener = null;
	
	public FancyTextView(Context context) {
		super(context);
		onInit(context, null, -1, -1);
	}

	public FancyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context, attrs, -1, -1);
	}

	public void onInit(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		// The font comes from XML attributes, so a view built in code with null attrs keeps its
		// default typeface until setFontName is called.
		if (attrs != null && !isInEditMode()){
			Typeface font = FontUtils.loadFontFromAttributes(context, attrs);
			if (font != null) setTypeface(font);
		}
		StyledProperty.applyStyle(this, context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	    // Called after super.onLayout so the listener sees the new bounds.
	    if (mOnLayoutListener != null) mOnLayoutListener.onLayout(this);
	}

	public void setFancyTextSize(int resId){
		// The dimension is resolved to pixels and passed with the pixel unit so it is not scaled a
		// second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(resId));
	}

	public void setFontName(String name){
		if (isInEditMode()) return;
		Typeface face = FontUtils.loadFont(getContext(), name);
		if (face != null) setTypeface(face);
	}

	public void setMediumFont(){
		setFontName("Roboto-Medium");
	}

	public void setOnLayoutListener(OnLayoutListener listener){
		mOnLayoutListener = listener;
	}
	
	public void setRegularFont(){
		// Passes a null name; the typeface that results is up to FontUtils.loadFont, and a null
		// result leaves the current one.
		setFontName(null);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setStyle(StyledProperty property) {
		Drawable drawable = property.getDrawable();
		if (drawable != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(drawable);
	        } else {
				setBackgroundDrawable(drawable);
	        }
		}
		ColorStateList color = property.getTextColor();
		if (color != null){
			setTextColor(color);
		}
	}

	public interface OnLayoutListener {
	    void onLayout(FancyTextView view);
	}
}
