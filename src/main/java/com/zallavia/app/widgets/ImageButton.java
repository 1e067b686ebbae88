/*
 * Image view that tints itself and its background while it has focus, and shows a pressed state
 * while touched. The tint is picked from mFocusStyle, which is read from the focus-style attribute
 * or set by setFocusStyle. setStyle applies it, called from the focus listener the view registers
 * on itself.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zallavia.app.R;

public class ImageButton extends ImageView implements View.OnFocusChangeListener {
    public final String TAG = "ImageButton";
    public String mFocusStyle;
    
    public ImageButton(Context context) {
        super(context);
        initialize(context, null);
    }
    
    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }
    
    public ImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Only index 0 of the ImageButton styleable is read, as the focus style string; other
     * attributes are ignored.
     */
    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
            int n = a.getIndexCount();
            
            for (int i=0; i<n; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                case 0:
                    mFocusStyle = a.getString(i);
                    break;
                }
            }
            a.recycle();
        }
        
        setOnFocusChangeListener(this);
    }
    
    private void setStyle(boolean focus) {
        Drawable backgroundDrawable = this.getBackground();
        // "lighten" and any other or null style multiply by a colour, while "darken" uses DARKEN
        // mode. The same filter goes on the image and, when present, on the background.
        if (focus) {
            if ("lighten".equals(mFocusStyle)) {
                setColorFilter(0xa0ffffff, PorterDuff.Mode.MULTIPLY);
                if (backgroundDrawable != null) {
                    backgroundDrawable.setColorFilter(0xa0ffffff, PorterDuff.Mode.MULTIPLY);
                }
            } else if ("darken".equals(mFocusStyle)) {
                setColorFilter(0x30454545, PorterDuff.Mode.DARKEN);
                if (backgroundDrawable != null) {
                    backgroundDrawable.setColorFilter(0x30454545, PorterDuff.Mode.DARKEN);
                }
            } else {
                setColorFilter(0xff99ff99, PorterDuff.Mode.MULTIPLY);
                if (backgroundDrawable != null) {
                    backgroundDrawable.setColorFilter(0xff99ff99, PorterDuff.Mode.MULTIPLY);
                }
            }
            invalidate();
        } else {
            // Losing focus clears both filters whatever the style.
            setColorFilter(null);
            if (backgroundDrawable != null) {
                backgroundDrawable.setColorFilter(null);
            }
            invalidate();
        }
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setStyle(hasFocus);
    }
    
    /**
     * Reporting ACTION_DOWN as handled keeps the rest of the gesture coming to this view. UP or
     * CANCEL can then clear the pressed state even when the view is not clickable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        
        int action = event.getActionMasked();
        
        switch(action) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            handled = true;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            setPressed(false);
            handled = true;
            break;
        }
        
        return super.onTouchEvent(event) || handled;
    }
    
    public void setFocusStyle(String style) {
        // Only stored; the new style shows at the next focus change.
        mFocusStyle = style;
    }
    
}
