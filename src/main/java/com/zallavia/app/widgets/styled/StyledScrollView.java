/*
 * A ScrollView subclass with page defaults: content fills the viewport, with no horizontal scroll
 * bar, over-scroll glow, fading edges or clipping to padding.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zallavia.app.widgets.extscroll.ExtendedScrollEventScrollView;

public class StyledScrollView extends ExtendedScrollEventScrollView {
    public StyledScrollView(Context context) {
        super(context);
        onInit(context, null);
    }

    public StyledScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }

    /**
     * Both constructors call this, passing null attributes in the one-argument case.
     */
    public void onInit(Context context, AttributeSet attrs) {
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setFadingEdgeLength(0);
        setClipToPadding(false);
        setFillViewport(true);
    }
}
