/*
 * Shows a feed fragment set up entirely by the caller's intent: the title and optional subtitle go
 * to the action bar, and all extras become the fragment's arguments. Unlike the other feed screens
 * here, it turns the fragment's header on.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;

public class MultiFeedActivity extends FancyActivity {

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    final ActionBar ab = getSupportActionBar();
    ab.setDisplayShowHomeEnabled(true);
    ab.setDisplayShowTitleEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);

    // add the feedview and set the fragments
    FrameLayout frame = new FrameLayout(this);
    frame.setId(R.id.container_profile_lists);
    setContentView(frame);

    final Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    String subtitle = intent.getStringExtra("subtitle");
    ab.setTitle(title);
    // Without the extra, the action bar's subtitle is left as it is.
    if (subtitle != null) {
      ab.setSubtitle(subtitle);
    }

    FancyBoxListFragment feedFragment = (FancyBoxListFragment) getSupportFragmentManager().findFragmentById(R.id.container_profile_lists);
    if (feedFragment == null) {
      feedFragment = new FancyBoxListFragment();
      // The whole extras bundle is passed, so the caller must put in it whatever the fragment
      // reads.
      feedFragment.setArguments(intent.getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.container_profile_lists, feedFragment).commit();
    }
    feedFragment.setShowHeader(true);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home:
      navigateUp();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
