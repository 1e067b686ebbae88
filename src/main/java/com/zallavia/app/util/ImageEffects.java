package com.zallavia.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Drawing and placeholder effects for the older screens.
 */
public class ImageEffects {

    /** The app's logo, greyed, centred in the space it is given: a placeholder while a list loads. */
    public static View createTintedLogo(Context context) {
        ImageView logo = new ImageView(context);
        logo.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        logo.setScaleType(ImageView.ScaleType.CENTER);
        logo.setColorFilter(0xffd0d0d0, PorterDuff.Mode.SRC_IN);
        return logo;
    }

    /**
     * Shows a spinner in place of the refresh item while a reload runs; the returned Runnable,
     * run when the reload ends, puts the item back.
     */
    public static Runnable startRefreshAnimation(final Activity activity, final MenuItem item) {
        if (item != null) {
            item.setActionView(new ProgressBar(activity));
        }
        return new Runnable() {
            @Override
            public void run() {
                if (item != null) {
                    item.setActionView(null);
                }
            }
        };
    }

    /** Draws the text in the given colour over a one-pixel white shadow below it. */
    public static void drawTextWithShadow(Canvas canvas, Paint paint, String text, float x, float y, int color) {
        int oldColor = paint.getColor();
        paint.setColor(0xffffffff);
        canvas.drawText(text, x, y + 1, paint);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
        paint.setColor(oldColor);
    }
}
