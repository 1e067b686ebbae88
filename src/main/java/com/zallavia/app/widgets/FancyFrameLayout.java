/*
 * Wraps FrameLayout so that a SizeConstraint built from the XML attributes takes over measuring
 * and a StyledProperty can set the background. onInit creates the constraint before applying the
 * style, so the size setters and onMeasure can use mSizeConstraint once construction ends. Size
 * changes are passed on to at most one listener.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zallavia.app.widgets.styled.StyledProperty;

public class FancyFrameLayout extends FrameLayout
        implements SizeConstraint.SizeConstrainable, SizeChangeObservable, StyledProperty.StyleAppliable {
    
    public SizeConstraint mSizeConstraint;
    public SizeChangeObservable.Listener mSizeListener;

    public FancyFrameLayout(Context context) {
        super(context);
        onInit(context, null);
    }
    
    public FancyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }
    
    public void onInit(Context context, AttributeSet attrs) {
        // Created first because onMeasure and every size setter use it with no null check.
        mSizeConstraint = new SizeConstraint(this, context, attrs);
        
        StyledProperty.applyStyle(this, context, attrs, -1, -1);
    }

    public void setMaxHeight(int maxHeight) {
        mSizeConstraint.setMaxHeight(maxHeight);
    }
    
    public void setMaxWidth(int maxWidth) {
        mSizeConstraint.setMaxWidth(maxWidth);
    }
    
    public void setMinHeight(int minHeight) {
        mSizeConstraint.setMinHeight(minHeight);
    }
    
    public void setMinWidth(int minWidth) {
        mSizeConstraint.setMinWidth(minWidth);
    }
    
    public void setHeightRatioPercent(float ratio) {
        mSizeConstraint.setHeightRatioPercent(ratio);
    }
    
    public void setWidthRatioPercent(float ratio) {
        mSizeConstraint.setWidthRatioPercent(ratio);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All measuring goes through mSizeConstraint; FrameLayout's own measuring stays reachable
        // only through onMeasureOfSuper.
        mSizeConstraint.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void onMeasureOfSuper(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only one listener is kept; setOnSizeChangeListener replaces it and null stops
        // forwarding.
        if (mSizeListener != null) {
            mSizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setStyle(StyledProperty style) {
        // A style with no drawable leaves the current background as it is.
        final Drawable draw = style.getDrawable();
        if (draw != null) {
            // setBackground exists from API 16; older releases need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
                setBackground(draw);
            else
                setBackgroundDrawable(draw);
        }
    }

    @Override
    public void setOnSizeChangeListener(SizeChangeObservable.Listener listener) {
        mSizeListener = listener;
    }
}
