/*
 * Wraps the wearable GridViewPager to trace touch handling: each disallow-intercept request and
 * each dispatched or handled touch event is logged at verbose level under the tag TEST, with
 * action, coordinates and result, and then passed on unchanged.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.util.Log;

public class FancyGridViewPager extends GridViewPager {
    public FancyGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        Log.v("TEST", "VVV: requestDisallowInterceptTouchEvent " + b);
        super.requestDisallowInterceptTouchEvent(b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Logged after the superclass call so the line includes whether the event was consumed.
        boolean r = super.dispatchTouchEvent(event);
        Log.v("TEST", "VVV1: " + event.getAction() + "/" + event.getX() + ", " + event.getY() + ":" + r);
        return r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = super.onTouchEvent(event);
        Log.v("TEST", "VVV2: " + event.getAction() + "/" + event.getX() + ", " + event.getY() + ":" + r);
        return r;
    }
}
