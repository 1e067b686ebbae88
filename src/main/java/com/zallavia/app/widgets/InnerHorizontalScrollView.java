/*
 * Lets a horizontal scroller nested inside other scrolling views keep a drag while it can still
 * scroll in the drag's direction, and hands the drag back to its ancestors when it cannot.
 * canScrollHorizontally is worked out from the scroll offset and the first child's measured width
 * against the space inside the padding. dispatchTouchEvent uses it on each event to set whether
 * parents may intercept, and remembers the last x position in mPrevX to tell the drag direction.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class InnerHorizontalScrollView extends HorizontalScrollView {
    public float mPrevX;

    public InnerHorizontalScrollView(Context context) {
        super(context);
    }

    public InnerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        final int offset = getScrollX();
        if (direction < 0) {
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            return child != null && offset > 0;
        } else {
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            int width = child != null ? child.getMeasuredWidth() : 0;
            // E.g. child 1200 wide, offset 300, view 1000 with 20 padding on each side: 900 > 960
            // is false, so the end has been reached.
            return child != null && width - offset > getWidth() - getPaddingLeft() - getPaddingRight();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean canScrollLeft = canScrollHorizontally(-1);
        boolean canScrollRight = canScrollHorizontally(1);
        if (canScrollLeft || canScrollRight) {
            if (action == MotionEvent.ACTION_DOWN) {
                mPrevX = ev.getX();
                requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_MOVE) {
                float prevX = mPrevX;
                float curX = ev.getX();
                // A finger moving right reveals content on the left, so the left check decides it.
                final boolean canScrollHorizontal = prevX < curX ? canScrollLeft : canScrollRight;
                requestDisallowInterceptTouchEvent(canScrollHorizontal);
                mPrevX = curX;
            } else {
                // Other actions keep the parent from intercepting; only ACTION_UP releases it.
                requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
            }
        } else {
            requestDisallowInterceptTouchEvent(false);
        }

        return super.dispatchTouchEvent(ev);
    }
}
