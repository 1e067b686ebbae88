package com.zallavia.app.activities.layouts;

import android.widget.LinearLayout;
import android.widget.ListView;

/** On a phone the store list fills the screen. */
public class PhoneStoreListHelper extends StoreListHelper {
    @Override
    public void attachList(LinearLayout root, ListView list) {
        root.addView(list);
    }
}
