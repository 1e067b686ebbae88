/*
 * Abstract view that holds progress state and drives a frame counter for indeterminate animation,
 * leaving the drawing to subclasses through two callbacks. setIndeterminate starts or stops a
 * Handler callback. Each run of that callback increments mAnimationFrameNum, invalidates the view
 * and reposts itself every 30 ms while the view is shown. mPosted records whether a callback is
 * pending, so onDraw can restart the loop after the view was hidden.
 */
package com.zallavia.app.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public abstract class ProgressIndicator extends View {

    public ProgressIndicator(Context context) {
        super(context);
        // onInit runs inside the constructor, before subclass field initializers, so overrides
        // must not depend on them.
        onInit(context);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit(context);
    }

    public void setIndeterminate(boolean value) {
        // Setting the same value again does nothing, so an ongoing animation keeps its frame
        // count.
        if (mIndeterminate == value) {
            return;
        }
        
        mIndeterminate = value;
        if (mIndeterminate) {
            mAnimationFrameNum = 0;
            invalidate();
            // Removing before posting keeps at most one callback pending.
            mHandler.removeCallbacks(mAnimateCallback);
            if (isShown()) {
                mHandler.postDelayed(mAnimateCallback, 100);
                mPosted = true;
            } else {
                // A hidden view gets no callback; onDraw starts one once the view is drawn again.
                mPosted = false;
            }
        } else {
            mHandler.removeCallbacks(mAnimateCallback);
            invalidate();
            mPosted = false;
        }
    }
    
    public void setProgress(float progress) {
        // Only negative values are clamped; subclasses handle values above 1 themselves.
        mProgress = Math.max(0.0F, progress);
        invalidate();
    }
    
    public boolean isIndeterminate() {
        return mIndeterminate;
    }
    
    public float getProgress() {
        return mProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        
        if (mIndeterminate) {
            onDrawIndeterminate(canvas, mPaint, width, height, mAnimationFrameNum);
            // A missing callback means the loop stopped while the view was hidden; drawing again
            // restarts it after 75 ms from frame 0.
            if (!mPosted) {
                mHandler.removeCallbacks(mAnimateCallback);
                mHandler.postDelayed(mAnimateCallback, 75);
                mAnimationFrameNum = 0;
                mPosted = true;
            }
        } else {
            onDrawProgress(canvas, mPaint, width, height, mProgress);
        }
    }

    public void onInit(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mProgress = 0;
        mIndeterminate = false;
    }
    
    public abstract void onDrawIndeterminate(Canvas canvas, Paint paint, int width, int height, int frame);
    public abstract void onDrawProgress(Canvas canvas, Paint paint, int width, int height, float progress);
    
    public int mAnimationFrameNum = 0;
    public boolean mIndeterminate, mPosted = false;
    public float mProgress, mDensity;
    public Paint mPaint = new Paint();
    /**
     * Bound to the constructing thread's Looper, so the animation callback runs on that thread.
     */
    public Handler mHandler = new Handler();
    public Runnable mAnimateCallback = new Runnable() {

        @Override
        public void run() {
            mAnimationFrameNum++;
            invalidate();
            mHandler.removeCallbacks(mAnimateCallback);
            // Rescheduling stops once the view is no longer shown, and clearing mPosted lets
            // onDraw restart it.
            if (isShown()) {
                mHandler.postDelayed(mAnimateCallback, 30);
                mPosted = true;
            } else {
                mPosted = false;
            }
        }
        
    };

}
