// Stand-in for HoloEverywhere's widget ArrayAdapter: the platform ArrayAdapter under the library's name.
package org.holoeverywhere.widget;

import android.content.Context;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
    public ArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}
