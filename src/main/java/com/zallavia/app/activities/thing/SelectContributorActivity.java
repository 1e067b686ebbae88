/*
 * Shows ContributorSearchFragment as the screen's single fragment, with the launching intent's
 * extras as its arguments.
 */
package com.zallavia.app.activities.thing;

import app.feed.ContributorSearchFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zallavia.app.common.PlusActivity;

public class SelectContributorActivity extends PlusActivity {
    /**
     * Adds no extras, so an intent built only here gives the fragment null arguments.
     */
    public static Intent createIntent(Context context) { return new Intent(context, SelectContributorActivity.class); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();

        final Intent intent = getIntent();

        final Fragment f = new ContributorSearchFragment();
        f.setArguments(intent.getExtras());

        Bundle args = f.getArguments();
        // The title resource is applied only when extras exist, so a caller must add some extra to
        // a createIntent intent for the title to change from its default.
        if (args != null) {
            // title string resource
            String name = getResources().getString(2131756184);
            if (name != null) {
                actionBar.setTitle(name);
            }
        }

        showFragment(f);
    }

    public boolean useUpNavigation() {
        return true;
    }
}
