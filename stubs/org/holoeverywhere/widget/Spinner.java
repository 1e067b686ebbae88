// Stand-in for HoloEverywhere's Spinner: the platform Spinner, taking the library's item-selection listener.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Spinner extends android.widget.Spinner {
    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener gets only the position; HoloEverywhere's passes parent, view, position and id.
     */
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                listener.onNothingSelected();
            }
        });
    }
}
