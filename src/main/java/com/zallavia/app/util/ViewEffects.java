package com.zallavia.app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Touch feedback and small stock views for the older screens.
 */
public class ViewEffects {

    /** While pressed, the view is drawn darker ("darken") or lighter ("lighten"). */
    public static void applyEffect(View view, String effect) {
        if (view == null) {
            return;
        }
        int tint = "lighten".equals(effect) ? 0x40ffffff : 0x40000000;
        StateListDrawable pressed = new StateListDrawable();
        pressed.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(tint));
        view.setForeground(pressed);
    }

    /** A one-pixel line of the given colour, with top and bottom margins in dp, for a LinearLayout. */
    public static View createDivider(Context context, int color, int topDp, int bottomDp) {
        float density = context.getResources().getDisplayMetrics().density;
        View line = new View(context);
        line.setBackgroundColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.topMargin = (int) (topDp * density + 0.5f);
        lp.bottomMargin = (int) (bottomDp * density + 0.5f);
        line.setLayoutParams(lp);
        return line;
    }

    /** A spinner centred in its own frame, shown while a screen loads. */
    public static View createLoadingView(Context context) {
        LinearLayout frame = new LinearLayout(context);
        frame.setGravity(Gravity.CENTER);
        frame.addView(new ProgressBar(context));
        return frame;
    }
}
