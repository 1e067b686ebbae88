/*
 * Draws a 1dp grey rounded rectangle with a 4dp corner radius, inset from a view's bounds by
 * density-scaled margins. ColumnLayout draws it over its children after they are drawn.
 */
package com.zallavia.app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

/** The rounded frame the older list screens draw around their content. */
public class ListDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float left, top, right, bottom;

    public ListDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // One dp wide, because the stroke width is the density in pixels.
        paint.setStrokeWidth(density);
        paint.setColor(0xffd8d9da);
    }

    /** The frame's distance from each edge, in dp. */
    public void setInsets(float left, float top, float right, float bottom) {
        // Insets are stored in pixels: with density 2, setInsets(8, 0, 8, 0) on a 720px-wide view
        // gives a rectangle from x 16 to 704.
        this.left = left * density;
        this.top = top * density;
        this.right = right * density;
        this.bottom = bottom * density;
    }

    public void draw(Canvas canvas, int width, int height) {
        float radius = 4 * density;
        canvas.drawRoundRect(new RectF(left, top, width - right, height - bottom), radius, radius, paint);
    }

    /** A column with the frame drawn over its content. */
    public static class ColumnLayout extends LinearLayout {
        private final ListDecoration decoration;

        public ColumnLayout(Context context) {
            super(context);
            decoration = new ListDecoration(context);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children draw first, so the frame lands on top of them. ColumnLayout never sets
            // insets, so they stay zero and the frame follows the view's own edges.
            super.dispatchDraw(canvas);
            decoration.draw(canvas, getWidth(), getHeight());
        }
    }
}
