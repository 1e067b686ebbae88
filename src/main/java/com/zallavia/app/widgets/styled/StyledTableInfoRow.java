/*
 * A key/value table row that lays out a title, a value and an optional accessory image side by
 * side. onInit runs from the base-class constructors. It reads optional XML attributes, creates
 * the title view, the value view and the accessory view in that order, then applies the row style.
 * setRowStyle decides whether the row is clickable, the value's font and color, and whether the
 * accessory shows. setIcon places a drawable before the value text and switches the value view
 * between a weighted width and a wrap-content width. mCustomTextColor is set in onInit and read by
 * every later setRowStyle call.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

public class StyledTableInfoRow extends StyledTableLinearLayoutRow {
	
	/**
	 * Any style value other than TABLE_ROW_STYLE_INFO makes the row clickable. Only
	 * TABLE_ROW_STYLE_DISCLOSURE_BUTTON also shows the accessory image.
	 */
	public static final int TABLE_ROW_STYLE_INFO              = 0;
	public static final int TABLE_ROW_STYLE_BUTTON            = 1;
	public static final int TABLE_ROW_STYLE_DISCLOSURE_BUTTON = 2;

	public FancyTextView 	mTitleView;
	public FancyTextView   mTextView;
	public ImageView       mAccessoryView;
	public int             mRowStyle;
	/**
	 * Color taken from XML that replaces the value view's default color in both the interactive
	 * and the info style. Null means setRowStyle falls back to its own colors.
	 */
	public ColorStateList  mCustomTextColor;

	public StyledTableInfoRow(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public StyledTableInfoRow(Context context) {
		super(context);
	}

	public int getRowStyle() {
		return mRowStyle;
	}

	public CharSequence getText() {
		return mTextView.getText();
	}

	public CharSequence getTitle() {
		return mTitleView.getText();
	}
	
	/**
	 * Runs inside the base-class constructor, before any field initializer of this class. All
	 * state is therefore assigned here; a field initializer would overwrite it afterwards.
	 */
	@Override
	public void onInit(Context context, AttributeSet attrs) {
		super.onInit(context, attrs);
		
		// These defaults apply when there is no attribute set, as with the code-only constructor:
		// info style, and no title, text, icon or font name.
		int rowStyle = 0;
		String title = null;
		String text = null;
		Drawable icon = null;
		String fontName = null;
		mCustomTextColor = null;
		
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0);
			if (a != null) {
				
				// Indices are positions in the Fancy styleable array. An attribute missing from
				// XML gives the stated default, or null for strings, drawables and color lists.
				rowStyle = a.getInt(41, 0);
				title = a.getString(44);
				text = a.getString(11);
				icon = a.getDrawable(29);
				mCustomTextColor = a.getColorStateList(1);
				fontName = a.getString(28);
				
				// Recycled only after every read, because a recycled TypedArray must not be
				// accessed again.
				a.recycle();
			}
		}
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		// setLayoutDirection exists only from API 17. Older releases keep the default direction.
		if (Build.VERSION.SDK_INT >= 17) {
			setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}
		
		Resources res = context.getResources();
		setPadding(0, res.getDimensionPixelSize(2131165237), 0, res.getDimensionPixelSize(2131165233));
		setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		
		FancyTextView keyView = new FancyTextView(getContext());
		// The font attribute applies only to the title, falling back to "regular". The value
		// view's font is set later by setRowStyle.
		keyView.setFontName((fontName != null) ? fontName : "regular");
		keyView.setTextColor(res.getColorStateList(2131099696));
		keyView.setFancyTextSize(2131165789);
		keyView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		// Width 0 with weights 1.0 here and 1.4 for the value splits the free width between the
		// two views. For example, 240px free gives the title 100px and the value 140px.
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		keyParams.gravity = Gravity.CENTER;
		if (Build.VERSION.SDK_INT >= 17) {
			keyParams.setMarginEnd(res.getDimensionPixelOffset(2131165322));
		} else {
			keyParams.rightMargin = res.getDimensionPixelOffset(2131165322);
		}
		addView(keyView,keyParams);
		keyView.setText(title);
		mTitleView = keyView;
		
		FancyTextView valueView = new FancyTextView(getContext());
		// Single line with an end ellipsis, so a long value is truncated instead of making the row
		// taller.
		valueView.setSingleLine(true);
		valueView.setFancyTextSize(2131165789);
		valueView.setEllipsize(TextUtils.TruncateAt.END);
		valueView.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f);
		valueParams.gravity = Gravity.CENTER;
		addView(valueView,valueParams);
		valueView.setText(text);
		mTextView = valueView;
		
		// Must come after mTextView is assigned, because setIcon edits its layout params. A null
		// icon keeps the 0-width, 1.4-weight layout.
		setIcon(icon);
		
		ImageView accessoryView = new ImageView(getContext());
		LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		accessoryParams.gravity = Gravity.CENTER;
		if (Build.VERSION.SDK_INT >= 17) {
			accessoryParams.setMarginStart(res.getDimensionPixelOffset(2131165191));
		} else {
			accessoryParams.leftMargin = res.getDimensionPixelOffset(2131165191);
		}
		addView(accessoryView,accessoryParams);
		
		mAccessoryView = accessoryView;
		// Called last because it needs both mAccessoryView and mCustomTextColor in place.
		setRowStyle(rowStyle);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Passed on to both text views so their color state lists can show the disabled state. The
		// accessory image is not changed.
		super.setEnabled(enabled);
		mTitleView.setEnabled(enabled);
		mTextView.setEnabled(enabled);
	}

	public void setIcon(int drawableId) {
		// A resource id of 0 is treated as having no icon.
		if (drawableId == 0) {
			setIcon(null);
		} else {
			setIcon(getResources().getDrawable(drawableId));
		}
	}

	public void setIcon(Drawable icon) {
		// With an icon, the value view wraps its content at weight 0, so the title at weight 1
		// takes all the remaining width. Without an icon, the view returns to the 0-width,
		// 1.4-weight split.
		LinearLayout.LayoutParams params =
				(LinearLayout.LayoutParams) mTextView.getLayoutParams();
		if (icon == null) {
			params.width = 0;
			params.weight = 1.4f;
		} else {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.weight = 0.0f;
		}
		// Setting the params again is what triggers a new layout after they are changed in place.
		mTextView.setLayoutParams(params);
		
		mTextView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(2131165353));
		mTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
	
	public void setRowStyle(int rowStyle) {
		
		Resources res = getResources();
		// True for every value except 0, including values outside the three constants.
		boolean interact = (rowStyle != TABLE_ROW_STYLE_INFO) ? true : false;
		
		if (interact) {
			setClickable(true);
			setFocusable(true);
			setBackgroundResource(2131230919);
			mTextView.setFontName("medium");
			mTextView.setTextColor(mCustomTextColor != null ? mCustomTextColor:res.getColorStateList(2131099696));
		} else {
			setClickable(false);
			setFocusable(false);
			mTextView.setFontName("regular");
			
			if (mCustomTextColor != null) {
				mTextView.setTextColor(mCustomTextColor);
			} else {
				// Fallback color for info rows that have no custom color.
				mTextView.setTextColor(0xa04c5159);
			}
		}
		
		if (rowStyle == TABLE_ROW_STYLE_DISCLOSURE_BUTTON) {
			mAccessoryView.setImageResource(2131231096);
			mAccessoryView.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the accessory from the layout, so its margin and width are given back
			// to the other views.
			mAccessoryView.setVisibility(View.GONE);
		}
		// Stored last, so getRowStyle returns the value from the most recent call.
		mRowStyle = rowStyle;
	}
	
	/**
	 * The int overloads take string resource ids.
	 */
	public void setText(int textId) {
		mTextView.setText(textId);
	}
	
	public void setTitle(int textId) {
		mTitleView.setText(textId);
	}
	
	public void setText(CharSequence text) {
		mTextView.setText(text);
	}
	
	public void setTitle(CharSequence text) {
		mTitleView.setText(text);
	}
	
}
