/*
 * Draws progress as a row of small square bars in the bottom half of the view. Bar pitch is half
 * the view height, with mSpacing pixels left as a gap. Determinate mode lights bars in pairs
 * outward from the centre, and indeterminate mode sweeps a raised wave along the row.
 */
package com.zallavia.app.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class DigitBarProgressIndicator extends ProgressIndicator {

    public DigitBarProgressIndicator(Context context) {
        super(context);
    }

    public DigitBarProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitBarProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDrawIndeterminate(Canvas canvas, Paint paint, int width, int height, int frame) {
        if (width == 0 || height == 0) {
            return;
        }
        
        int barWidth = height / 2;
        // A bar no wider than the gap would have no visible body, so nothing is drawn.
        if (barWidth < mSpacing + 1) {
            return;
        }
        
        // Half the width is rounded up to whole bars and then doubled, so the count is even and
        // centred. For example, width 100 and height 20 give barWidth 10, 10 bars, and a start x
        // of 0.
        int numBars = (width / 2 + barWidth - 1) / barWidth * 2;
        
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2B80CD);
        
        int offset;
        int i, x0 = width / 2 - barWidth * numBars / 2;
        
        // The wave position cycles over the bars, capped at 64 frames.
        int maxFrame = Math.min(numBars, 64);
        frame = frame % maxFrame;
        // Bars around the current frame are raised, forming a moving wave
        for (i = 0, x0 = width / 2 - barWidth * numBars / 2; i < numBars; i++, x0 += barWidth) {
            // The eight bars behind the frame bar form a symmetric hump: offsets of 1/8, 1/4 and
            // 1/2 of barWidth rise to a full barWidth at frame-4 and frame-5, then fall back in
            // reverse.
            if (i == frame - 1 || i == frame - 1 - 7) {
                offset = barWidth / 8;
            } else if (i == frame - 2 || i == frame - 2 - 5) {
                offset = barWidth / 4;
            } else if (i == frame - 3 || i == frame - 3 - 3) {
                offset = barWidth / 2;
            } else if (i == frame - 4 || i == frame - 4 - 1) {
                offset = barWidth;
            } else if (i == frame) {
                offset = 0;
                // Moving frame up by maxFrame repeats the hump maxFrame bars later, so while the
                // head is near the left edge its tail appears at the right end.
                frame += maxFrame;
            } else {
                offset = 0;
            }
            final int y0 = height - offset;
            canvas.drawRect(x0, y0 - (barWidth - mSpacing), x0 + barWidth - mSpacing, y0, paint);
        }
    }

    @Override
    public void onDrawProgress(Canvas canvas, Paint paint, int width, int height, float progress) {
        if (width == 0 || height == 0) {
            return;
        }
        
        int barWidth = height / 2;
        if (barWidth < mSpacing + 1) {
            return;
        }
        
        int numBars = (width / 2 + barWidth - 1) / barWidth * 2;
        
        progress = Math.min(1.0F, progress);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2B80CD);
        
        int i, x0, x;
        
        // Each side gets half the bars times progress, truncated; 10 bars at progress 0.5 light 2
        // per side.
        int numBars2 = (int) (numBars / 2 * progress);
        
        // Bars grow outward from the center in both directions
        for (i = 0, x = width / 2 - barWidth, x0 = width / 2; i < numBars2; i++, x -= barWidth, x0 += barWidth) {
            // Bars span from barWidth down to the bottom, which is the lower half of the view
            // because barWidth is half the height.
            canvas.drawRect(x, barWidth, x + barWidth - mSpacing, height, paint);
            canvas.drawRect(x0, barWidth, x0 + barWidth - mSpacing, height, paint);
        }
    }
    
    /**
     * Gap in raw pixels between bars, not scaled by density.
     */
    public int mSpacing = 2;

}
