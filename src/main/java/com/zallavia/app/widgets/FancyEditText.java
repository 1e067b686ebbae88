/*
 * An EditText whose background and text colour come from a StyledProperty, with optional fonts
 * loaded through FontUtils. It also lets callers intercept the back key before the keyboard
 * handles it, keep one replaceable TextWatcher, swap in a highlighted border, and take over
 * autofill through an AutofillHandler.
 */
package com.zallavia.app.widgets;

import app.ui.util.FontUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.autofill.AutofillValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.zallavia.app.widgets.styled.StyledProperty;

public class FancyEditText extends AppCompatEditText implements StyledProperty.StyleAppliable {

	public StyledProperty mStyledProperty;
	/**
	 * Tracks which background is showing, so repeated setBorderHighlighted calls with the same
	 * value do nothing.
	 */
	public boolean mBorderHighlighted;
	public OnBackKeyListener mBackListener;
	public TextWatcher mOnTextChangedListener = null;
	public AutofillHandler mAutofillHandler = null;

	public FancyEditText(Context context) {
		super(context);
		onInit(context, null, -1, -1);
	}

	public FancyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context, attrs, -1, -1);
	}

	public TextWatcher getOnTextChangedListener() {
		return mOnTextChangedListener;
	}

	public void onInit(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes) {
		StyledProperty style = null;
		if (attrs != null) {
			// Fonts are skipped in the layout editor preview, both here and in setFontName.
			if (!isInEditMode()) {
				Typeface fontName = FontUtils.loadFontFromAttributes(ctx, attrs);
				if (fontName != null) {
					setTypeface(fontName);
				}
			}
			style = new StyledProperty(ctx, attrs, defStyle, defStyleRes);
		} else {
			style = new StyledProperty(defStyle, defStyleRes);
		}

		// This runs during construction, so mStyledProperty is set before setBorderHighlighted can
		// read it.
		setStyle(style);
		mBorderHighlighted = false;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the back-key release is offered to the listener, before the IME sees it; true
		// consumes the event, otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mBackListener != null && mBackListener.onBack()) {
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void setStyle(StyledProperty p) {
		mStyledProperty = p;
		Drawable bg = p.getDrawable();
		// A null drawable or text colour leaves the current one in place.
		if (bg != null) {
			// setBackground needs API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(bg);
			} else {
				setBackgroundDrawable(bg);
			}
		}

		ColorStateList fg = p.getTextColor();
		if (fg != null) {
			setTextColor(fg);
		}
	}

	public void setFontName(String fontName) {
		if (isInEditMode()) {
			return;
		}

		Typeface font = FontUtils.loadFont(getContext(), fontName);
		if (font != null) {
			setTypeface(font);
		}
	}

	public void setOnTextChangedListener(TextWatcher textWatcher) {
		// At most one watcher set through this method stays attached: the same one is ignored, the
		// old one is removed first, and null just removes it.
		if (mOnTextChangedListener == textWatcher) {
			return;
		}

		if (mOnTextChangedListener != null) {
			removeTextChangedListener(mOnTextChangedListener);
			mOnTextChangedListener = null;
		}

		if (textWatcher != null) {
			mOnTextChangedListener = textWatcher;
			addTextChangedListener(mOnTextChangedListener);
		}


	}

	public void setMediumFont() {
		setFontName("Roboto-Medium");
	}

	public void setRegularFont() {
		// Passes null to FontUtils.loadFont; the typeface changes only if that call returns a
		// font.
		setFontName(null);
	}

	public void setOnBackKeyListener(OnBackKeyListener l) {
		mBackListener = l;
	}

	public void setBorderHighlighted(boolean highlight) {
		if (mBorderHighlighted == highlight) {
			return;
		}
		mBorderHighlighted = highlight;
		if (mBorderHighlighted) {
			// The highlight is built on the result of getClone(), and un-highlighting draws from
			// mStyledProperty again.
			StyledProperty p = mStyledProperty.getClone();
			p.makeHighlightBorder();
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(p.getDrawable());
			} else {
				setBackgroundDrawable(p.getDrawable());
			}
		} else {
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(mStyledProperty.getDrawable());
			} else {
				setBackgroundDrawable(mStyledProperty.getDrawable());
			}
		}
	}

	public void setFancyTextSize(int dimenResId) {
		// The resource is read in pixels and applied in px units, so no extra scaling happens.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(dimenResId));
	}

	public void setAutofillHandler(AutofillHandler handler) {
		mAutofillHandler = handler;
	}

	@Override
	public void autofill(AutofillValue value) {
		// With a handler set, it takes over all three autofill calls; otherwise the platform
		// defaults apply.
		if (mAutofillHandler != null) {
			mAutofillHandler.autofill(this, value);
		} else {
			super.autofill(value);
		}
	}

	@Override
	public int getAutofillType() {
		return mAutofillHandler != null? mAutofillHandler.getAutofillType(this): super.getAutofillType();
	}

	@Override
	public AutofillValue getAutofillValue() {
		return mAutofillHandler != null? mAutofillHandler.getAutofillValue(this): super.getAutofillValue();
	}

	public interface OnBackKeyListener {
		public boolean onBack();
	}

	public interface AutofillHandler {
		void autofill(FancyEditText self, AutofillValue value);
		int getAutofillType(FancyEditText self);
		AutofillValue getAutofillValue(FancyEditText self);
	}
}
