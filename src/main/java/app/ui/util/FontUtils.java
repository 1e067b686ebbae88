/*
 * Resolves font aliases to asset names and loads each typeface from assets at most once, keeping
 * it in a shared static cache. Lookups that fail fall back to the cached regular font, or to the
 * platform default when that is not cached yet. loadFontFromAttributes reads a font name from a
 * view's XML attributes and passes it through the same path.
 */
package app.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.zallavia.app.R;

import java.util.HashMap;

public class FontUtils {
    public static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();
    public static String mediumFontName = "roboto-medium";
    public static String regularFontName = "roboto-regular";

    public static Typeface loadFont(Context context, String fontName) {
        // With no context the assets cannot be opened, so only an already cached regular font, or
        // Typeface.DEFAULT, can be returned.
        if (context == null) {
            Typeface defaultFont = fontCache.get("roboto-regular");
            if (defaultFont == null) {
                defaultFont = Typeface.DEFAULT;
            }
            return defaultFont;
        }
        // Matching ignores case. For example, "Bold" becomes "bold" and maps to "roboto-bold".
        // Unknown names and null both resolve to "roboto-regular".
        if (fontName != null) {
            String lfn = fontName.toLowerCase();
            if ("bold".equals(lfn) || "roboto-bold".equals(lfn)) {
                fontName = "roboto-bold";
            } else if ("medium".equals(lfn) || "roboto-medium".equals(lfn)) {
                fontName = "roboto-medium";
            } else if ("regular".equals(lfn) || "roboto-regular".equals(lfn)) {
                fontName = "roboto-regular";
            } else if ("light".equals(lfn) || "roboto-light".equals(lfn)) {
                fontName = "roboto-light";
            } else if ("condensed-regular".equals(lfn) || "robotocondensed-regular".equals(lfn)) {
                fontName = "robotocondensed-regular";
            } else if ("condensed-light".equals(lfn) || "robotocondensed-light".equals(lfn)) {
                fontName = "robotocondensed-light";
            } else if ("merriweather-bold".equals(lfn)) {
                fontName = "merriweather-bold";
            } else if ("fancy".equals(lfn) || "gothamrnd-medium".equals(lfn)) {
                fontName = "gothamrnd-medium";
            } else {
                fontName = "roboto-regular";
            }
        } else {
            fontName = "roboto-regular";
        }

        Typeface tf = fontCache.get(fontName);
        if (tf == null) {
            try {
                // Loads "font/<name>.ttf" from assets. Only a successful load is cached, so a
                // failed name is tried again on the next call.
                tf = Typeface.createFromAsset(context.getAssets(), "font/" + fontName + ".ttf");
                if (tf != null) {
                    fontCache.put(fontName, tf);
                } else {
                    tf = fontCache.get("roboto-regular");
                    if (tf == null) {
                        tf = Typeface.DEFAULT;
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();

                tf = fontCache.get("roboto-regular");
                if (tf == null) {
                    tf = Typeface.DEFAULT;
                }
            }
        }
        return tf;
    }

    public static Typeface loadFontFromAttributes(Context context, AttributeSet attrs) {
        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.Fancy);
        String fontName = null;
        if (ta != null) {
            // Reads the string at index 28 of the Fancy styleable. The array is recycled right
            // after this single read.
            fontName = ta.getString(28);
            ta.recycle();
        }
        // Returns null rather than a default when the attribute is absent, so callers can keep
        // their current typeface.
        if (fontName == null) {
            return null;
        }
        return loadFont(context, fontName);
    }
}
