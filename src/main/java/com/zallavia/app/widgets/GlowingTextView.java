/*
 * Draws its text through a horizontal gradient whose narrow bright band sweeps across the view in
 * repeating cycles while animation is on. mAnimateCallback runs on mHandler every 60 ms, advancing
 * mAnimationFrameNum, rebuilding the shader in updateTextColor and redrawing. setAnimating starts
 * or stops this loop, and onDraw restarts it whenever animation is on but mPosted shows nothing
 * queued.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;

public class GlowingTextView extends FancyTextView {
    public boolean  mAnimating = false;
    public Handler  mHandler = new Handler();
    public int      mAnimationFrameNum = 0;
    public boolean  mPosted = false;
    
    public int      mGlowingDark = 0xff96989d;
    public int      mGlowingBright = 0xfffcfcfc;
    public int[]    mGradientColors;
    public float[]  mGradientPositions = {0.0f, 0.444f, 0.5f, 0.555f, 1.0f};
    
    public Runnable mAnimateCallback = new Runnable() {
        @Override
        public void run() {
            ++mAnimationFrameNum;
            updateTextColor();
            invalidate();
            
            // Removing first keeps at most one callback pending. Once the view is hidden the loop
            // stops until onDraw restarts it.
            mHandler.removeCallbacks(mAnimateCallback);
            if (isShown()) {
                mHandler.postDelayed(this, 60);
                mPosted = true;
            } else {
                mPosted = false;
            }
        }
    };
    
    public GlowingTextView(Context context) {
        super(context);
        updateTextColorArray();
    }
    
    public GlowingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTextColorArray();
    }
    
    private void updateTextColorArray() {
        int colorDark = mGlowingDark;
        int colorBright = mGlowingBright;
        mGradientColors = new int[5];
        mGradientColors[0] = colorDark;
        mGradientColors[1] = colorDark;
        mGradientColors[2] = colorBright;
        mGradientColors[3] = colorDark;
        mGradientColors[4] = colorDark;
    }
    
    private void updateTextColor() {
        float stopPosition;
        int constNum = 22;
        // A cycle is 22 frames, about 1.3 s: frames 0 to 19 move the glow, and 20 and 21 keep it
        // offscreen as a pause.
        int frameNum = mAnimationFrameNum % constNum;
        int viewWidth = getWidth();
        // Width is 0 before layout, so no shader is set; onSizeChanged rebuilds it once a size
        // exists.
        if (viewWidth == 0) return;
        
        if (frameNum >= 0 && frameNum < constNum - 2) { //animating glow
            stopPosition = 0;
            stopPosition += frameNum;
            stopPosition *= 2;
            // Width 200: 200 / 20 is 10, so frame 10 gives 10*2*10 - 400 = -200. The gradient then
            // spans -200 to 400, and its bright stop at 0.5 falls at x = 100, the centre.
            stopPosition *= (viewWidth / (constNum - 2));
            stopPosition += -2 * viewWidth; //start from -2 viewWidth (offscreen)
        } else { //backoff, waiting before next glow animation
            stopPosition = -2 * viewWidth;
        }
        
        // The span is three widths and REPEAT tiles it. For width 200, frames 0 and 19 put the
        // bright stop at -100 and 280, both outside the view.
        LinearGradient textColorGradient = new LinearGradient(stopPosition, 0, stopPosition + 3 * getWidth(), 0, mGradientColors, mGradientPositions, Shader.TileMode.REPEAT);
        Paint textPaint = this.getPaint();
        textPaint.setShader(textColorGradient);
    }
    
    public boolean ismAnimating() {
        return mAnimating;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Restarts a loop that stopped while hidden, with the frame count reset so the sweep
        // starts offscreen.
        if (mAnimating && !mPosted) {
            mHandler.removeCallbacks(mAnimateCallback);
            mHandler.postDelayed(mAnimateCallback, 60);
            mAnimationFrameNum = 0;
            mPosted = true;
        }
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((w != oldw || h != oldh) && mAnimating) {
            updateTextColor();
        }
    }
    
    public void setAnimating(boolean animating) {
        if (mAnimating == animating)
            return;
        
        mAnimating = animating;
        if (mAnimating) {
            mAnimationFrameNum = 0;
            updateTextColor();
            invalidate();
            mHandler.removeCallbacks(mAnimateCallback);
            if (isShown()) {
                mHandler.postDelayed(mAnimateCallback, 60);
                mPosted = true;
            } else {
                mPosted = false;
            }
        } else {
            mHandler.removeCallbacks(mAnimateCallback);
            Paint textPaint = this.getPaint();
            textPaint.setShader(null);
            invalidate();
            mPosted = false;
        }
    }
    
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Rebuilds the gradient colours from mGlowingDark and mGlowingBright.
        updateTextColorArray();
    }
}
