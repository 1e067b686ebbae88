package com.zallavia.app.activities.deals;

import android.widget.LinearLayout;
import android.widget.ListView;

/** On a tablet the deal list keeps to the middle half of a wide container. */
public class TabletListHelper extends ListHelper {
    @Override
    public void setup(LinearLayout layout, ListView list) {
        int side = width > height ? width / 4 : 0;
        layout.setPadding(side, 0, side, 0);
        layout.addView(list);
    }
}
