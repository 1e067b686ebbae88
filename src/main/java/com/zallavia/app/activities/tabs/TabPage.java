package com.zallavia.app.activities.tabs;

/** A page of a tabbed pager: told when its slide-in has ended. */
public interface TabPage {
    void onShown();
}
