// Stand-in for HoloEverywhere's ArrayAdapter: the platform ArrayAdapter, empty and showing spinner items by default.
package org.holoeverywhere;

import android.content.Context;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
    public ArrayAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
    }
}
