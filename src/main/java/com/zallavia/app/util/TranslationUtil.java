package com.zallavia.app.util;

import android.view.View;

/**
 * Reads and sets a view's vertical translation in whole pixels.
 */
public class TranslationUtil {

    public static int getTranslationY(View view) {
        return (int) view.getTranslationY();
    }

    public static void setTranslationY(View view, int y) {
        view.setTranslationY(y);
    }
}
