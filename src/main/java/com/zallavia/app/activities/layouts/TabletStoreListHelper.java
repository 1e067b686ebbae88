package com.zallavia.app.activities.layouts;

import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.util.ViewUtils;

/** On a tablet the store list keeps wide margins at its sides. */
public class TabletStoreListHelper extends StoreListHelper {
    @Override
    public void attachList(LinearLayout root, ListView list) {
        ViewUtils.setPaddingDp(root, 80.0f, 0.0f, 80.0f, 0.0f);
        root.addView(list);
    }
}
