// Stand-in for the card scanner's screen helper: density-independent pixels to pixels.
package com.jumio.commons.utils;

import android.content.Context;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
