// Stand-in for HoloEverywhere's AdapterView: only its item-selection listener, which Spinner adapts to the platform's.
package org.holoeverywhere.widget;

public final class AdapterView {
    private AdapterView() {
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);

        void onNothingSelected();
    }
}
