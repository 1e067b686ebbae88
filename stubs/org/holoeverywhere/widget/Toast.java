// Stand-in for HoloEverywhere's Toast: the platform Toast under the library's name.
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {
    public Toast(Context context) {
        super(context);
    }
}
