/*
 * Hosts ThingPagerFragment with the intent's extras as its arguments, and reports true for both
 * hasCustomToolbarLayout and useUpNavigation.
 */
package com.zallavia.app.activities.thing;

import app.article.ThingPagerFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zallavia.app.common.PlusActivity;

public class ThingPagerActivity extends PlusActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();

        final Intent intent = getIntent();

        final Fragment f = new ThingPagerFragment();
        f.setArguments(intent.getExtras());

        Bundle args = f.getArguments();
        // When the intent carries any extras, the action bar title is set to an empty string; with
        // no extras the title is left untouched.
        if (args != null) {
            getResources();
            String name = "";
            if (name != null) {
                actionBar.setTitle(name);
            }
        }

        showFragment(f);
    }

    @Override
    public boolean hasCustomToolbarLayout() {
        return true;
    }

    public boolean useUpNavigation() {
        return true;
    }
}
