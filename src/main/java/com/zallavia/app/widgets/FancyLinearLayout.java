/*
 * Extends LinearLayout with SizeConstraint-driven measuring, size-change forwarding to one
 * listener, and an optional mode that hands vertical drags to the parent. With
 * setPassVerticalMove(true), a drag that moves farther vertically than the touch slop makes this
 * view intercept the gesture and replay the original touch-down to the parent as a synthetic
 * event. After that it stops consuming touches until the next real down.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.zallavia.app.widgets.styled.StyledProperty;

public class FancyLinearLayout extends LinearLayout
        implements SizeConstraint.SizeConstrainable, SizeChangeObservable {
    
    public SizeConstraint mSizeConstraint;
    public SizeChangeObservable.Listener mSizeListener;
    
    // move with vertical scrolled parent
    public boolean mPassVerticalMove = false;
    /**
     * Set once a drag passes the slop and cleared only by a real ACTION_DOWN.
     */
    public boolean mVerticallyMoved;
    /**
     * Read only in setPassVerticalMove(true); it stays 0 if mPassVerticalMove is set directly.
     */
    public int mTouchSlop;
    public float mTouchDownX;
    public float mTouchDownY;
    /**
     * True only while the synthetic down is being dispatched to the parent, so a down that comes
     * back to this view meanwhile can be told apart.
     */
    public boolean mFakeDown = false;

    public FancyLinearLayout(Context context) {
        super(context);
        onInit(context, null);
    }
    
    public FancyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }
    
    public void onInit(Context context, AttributeSet attrs) {
        mSizeConstraint = new SizeConstraint(this, context, attrs);
        
        StyledProperty.applyStyle(this, context, attrs, -1, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPassVerticalMove) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = ev.getActionMasked();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
        case MotionEvent.ACTION_MOVE: {
            if (mVerticallyMoved) {
                return true;
            }

            // Only vertical distance counts. Example: slop 16, down at y=100; a move to y=110 is
            // ignored, while a move to y=120 (20 > 16) starts the hand-off.
            if (!mVerticallyMoved && Math.abs(y - mTouchDownY) > mTouchSlop) {
                mVerticallyMoved = true;

                // The parent must be a View, or this cast throws.
                final View parent = (View)getParent();

                MotionEvent pev = MotionEvent.obtain(ev);
                pev.setAction(MotionEvent.ACTION_DOWN);
                // Moves the stored down point into the parent's coordinates by adding this view's
                // position and subtracting the parent's scroll.
                pev.setLocation(mTouchDownX + getX() - parent.getScrollX(),
                        mTouchDownY + getY() - parent.getScrollY());

                // Raised around the dispatch so the ACTION_DOWN branch intercepts an echoed down
                // instead of clearing mVerticallyMoved.
                mFakeDown = true;                
                parent.dispatchTouchEvent(pev);
                mFakeDown = false;
                pev.recycle();

                return true;
            }
        } break;

        case MotionEvent.ACTION_DOWN: {
            mTouchDownX = x;
            mTouchDownY = y;

            if (mFakeDown) {
                // we have add fake down to get this MotionEvent, so intercept it
                return mVerticallyMoved;
            }
            // A real down starts a new gesture, so the hand-off state is cleared.
            mVerticallyMoved = false;
        } break;
        
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        default: break;
        }  // end of switch
        
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPassVerticalMove) {
            return super.onTouchEvent(ev);
        }
        
        final float x = ev.getX();
        final float y = ev.getY();

        // After a hand-off this view returns false, so later events of the gesture are not
        // consumed here.
        if (mVerticallyMoved) {
            return false;
        }

        return super.onTouchEvent(ev);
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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mSizeConstraint.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void onMeasureOfSuper(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeListener != null) {
            mSizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setOnSizeChangeListener(SizeChangeObservable.Listener listener) {
        mSizeListener = listener;
    }
    
    public void setPassVerticalMove(boolean pass) {
        mPassVerticalMove = pass;
        if (mPassVerticalMove) {
            // The slop is read again from ViewConfiguration each time the mode is turned on.
            mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
    }
}
