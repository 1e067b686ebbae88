/*
 * Draws a flat bar indicator: determinate mode fills a rectangle proportional to progress, and
 * indeterminate mode draws a light track with darker squares that spread out and fade as the frame
 * advances.
 */
package com.zallavia.app.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class BarProgressIndicator extends ProgressIndicator {

    public BarProgressIndicator(Context context) {
        super(context);
    }

    public BarProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDrawIndeterminate(Canvas canvas, Paint paint, int width, int height, int frame) {
        if (width == 0 || height == 0) {
            return;
        }
        
        // The frame modulo 12 is the phase. Each later square adds 12 to it, so the loop draws at
        // most six squares. A square sits at 0.4 times frame squared, so the gaps widen; frame 10
        // gives x 40 and frame 22 gives x 193. Alpha drops with the frame, so frame 48 gets alpha
        // 128.
        frame = frame % 12;
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFA4C2F3);
        canvas.drawRect(0, 0, width, height, paint);
        
        paint.setColor(0xFF4084E8);
        float frameF = 0.4F * frame;
        for (int i = (int) (frameF * (frame)); i < width && frame < 72; frame += 12, frameF = 0.4F * frame, i = (int) (frameF * frame)) {
            paint.setAlpha(Math.max(0, 255 - (int) (frame * 255.0F / 96)));
            canvas.drawRect(i, 0, i + height, height, paint);
        }
    }

    @Override
    public void onDrawProgress(Canvas canvas, Paint paint, int width, int height, float progress) {
        if (width == 0 || height == 0) {
            return;
        }
        
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF4084E8);
        canvas.drawRect(0, 0, (int) (width * progress), height, paint);
    }

}
