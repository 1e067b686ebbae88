package com.zallavia.app.activities.layouts;

import android.app.Activity;
import android.view.View;

import app.ui.util.ViewUtils;

/** On a tablet the store's header and tabs keep wide margins at their sides. */
public class TabletDetailLayout extends DetailLayoutStrategy {
    @Override
    public void attach(Activity activity) {
        super.attach(activity);
        View content = activity.findViewById(android.R.id.content);
        ViewUtils.setPaddingDp(content, 40.0f, 0.0f, 40.0f, 0.0f);
    }
}
