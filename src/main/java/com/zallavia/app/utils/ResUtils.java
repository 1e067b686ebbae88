/*
 * Builds state-aware rounded-rectangle backgrounds from a bundle of corner, border and color
 * values. getRoundedCornerProperty reads the values from the Shape styleable of a layout, or
 * callers pass them as arguments. RoundedCornerProperty holds them, and getRoundedCornerDrawable
 * turns them into a StateListDrawable of GradientDrawables, one for each state that has something
 * to draw. setRoundedCornerBackground applies the result to a view through the call that matches
 * the platform level. A value of 0 means unset throughout, so fully transparent black is treated
 * the same as no color.
 */
package com.zallavia.app.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zallavia.app.R;

public class ResUtils {

	/**
	 * Mutable holder whose fields all default to 0, which the drawable builder reads as not set;
	 * colors are ARGB ints, and sizes read from attributes are in pixels.
	 */
	public static class RoundedCornerProperty {
		public int cornerRadius = 0;
		public int borderWidth = 0;
		public int bgColor = 0;
		public int bgColorPressed = 0;
		public int bgColorDisabled = 0;
		public int bgColorUnfocused = 0;
		public int borderColor = 0;
		public int borderColorPressed = 0;
		public int borderColorDisabled = 0;
		public int borderColorUnfocused = 0;
		
		public RoundedCornerProperty() {
		}
		
		public RoundedCornerProperty(int cornerRadius, int borderWidth, int bgColor, 
				int bgColorPressed, int bgColorDisabled, int bgColorUnfocused,
				int borderColor, int borderColorPressed, int borderColorDisabled, int borderColorUnfocused) {
			this.cornerRadius = cornerRadius;
			this.borderWidth = borderWidth;
			this.bgColor = bgColor;
			this.bgColorPressed = bgColorPressed;
			this.bgColorDisabled = bgColorDisabled;
			this.bgColorUnfocused = bgColorUnfocused;
			this.borderColor = borderColor;
			this.borderColorPressed = borderColorPressed;
			this.borderColorDisabled = borderColorDisabled;
			this.borderColorUnfocused = borderColorUnfocused;
		}
		
		/**
		 * Leaves the disabled and unfocused colors at 0, so those states get no drawable of their
		 * own.
		 */
		public RoundedCornerProperty(int cornerRadius, int borderWidth, int bgColor, int bgColorPressed, int borderColor, int borderColorPressed) {
			this(cornerRadius, borderWidth, bgColor, bgColorPressed, 0, 0, borderColor, borderColorPressed, 0, 0);
		}
		
		/**
		 * Border width stays 0, so no state is stroked.
		 */
		public RoundedCornerProperty(int cornerRadius,  int bgColor, int bgColorPressed) {
			this(cornerRadius, 0, bgColor, bgColorPressed, 0, 0, 0, 0, 0, 0);
		}
		
		public RoundedCornerProperty(int cornerRadius,  int bgColor, int bgColorPressed, int bgColorDisabled) {
			this(cornerRadius, 0, bgColor, bgColorPressed, bgColorDisabled, 0, 0, 0, 0, 0);
		}
		
		/**
		 * Every field is a primitive, so the copy is fully independent of the original.
		 */
		public RoundedCornerProperty getClone() {
			return new RoundedCornerProperty(cornerRadius, borderWidth, bgColor, bgColorPressed, bgColorDisabled, bgColorUnfocused,
					borderColor, borderColorPressed, borderColorDisabled, borderColorUnfocused);
		}
	}
	
	public static RoundedCornerProperty getRoundedCornerProperty(Context context, AttributeSet attrs) {
    	
    	// Attributes missing from the layout read as 0, the unset value for that slot.
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Shape);
    	
    	if (a == null) {
    		return null;
    	}
    	
    	RoundedCornerProperty p = new RoundedCornerProperty();
    	p.cornerRadius = a.getDimensionPixelSize(R.styleable.Shape_cornerRadius, 0);
		p.borderWidth = a.getDimensionPixelSize(R.styleable.Shape_borderWidth, 0);
		p.bgColor = a.getColor(R.styleable.Shape_bgColor, 0);
		p.bgColorPressed = a.getColor(R.styleable.Shape_bgColorPressed, 0);
		p.bgColorDisabled = a.getColor(R.styleable.Shape_bgColorDisabled, 0);
		p.bgColorUnfocused = a.getColor(R.styleable.Shape_bgColorUnfocused, 0);
		p.borderColor = a.getColor(R.styleable.Shape_borderColor, 0);
		p.borderColorPressed = a.getColor(R.styleable.Shape_borderColorPressed, 0);
		p.borderColorDisabled = a.getColor(R.styleable.Shape_borderColorDisabled, 0);
		p.borderColorUnfocused = a.getColor(R.styleable.Shape_borderColorUnfocused, 0);
		a.recycle();
    	
