package com.zallavia.app.activities.tabs;

/**
 * A page of a TabView's pager, told when it has slid into view.
 */
public interface TabPage {
    void onShown();
}
