/*
 * Shows the items of one user's list in a feed fragment that fills a frame built in code. The
 * owner id, owner name, list id and list title come from intent extras, and the title bar shows
 * the owner name and list title joined by " : ".
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import app.feed2.FeedLoader;

public class ListItemsActivity extends FancyActivity {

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
    // The id extras default to 0 when absent.
    final int ownerId = intent.getIntExtra("user.id", 0);
    final String ownerName = intent.getStringExtra("user.name");
    final long listId = intent.getLongExtra("list.id", 0);
    final String title = intent.getStringExtra("list.title");
    ab.setTitle(ownerName + " : " + title);

    // Built on every create but used only for a newly made fragment; a restored fragment keeps the
    // arguments it was first given.
    Bundle bundle = new Bundle();
    bundle.putInt("feedtype", FeedLoader.FeedType.USER_LIST.code);
    bundle.putInt("feedid", ownerId);
    // The list id travels as a string, so 42 becomes "42".
    bundle.putString("feedparam", String.valueOf(listId));
    FancyBoxListFragment feedFragment = (FancyBoxListFragment) getSupportFragmentManager().findFragmentById(R.id.container_profile_lists);
    if (feedFragment == null) {
      feedFragment = new FancyBoxListFragment();
      feedFragment.setArguments(bundle);
      getSupportFragmentManager().beginTransaction().add(R.id.container_profile_lists, feedFragment).commit();
    }
    feedFragment.setShowHeader(false);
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
