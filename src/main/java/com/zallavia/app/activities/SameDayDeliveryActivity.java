/*
 * Shows a SameDayDeliveryFragment, built from the intent's extras and tagged "sdd", inside a
 * full-screen FrameLayout, with the home button closing the activity.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;

public class SameDayDeliveryActivity extends FancyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.sale_sameday_delevery);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        FrameLayout layout = new FrameLayout(this);
        // Reuses the container_profile_lists id as the fragment container.
        layout.setId(R.id.container_profile_lists);
        setContentView(layout);
        // After recreation the fragment manager restores the fragment, so one is added only when
        // there is no saved state.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(
                R.id.container_profile_lists, SameDayDeliveryFragment.newInstance(intent.getExtras()), "sdd").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret;
        switch (menuItem.getItemId()) {
        case android.R.id.home:
            finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(menuItem);
        }
        return ret;
    }
}
