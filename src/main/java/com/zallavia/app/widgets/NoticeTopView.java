/*
 * Draws one centred line of bold text over a vertical two-colour gradient, shrinking the text
 * while drawing until it fits with a small side margin. The height comes from the font metrics in
 * setTextSize, so a size must be set before measuring or the view measures zero high. Colours come
 * from styled attributes only in the two-argument constructor. onMeasure rebuilds the gradient for
 * the current height, and onDraw draws nothing while the text is null.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.zallavia.app.R;

public class NoticeTopView extends View {

	/**
	 * One paint serves the gradient, text and focus outline; onDraw clears the shader and restores
	 * style and colour after each use.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	private LinearGradient backgroundShader;
	private String text;
	private int textColor;
	/**
	 * Desired height in pixels, 2.8 times the font's ascent plus descent.
	 */
	private float height;
	private Rect textBounds = new Rect();
	private int backgroundTop, backgroundBottom;
	
	public NoticeTopView(Context context) {
		super(context);
	}

	public NoticeTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoticeTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Indexes 0, 1 and 2 are read as text colour and top and bottom gradient colours; the
		// defaults are black text on white.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NoticeTopView, 0, 0);
        
		setTextColor(attributes.getColor(0, 0xff000000));
		backgroundTop = attributes.getColor(1, 0xffffffff);
		backgroundBottom = attributes.getColor(2, 0xffffffff);
		
		attributes.recycle();
	}

	public void setText(CharSequence text) {
		if (text != null) {
			this.text = text.toString();
		} else {
			this.text = null;
		}
		// Only redraws; the height depends on the text size, not the text.
		invalidate();
	}
	
	public void setTextColor(int color) {
		textColor = color;
		paint.setColor(textColor);
	}
	
	public void setTextSize(float size) {
		// Defaults to sp, so the size follows the user's font scale.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	public void setTextSize(int unit, float size) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		paint.setTextSize(TypedValue.applyDimension(unit, size, metrics));
		paint.setFakeBoldText(true);
		Paint.FontMetrics m = paint.getFontMetrics();
		float ascentHeight = -m.ascent;
		// E.g. ascent -30 and descent 8 give 38 × 2.8 = 106.4, measured as 106 px.
		height = (ascentHeight + (m.descent)) * 2.8f;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int)height);
		
        // The gradient spans from the top to the height; CLAMP repeats the end colour beyond it.
        backgroundShader = new LinearGradient(0, 0, 0, height, backgroundTop, backgroundBottom,
                Shader.TileMode.CLAMP);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (text == null) {
			return;
		}
		
		int w = getWidth();
		int h = getHeight();
		
		// draw background
		if (backgroundShader != null) {
			paint.setShader(backgroundShader);
			canvas.drawRect(0, 0, w, h, paint);
		}
		paint.setShader(null);
		
		// shrink the text until it fits with a small margin
		paint.getTextBounds(text, 0, text.length(), textBounds);
		// Integer division, e.g. width 300 and text 250 give x 25.
		float textX = (w - textBounds.width()) / 2;
		// Each pass lowers the size by one pixel; the smaller size stays for later draws.
		while (textX < 5.0f) {
			float trySize = paint.getTextSize() - 1.0f;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
			
			paint.getTextBounds(text, 0, text.length(), textBounds);
			textX = (w - textBounds.width()) / 2;
			
			// Stops once the size tried is below 5 px, even if the text still does not fit.
			if (trySize < 5.0f) {
				break;
			}
		}
		// The baseline sits half the ascent below the vertical centre.
		float textY = h / 2 + (-paint.ascent() / 2.0f);
		canvas.drawText(text, textX, textY, paint);
		
		if (isFocused()) {
			paint.setStrokeWidth(4.0f);
			paint.setColor(0xff46a5e3);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(0, 0, w, h, paint);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
		}
	}
	
}
