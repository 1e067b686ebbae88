/*
 * Makes a frame layout that tints its background while pressed, outlines itself while focused and
 * can be held to a minimum width. A focus style string from the layout picks the tint. Without
 * that string, touches get the plain frame layout behaviour. The minimum width comes from the
 * SizeConstraint attribute or from setMinWidth, and it is applied during measuring.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zallavia.app.R;

public class UnclickableFrameLayout extends FrameLayout implements View.OnFocusChangeListener {
	private Paint mPaint;
	/**
	 * Null means no press tint. "lighten" and "darken" pick their own filters, and any other
	 * string picks the default filter.
	 */
	private String mFocusStyle;
	private int mMinWidth;

	    public UnclickableFrameLayout(Context context) {
	        super(context);
	        mMinWidth = 0;
	        initialize(context, null);
	    }

	    public UnclickableFrameLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        mMinWidth = 0;
	        initialize(context, attrs);
	    }

	    public UnclickableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        mMinWidth = 0;
	        initialize(context, attrs);
	    }
	    
	    private void initialize(Context context, AttributeSet attrs) {
	    	if (attrs != null) {
	            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
	            // Entry 0 of the ImageButton styleable holds the style; when it is absent the
	            // field stays null.
	            String style = a.getString(0);
	            if (style != null) {
	            	mFocusStyle = style;
	            }
	            a.recycle();
	            
	            a = context.obtainStyledAttributes(attrs, R.styleable.SizeConstraint);
	            // Entry 2 of SizeConstraint, in pixels; it defaults to 0, and 0 turns the width
	            // rule off.
	            mMinWidth = a.getDimensionPixelSize(2, 0);
	            a.recycle();
	        }
	    	
	    	this.setOnFocusChangeListener(this);
	        
	        mPaint = new Paint();
	        mPaint.setStyle(Paint.Style.STROKE);
	        // The border is blended over what is already drawn using multiply, rather than painted
	        // over it.
	        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	        mPaint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
	        mPaint.setColor(0xA0FFFFFF);
	    }
	    
	    @Override
		public void setPressed(boolean pressed) {
			super.setPressed(pressed);
		}
	    
	    private void setStyle(boolean pressed) {
	    	Drawable d = this.getBackground();
	    	// With no background there is nothing to tint or clear.
	    	if (d == null) {
	    		return;
	    	}
	    	if (pressed) {
	            if ("lighten".equals(mFocusStyle)) {
	                if (d != null) {
	                    d.setColorFilter(0xA0FFFFFF, PorterDuff.Mode.MULTIPLY);
	                } 
	            } else if ("darken".equals(mFocusStyle)) {
	            	d.setColorFilter(0x30454545, PorterDuff.Mode.DARKEN);
	            } else {
	            	if (d != null) {
	                    d.setColorFilter(0xFF99FF99, PorterDuff.Mode.MULTIPLY);
	                } 
	            }
	            
	            invalidate();
	    	} else {
	    		d.clearColorFilter();
	    		invalidate();
	    	}
	    }
	    
	    public void setMinWidth(int minWidth) {
	    	mMinWidth = minWidth;
	    	this.invalidate();
	    	// The width rule has changed, so both a redraw and a new measure pass are requested.
	    	this.requestLayout();
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        boolean handled = false;
	        // Without a style, the frame layout handles touch as usual.
	        if (this.mFocusStyle == null) {
	            handled = super.onTouchEvent(event);
	        } else {
	            switch (event.getActionMasked()) {
	            case MotionEvent.ACTION_DOWN:
	            	this.setStyle(true);
	            	handled = true;
	            	break;
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	            	this.setStyle(false);
	            	handled = true;
	            	break;
	            }
	            // The superclass still runs; the result is its own result OR handled, so down, up
	            // and cancel always count as handled.
	            handled =  (super.onTouchEvent(event) || handled) ? true : handled;
	        }
	        return handled;
	    }

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	        invalidate();
	    }
	    
	    @Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
	        if (this.isFocused()) {
	            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.mPaint);
	        }
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int minWidth = mMinWidth;
			final int width = MeasureSpec.getSize(widthMeasureSpec);
	    	final int mode = MeasureSpec.getMode(widthMeasureSpec);
	    	// An exact or unspecified spec narrower than the minimum is widened but keeps its
	    	// mode, e.g. EXACTLY 100 with a minimum of 200 becomes EXACTLY 200; an AT_MOST limit
	    	// is left alone.
	    	if (minWidth > 0 && mode != MeasureSpec.AT_MOST && minWidth > width) {
	                widthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, mode);
	            }
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        // If the content still measured narrower, measuring runs again at exactly the minimum
	        // unless an AT_MOST limit is smaller. For example, AT_MOST 300 with a minimum of 200
	        // and content of 150 gives 200, while an AT_MOST 150 limit keeps the first result.
	        if (minWidth > 0 && (mode != MeasureSpec.AT_MOST || minWidth <= width) && minWidth > getMeasuredWidth()) {
	            widthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY);
	            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        }
	    }

}
