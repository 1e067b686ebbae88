// Stand-in for the card scanner's environment: the card-number typeface, here the platform's monospace face.
package com.jumio.bam.environment;

import android.content.Context;
import android.graphics.Typeface;

public final class BamEnvironment {
    private BamEnvironment() {
    }

    public static Typeface loadOcraFontTypeface(Context context) {
        return Typeface.MONOSPACE;
    }
}
