/*
 * Shows the gift recommendation feed in one fragment that fills a frame built in code, with Up
 * handled by navigateUp.
 */
package com.zallavia.app.activities;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import app.feed2.FeedLoader;

public class GiftExpertActivity extends FancyActivity {

  private FancyBoxListFragment feedFragment;
  
  private boolean loaded = false;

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
    // The frame needs this fixed id so that, after the activity is recreated, the fragment manager
    // hands back the fragment it restored into it instead of a second one being added.
    frame.setId(R.id.container_profile_lists);
    setContentView(frame);

    getIntent().getStringExtra("title");
    ab.setTitle(R.string.gift_expert_actionbar_title);

    feedFragment = (FancyBoxListFragment) getSupportFragmentManager().findFragmentById(R.id.container_profile_lists);
    if (feedFragment == null) {
      feedFragment = new FancyBoxListFragment();
      Bundle args = new Bundle();
      // Arguments are set only on a newly made fragment; a restored one keeps the arguments it was
      // first given.
      args.putInt("feedtype", FeedLoader.FeedType.GIFT_RECOMMEND.code);
      feedFragment.setArguments(args);
      getSupportFragmentManager().beginTransaction().add(R.id.container_profile_lists, feedFragment).commit();
    }
    // Runs for both the new and the restored fragment.
    feedFragment.setShowHeader(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    boolean result =  super.onCreateOptionsMenu(menu);
      
    return result;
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
