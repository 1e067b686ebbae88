package com.zallavia.app.activities.picks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.common.annotation.KeepName;

import common.annotation.UsedByReflection;

public class PicksOnBoardingController {

    /**
     * These annotations keep the class and the maskAlpha accessors under their names for lookup by
     * reflection.
     */
    @KeepName
    @UsedByReflection
    public class MaskView extends View
    {

        public Path path, maskPath;
        public Paint paint;
        public float maskAlpha;

        public MaskView(Context context)
        {
            super(context);
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);
            // Starts with the mask at full strength and schedules a redraw.
            setMaskAlpha(1.0f);
        }

        @KeepName
        @UsedByReflection
        public void setMaskAlpha(float v)
        {
            maskAlpha = v;
            invalidate();
        }

        @KeepName
        @UsedByReflection
        public float getMaskAlpha()
        {
            return maskAlpha;
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w != oldw || h != oldh)
                throw null;
        }

        public void refresh()
        {
            throw null;
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // Without a path the whole view is shaded. Otherwise path is drawn at a fixed alpha
            // and maskPath with it scaled by maskAlpha; maskPath must then be non-null.
            if (path == null)
            {
                paint.setColor(0x80000000);
                canvas.drawPaint(paint);
            }
            else
            {
                paint.setColor(0x00000000);
                canvas.drawPaint(paint);
                paint.setColor(0xA0000000);
                canvas.drawPath(path, paint);

                paint.setColor(0xA0000000);
                // Overrides only the alpha channel of the colour set above. maskAlpha 1.0 gives
                // 160 and 0.5 gives 80.
                paint.setAlpha((int)(0xA0 * maskAlpha));
                canvas.drawPath(maskPath, paint);
            }
        }
    }

}
