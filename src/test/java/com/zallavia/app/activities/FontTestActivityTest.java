/*
 * Opens the font sample screen and checks its rows: the text size of the first row, an even row
 * count, and how many rows end in "px".
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The font sample screen: each size in the regular and the medium font, the pixel sizes first. */
@RunWith(RobolectricTestRunner.class)
public class FontTestActivityTest {
    @Test
    public void showsEachSizeInBothFonts() {
        FontTestActivity screen = Robolectric.setupActivity(FontTestActivity.class);
        LinearLayout rows = screen.findViewById(R.id.font_test_container);
        FancyTextView first = (FancyTextView) rows.getChildAt(0);
        // The first row is drawn at 26 pixels.
        assertEquals(26f, first.getTextSize(), 0f);
        // An even count fits one row per size in each of the two fonts.
        assertEquals(0, rows.getChildCount() % 2);
        // Exactly 70 rows have text ending in "px".
        assertEquals(70, countEndingWith(rows, "px"));
    }

    /**
     * Counts the rows whose text ends with the given suffix. Every child is cast to FancyTextView,
     * so a child of any other kind makes the cast throw.
     */
    private static int countEndingWith(LinearLayout rows, String unit) {
        int count = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((FancyTextView) rows.getChildAt(i)).getText().toString().endsWith(unit)) count++;
        }
        return count;
    }
}