    	return p;
	}
	
	public static Drawable getRoundedCornerDrawable(Context context, AttributeSet attrs) {
		RoundedCornerProperty p = getRoundedCornerProperty(context, attrs);
    	return p == null ? null : getRoundedCornerDrawable(p);
	}
	
	public static Drawable getRoundedCornerDrawable(int cornerRadius, int borderWidth, int fillColor, int pressedColor, int disabledColor, int unfocusedColor, int borderColor, int highLightBorderColor, int disabledBorderColor, int unfocusedBorderColor) {
		return getRoundedCornerDrawable(new RoundedCornerProperty
				(cornerRadius, borderWidth, fillColor, pressedColor, disabledColor, unfocusedColor, borderColor, highLightBorderColor, disabledBorderColor, unfocusedBorderColor));
	}
	
	public static Drawable getRoundedCornerDrawable(RoundedCornerProperty p) {
		StateListDrawable bgDrawable = null;
		
		// When all ten values are 0, nothing is built and null is returned;
		// setRoundedCornerBackground then leaves the view's background unchanged.
		if (p.borderWidth != 0 
				|| p.cornerRadius != 0 
				|| p.bgColor != 0 
				|| p.bgColorPressed != 0 
				|| p.bgColorDisabled != 0
				|| p.bgColorUnfocused != 0
				|| p.borderColor != 0
				|| p.borderColorPressed != 0
				|| p.borderColorDisabled != 0
				|| p.borderColorUnfocused != 0) {
			
			// A StateListDrawable uses the first entry whose state set matches, so the insertion
			// order below decides precedence. Pressed or focused comes first, then disabled, then
			// unfocused, then enabled. A view that is both disabled and focused therefore shows
			// the pressed drawable.
			bgDrawable = new StateListDrawable();
			
			// A state gets an entry if it has a fill color, or a border color with a positive
			// width; for example, borderColorPressed with borderWidth 0 adds nothing.
			if (p.bgColorPressed != 0 || (p.borderColorPressed != 0 && p.borderWidth > 0)) {
				GradientDrawable drawable = new GradientDrawable();
				// With only a border color set, the fill stays 0, which draws a transparent
				// interior inside the stroke.
				drawable.setColor(p.bgColorPressed);
		    	drawable.setCornerRadius(p.cornerRadius);
				if (p.borderColorPressed != 0 && p.borderWidth > 0) {
					drawable.setStroke(p.borderWidth, p.borderColorPressed);	
				}
		    	bgDrawable.addState(new int[] { android.R.attr.state_pressed }, drawable); // pressed
		    	// One drawable object serves both the pressed and the focused entries.
		    	bgDrawable.addState(new int[] { android.R.attr.state_focused }, drawable); // focused
			}
			if (p.bgColorDisabled != 0 || (p.borderColorDisabled != 0 && p.borderWidth > 0)) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(p.bgColorDisabled);
		    	drawable.setCornerRadius(p.cornerRadius);
				if (p.borderColorDisabled != 0 && p.borderWidth > 0) {
					drawable.setStroke(p.borderWidth, p.borderColorDisabled);
				}
		    	// A negated attribute id matches when that state is absent, so this entry applies
		    	// to disabled views.
		    	bgDrawable.addState(new int[] { -android.R.attr.state_enabled }, drawable); // disabled
			}
			
			if (p.bgColorUnfocused != 0 || (p.borderColorUnfocused != 0 && p.borderWidth > 0)) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(p.bgColorUnfocused);
		    	drawable.setCornerRadius(p.cornerRadius);
				if (p.borderColorUnfocused != 0 && p.borderWidth > 0) {
					drawable.setStroke(p.borderWidth, p.borderColorUnfocused);
				}
		    	// Matches any view that is not focused.
		    	bgDrawable.addState(new int[] { -android.R.attr.state_focused }, drawable); // unfocused
			}
			
			if (p.bgColor != 0 || (p.borderColor != 0 && p.borderWidth > 0)) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(p.bgColor);
		    	drawable.setCornerRadius(p.cornerRadius);
				if (p.borderColor != 0 && p.borderWidth > 0) {
					drawable.setStroke(p.borderWidth, p.borderColor);
				}
		    	// The enabled entry is added last, so the earlier entries take precedence over it.
		    	bgDrawable.addState(new int[] { android.R.attr.state_enabled }, drawable); // enabled
			}
		}
		
		return bgDrawable;
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(16)
	public static void setRoundedCornerBackground(View view, RoundedCornerProperty p) {
		
		Drawable bgDrawable = getRoundedCornerDrawable(p);
		
		if (bgDrawable != null) {
			// setBackground exists only from API 16; older levels fall back to the deprecated
			// setBackgroundDrawable, which is why the annotations are present.
			if (Build.VERSION.SDK_INT >= 16) {
				view.setBackground(bgDrawable);
			} else {
				view.setBackgroundDrawable(bgDrawable);
			}
			view.invalidate();
		}
	}
	
	/**
	 * Reads the layout attributes and applies them in one step.
	 */
	public static void setRoundedCornerBackground(View view, Context context, AttributeSet attrs) {
		RoundedCornerProperty p = getRoundedCornerProperty(context, attrs);
		setRoundedCornerBackground(view, p);
	}
}
