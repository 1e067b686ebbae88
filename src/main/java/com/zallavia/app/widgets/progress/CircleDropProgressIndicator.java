/*
 * Draws a circular progress indicator from three bitmaps decoded in onInit. Indeterminate mode
 * spins one bitmap about the view centre. Determinate mode scales the progress bitmap by the view
 * size relative to a 44 dp default, rotates it by 360 times progress and fades it in. At progress
 * 1 or more it switches to the overlay bitmap. onMeasure uses the 44 dp size unless the parent
 * demands an exact size.
 */
package com.zallavia.app.widgets.progress;

import app.ui.util.DeviceUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallavia.app.R;

public class CircleDropProgressIndicator extends ProgressIndicator {
    /**
     * Converted to pixels in onInit; the result is both the preferred size in onMeasure and the
     * reference size for scaling in onDrawProgress.
     */
    public static final float INDICATOR_WIDTH_DP = 44.0F;
    public static final float INDICATOR_HEIGHT_DP = 44.0F;
    /**
     * These fields have no initializers, so the values onInit stores while the base constructor
     * runs are not overwritten afterwards.
     */
    public Bitmap mProgress;
    public Bitmap mProgressOver;
    public Bitmap mIndeterminate;
    public int mMeasuredWidth, mMeasuredHeight;
    
    public CircleDropProgressIndicator(Context context) {
        super(context);
    }

    public CircleDropProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleDropProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
    }
    
    public int getOriginalWidth() {
        return mMeasuredWidth;
    }
    
    public int getOriginalHeight() {
        return mMeasuredHeight;
    }

    @Override
    public void onDrawIndeterminate(Canvas canvas, Paint paint, int width, int height, int frame) {
        if (width == 0 || height == 0) {
            return;
        }
        
        // Eight degrees per frame gives 45 frames per full turn.
        float degrees = frame * 8;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, mIndeterminate.getWidth() / 2, mIndeterminate.getHeight() / 2);
        // The rotation pivots on the bitmap's centre, and the translation then places that centre
        // on the view's centre.
        matrix.postTranslate((width - mIndeterminate.getWidth()) / 2, (height - mIndeterminate.getHeight()) / 2);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(mIndeterminate, matrix, paint);
        
    }

    @Override
    public void onDrawProgress(Canvas canvas, Paint paint, int width, int height, float progress) {
        if (width == 0 || height == 0) {
            return;
        }
        
        Bitmap drawable = progress >= 1 ? mProgressOver : mProgress;
        Matrix matrix;
        // A view exactly 44 dp in size gives a scale of 1, so the bitmap is drawn at its decoded
        // size.
        float scaleX = (float) width / mMeasuredWidth;
        float scaleY = (float) height / mMeasuredHeight;
        
        int width0 = (int) (drawable.getWidth() * scaleX), height0 = (int) (drawable.getHeight() * scaleY);
        matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        float degrees = 360 * progress;
        // The pivot uses the scaled size because the scale has already been applied to the matrix.
        matrix.postRotate(degrees, width0 / 2, height0 / 2);
        matrix.postTranslate((width - width0) / 2, (height - height0) / 2);
        
        // Opacity follows progress, so 0.5 gives alpha 127. Alpha is reset afterwards because the
        // same Paint from the base class is used for every draw.
        paint.setAlpha(Math.min(255, (int) (progress * 255)));
        paint.setFilterBitmap(true);
        canvas.drawBitmap(drawable, matrix, paint);
        paint.setAlpha(255);
    }
    
    @Override
    public void onInit(Context context) {
        // Runs from the base constructors, so the bitmaps and default size are ready before the
        // first measure or draw.
        super.onInit(context);
        setBackgroundResource(R.drawable.progress_drop_background);
        mProgress = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_drop);
        mProgressOver = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_drop_overlay);
        mIndeterminate = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_drop_indeterminate);
        
        mMeasuredWidth = DeviceUtils.dpToPx(context, INDICATOR_WIDTH_DP);
        mMeasuredHeight = DeviceUtils.dpToPx(context, INDICATOR_HEIGHT_DP);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only EXACTLY uses the given size; AT_MOST and UNSPECIFIED both fall back to the 44 dp
        // default.
        setMeasuredDimension(
                View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(widthMeasureSpec) : mMeasuredWidth,
                View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(heightMeasureSpec) : mMeasuredHeight);
    }

}
