package com.zallavia.app.activities.layouts;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.zallavia.app.common.User;

/** How the store screen is laid out on a device class, and the menu items it adds. */
public abstract class DetailLayoutStrategy {
    protected Activity activity;
    protected User store;

    /** Whether the store's name and follow button sit in a header above the tabs. */
    public boolean usesCompactHeader() {
        return true;
    }

    /** Called once the screen's views are set. */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** The store, once its details have loaded. */
    public void setStore(User store) {
        this.store = store;
    }

    public boolean createOptionsMenu(Menu menu) {
        return false;
    }

    public boolean prepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean optionsItemSelected(MenuItem item) {
        return false;
    }
}
