/*
 * Builds an onboarding layer inside the given FrameLayout. The layer is a full-size dimming view
 * and a centred white message, both hidden at first, with a full-size click catcher on top. A tap
 * on the catcher jumps step to LAST_STEP and runs onFinishListener, if one is set. MaskView draws
 * a dim layer: either a flat fill, or a path plus a second mask path whose opacity follows
 * maskAlpha.
 */
package com.zallavia.app.activities.picks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.annotation.KeepName;

import common.annotation.UsedByReflection;

public class PicksOnBoardingController {

    /** The step at which the onboarding is over and the info panel shows again. */
    public static final int LAST_STEP = 6;

    public View overlay;
    public View touchBlocker;
    public TextView messageText;
    public Runnable onFinishListener;
    public int step;

    /**
     * Lays a dimming overlay with the onboarding message over the picks screen, in container; a
     * tap anywhere on it ends the onboarding.
     */
    public PicksOnBoardingController(Context context, FrameLayout container, PicksCardView card, View dislikeButton,
            View likeButton, View undoButton, View buyButton, View shareButton) {
        overlay = new View(context);
        // ARGB black with alpha 0xA0. The view also starts at alpha 0 and invisible.
        overlay.setBackgroundColor(0xA0000000);
        overlay.setAlpha(0f);
        overlay.setVisibility(View.INVISIBLE);
        // -1 is MATCH_PARENT for both width and height.
        container.addView(overlay, -1, -1);
        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        messageText.setGravity(Gravity.CENTER);
        messageText.setVisibility(View.INVISIBLE);
        container.addView(messageText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        touchBlocker = new View(context);
        touchBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step = LAST_STEP;
                if (onFinishListener != null) onFinishListener.run();
            }
        });
        // Added last so it sits above the overlay and the message and gets taps first.
        container.addView(touchBlocker, -1, -1);
    }

    /**
     * The names are kept for reflection, and the maskAlpha getter and setter let a property
     * animator drive the mask's opacity by name.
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

            // Without a path the whole view gets a half-transparent black fill. With one, path is
            // drawn at alpha 0xA0 and maskPath at 0xA0 scaled by maskAlpha. Example: maskAlpha 0.5
            // gives 80.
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
                // setAlpha after setColor replaces the colour's alpha byte.
                paint.setAlpha((int)(0xA0 * maskAlpha));
                canvas.drawPath(maskPath, paint);
            }
        }
    }

}
