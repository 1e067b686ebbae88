package com.zallavia.app.activities.pages;

import android.view.View;

import com.zallavia.app.activities.tabs.TabPage;

/** A tab of the store screen: its key, its view in the pager, and a load when it is first shown. */
public interface StoreTabPage extends TabPage {
    String getTabKey();

    void setTabKey(String key);

    View getView();

    /** Loads the page's content the first time; later calls keep what is shown. */
    void activate();
}
