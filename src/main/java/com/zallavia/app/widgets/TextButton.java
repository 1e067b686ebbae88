/*
 * Makes a focusable text view that tints its background while pressed and outlines itself while
 * focused. The focus style comes from the layout attribute or the setter, and it picks the tint
 * that a touch-down applies. Release or cancel clears that tint. A focus change only invalidates
 * the view, and each redraw paints a translucent stroked border over the text whenever the view
 * holds focus.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;

import java.util.Locale;

public class TextButton extends TextView implements View.OnFocusChangeListener {
    private Paint mPaint;
    /**
     * Chooses the press tint; DEFAULT stays in effect when the layout gives no style attribute.
     */
    private FocusStyle mFocusStyle = FocusStyle.DEFAULT;

    public TextButton(Context context) {
        super(context);
        initialize(context, null);
    }

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public TextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }
    
    private void initialize(Context context, AttributeSet attrs) {
    	if (attrs != null) {
            // Only entry 0 of the ImageButton styleable is acted on; any other index falls through
            // the switch untouched.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
            for (int i = 0 ; i < a.getIndexCount(); ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                case 0:
                	// focus style attribute, given as the enum constant's name
                	String value = a.getString(i).toUpperCase(Locale.ENGLISH);
                    // The name is upper-cased with a fixed locale, so "darken" maps to DARKEN
                    // whatever the device language; a name matching no constant makes valueOf
                    // throw IllegalArgumentException.
                    this.mFocusStyle = FocusStyle.valueOf(value);
                    break;
                }
            }
            a.recycle();
        }
    	
    	// The view must be focusable for key navigation to reach it, and it listens to its own
    	// focus changes so the border is repainted.
    	this.setFocusable(true);
    	this.setOnFocusChangeListener(this);
    	    	
        this.mPaint = new Paint();
        this.mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 5 dp converted to pixels, e.g. 10 px at density 2.
        this.mPaint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
        this.mPaint.setColor(0x90CCCCCC);
    }
    
    public void setFocusStyle(FocusStyle focusStyle) {
    	this.mFocusStyle = focusStyle;
    }
    
    public FocusStyle getFocusStyle() {
    	return this.mFocusStyle;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        PorterDuffColorFilter ph;
        Drawable d;
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        	// NONE and disabled views skip tinting, which leaves handled false so the superclass
        	// alone decides the result.
        	if (this.mFocusStyle == FocusStyle.NONE) {
        		break;
        	}
        	
        	if (!this.isEnabled()) {
        		break;
        	}
        	
            d = this.getBackground();
            switch (mFocusStyle) {
            case LIGHTEN:
            	ph = new PorterDuffColorFilter(0xA0FFFFFF, PorterDuff.Mode.MULTIPLY);
            	break;
            case DARKEN:
            	ph = new PorterDuffColorFilter(0x30454545, PorterDuff.Mode.DARKEN);
            	break;
            default:
            	// DEFAULT is the style that reaches this branch, because NONE already left above.
            	ph = new PorterDuffColorFilter(0xFF99FF99, PorterDuff.Mode.MULTIPLY);
            	break;
            }
            // Without a background nothing is tinted, yet the event still counts as handled.
            if (d != null) {
                d.setColorFilter(ph);
            } 
            invalidate();
            handled = true;
        	break;
        // Release and cancel both clear the tint, so the press feedback never outlives the
        // gesture.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	if (this.mFocusStyle == FocusStyle.NONE) {
        		break;
        	}
        	
        	if (!this.isEnabled()) {
        		break;
        	}
        	
        	d = this.getBackground();
            if (d != null) {
                d.clearColorFilter();
            }
            invalidate();
        	handled = true;
        	break;
        }
        // The superclass always runs, so click handling still happens; the expression reduces to
        // the superclass result OR handled, e.g. false from super on ACTION_DOWN still yields true
        // here.
        return (super.onTouchEvent(event) || handled) ? true : handled;
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // The border depends only on focus, which onFocusChange turns into a redraw.
        if (this.isFocused()) {
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.mPaint);
        }
	}

	@Override
    public void onFocusChange(View v, boolean hasFocus) {
        invalidate();
    }

    public static enum FocusStyle {
    	DEFAULT,
    	DARKEN,
    	LIGHTEN,
    	NONE;
    }
}
