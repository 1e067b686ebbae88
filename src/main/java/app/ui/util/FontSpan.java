/*
 * Span that sets one typeface, loaded through FontUtils at construction, on both the drawing paint
 * and the measuring paint, so measured widths match the drawn font.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontSpan extends MetricAffectingSpan {

    public Typeface typeface;

    public FontSpan(Context context, String fontName) {
        this.typeface = FontUtils.loadFont(context, fontName);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }
}
