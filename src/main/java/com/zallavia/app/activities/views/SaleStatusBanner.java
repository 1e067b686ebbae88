/*
 * A horizontal strip, centered on a pale yellow background, holding the platform's alarm-clock
 * icon followed by a text. Callers set the text and can hide the icon, which then takes no space.
 */
package com.zallavia.app.activities.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The strip over a sale telling how long it runs, with a clock icon. */
public class SaleStatusBanner extends LinearLayout {
    private final ImageView icon;
    private final TextView text;

    public SaleStatusBanner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#fff6d5"));
        // 8dp in pixels, truncated: at density 2.0 this is 16px, used for the strip's padding and
        // for the gap between icon and text.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_lock_idle_alarm);
        addView(icon);
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        addView(text);
    }

    public void setIconVisible(boolean visible) {
        icon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(CharSequence message) {
        text.setText(message);
    }
}
