/*
 * An indeterminate ProgressBar whose spinning drawable is chosen from four style constants. The
 * style comes from the constructor argument, or else the prog_style attribute, or else defaults to
 * gray. setColorStyle swaps the drawable after construction.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zallavia.app.R;

public class ProgressSpinner extends ProgressBar {
	
	public static final String TAG = "ProgressSpinner";
	
	public static final int STYLE_WHITE = 0;
	public static final int STYLE_GRAY = 1;
	public static final int STYLE_BLACK = 2;
	public static final int STYLE_VIDEO = 3;
	
	public ProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs, -1);
	}

	public ProgressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, -1);
	}
	
	public ProgressSpinner(Context context) {
		super(context);
		initialize(context, null, -1);
	}

	public ProgressSpinner(Context context, int style) {
		super(context);
		initialize(context, null, style);
	}
	
	private void initialize(Context context, AttributeSet attrs, int style) {
		// An explicit style argument wins over the XML attribute; -1 means none was given.
		if (style == -1 && attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
			if (a != null) {				
				style = a.getInt(R.styleable.Fancy_prog_style, -1);
				a.recycle();
			}
		}
		if (style == -1) {
			// default
			style = STYLE_GRAY;
		}
		setIndeterminate(true);
		
		// Any value other than the white, black or video constants falls back to the gray
		// drawable.
		int resId = R.drawable.progress_spinner_gray;
		if (style == STYLE_WHITE) {
			resId = R.drawable.progress_spinner_white;
		} else if (STYLE_BLACK == style) {
			resId = R.drawable.progress_spinner_black;
		} else if (STYLE_VIDEO == style) {
			resId = R.drawable.progress_spinner_video;
		}
		Resources res = context.getResources();
		Drawable d = res.getDrawable(resId);
		setIndeterminateDrawable(d);
	}
	
	@Override
	public void onAttachedToWindow() {	
		super.onAttachedToWindow();
		// Forces a visibility change while attached, which ProgressBar reacts to by re-evaluating
		// its indeterminate animation.
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
			setVisibility(VISIBLE);
		}
	}

	public void setColorStyle(int style) {
		setIndeterminate(true);
		
		int resId = R.drawable.progress_spinner_gray;
		if (style == STYLE_WHITE) {
			resId = R.drawable.progress_spinner_white;
		} else if (STYLE_BLACK == style) {
			resId = R.drawable.progress_spinner_black;
		} else if (STYLE_VIDEO == style) {
			resId = R.drawable.progress_spinner_video;
		}
		Resources res = getContext().getResources();
		Drawable d = res.getDrawable(resId);
		// The view may already be laid out, so the new drawable is sized to the current bounds.
		d.setBounds(0, 0, getWidth(), getHeight());
		setIndeterminateDrawable(d);
	}
}
