package com.zallavia.app.activities.deals;

import android.widget.LinearLayout;
import android.widget.ListView;

/** On a phone the deal list fills the screen. */
public class PhoneListHelper extends ListHelper {
    @Override
    public void setup(LinearLayout layout, ListView list) {
        layout.addView(list);
    }
}
