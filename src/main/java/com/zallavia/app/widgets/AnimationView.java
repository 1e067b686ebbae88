/*
 * Runs a frame loop on a Handler. Every mInterval milliseconds the callback bumps mFrameNumber,
 * lets the listener prepare the next frame, and invalidates, so onDraw passes the frame number and
 * canvas to the listener. The loop reposts itself only while the view is shown, and mPosted
 * records whether a callback is pending. onDraw restarts the loop when an animating view is drawn
 * with none pending. startAnimation and stopAnimation toggle mAnimating and do nothing when it is
 * already in that state.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class AnimationView extends View {

    public interface OnAnimationViewListener {

        public void onDrawFrame(long frameNumber, Canvas canvas);

        public void onPrepareNextFrame(long frameNumber, int viewWidth, int viewHeight);

        public void onSizeChanged(int newWidth, int newHeight);
    }

    /**
     * Delay between frames in milliseconds; the default of 60 gives about 16 frames per second.
     */
    public long mInterval = 60L;
    public boolean mAnimating = false;
    public long mFrameNumber;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, normally the
     * UI thread.
     */
    public Handler mHandler = new Handler();
    public boolean mPosted = false;
    public AnimationView.OnAnimationViewListener mListener;

    public AnimationView(Context context) {
        super(context);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public Runnable mAnimateCallback = new Runnable() {

        @Override
        public void run() {
            mFrameNumber++;

            if (null != mListener) {
                mListener.onPrepareNextFrame(mFrameNumber, getWidth(), getHeight());
            }

            invalidate();
            // Removing first keeps at most one callback queued, so a restart from onDraw cannot
            // double the frame rate.
            mHandler.removeCallbacks(mAnimateCallback);
            // A hidden view stops reposting; mPosted false lets the next onDraw resume the loop.
            if (isShown()) {
                mHandler.postDelayed(mAnimateCallback, mInterval);
                mPosted = true;
            } else {
                mPosted = false;
            }
        }
    };

    public void setOnAnimationViewListener(AnimationView.OnAnimationViewListener listener) {
        mListener = listener;
    }

    public void startAnimation() {
        if (mAnimating) {
            return;
        }

        mAnimating = true;
        // Frames count from 0, so the first onDrawFrame sees 0 and the first callback raises it to
        // 1.
        mFrameNumber = 0;
        invalidate();
        mHandler.removeCallbacks(mAnimateCallback);
        if (isShown()) {
            mHandler.postDelayed(mAnimateCallback, mInterval);
            mPosted = true;
        } else {
            mPosted = false;
        }
    }

    public void stopAnimation() {
        if (!mAnimating) {
            return;
        }
        mAnimating = false;
        mHandler.removeCallbacks(mAnimateCallback);
        // Redraws once so the listener can render the stopped state; mFrameNumber keeps its last
        // value.
        invalidate();
        mPosted = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != mListener) {
            mListener.onDrawFrame(mFrameNumber, canvas);
        }

        if (!mAnimating) {
            return;
        }

        // restart the frame loop if it stopped while the view was hidden
        if (!mPosted) {
            mHandler.removeCallbacks(mAnimateCallback);
            mHandler.postDelayed(mAnimateCallback, 60L);
            mPosted = true;
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The listener hears only real size changes, not relayouts at the same size.
        if (w != oldw || h != oldh) {
            if (null != mListener) {
                mListener.onSizeChanged(w, h);
            }
        }
    }
}
