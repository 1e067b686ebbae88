/*
 * Hosts a single list fragment for the fancy-box feed inside a FrameLayout created in code, under
 * an action bar with up navigation. On first creation the fragment gets the FANCY_BOX feed type in
 * its arguments and is added. After recreation the fragment already in the container is looked up
 * instead.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import app.feed2.FeedLoader;

public class FancyBoxListActivity extends FancyActivity {
	private boolean isTablet = false;
	private FancyBoxListFragment listFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		FrameLayout contentLayout = new FrameLayout(this);
		// The container needs this id so the fragment can be added to it and found again after
		// recreation.
		contentLayout.setId(R.id.container_profile_lists);	
		setContentView(contentLayout);	
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		actionBar.setTitle(R.string.fancybox_title);
		
		// Reusing the restored fragment avoids adding a second copy on top of the one the fragment
		// manager brings back.
		if (savedInstanceState != null) {
			listFragment = (FancyBoxListFragment) getSupportFragmentManager().findFragmentById(R.id.container_profile_lists);
		}
		if (listFragment == null) {
			listFragment = new FancyBoxListFragment();
			Bundle args = new Bundle();
			args.putInt("feedtype", FeedLoader.FeedType.FANCY_BOX.code);
			listFragment.setArguments(args);      
			listFragment.setAutoLoad(false);
			
			getSupportFragmentManager().beginTransaction().add(R.id.container_profile_lists, listFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home triggers navigateUp; other items fall back to the superclass.
		boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                navigateUp();
                break;
        }
        if (!handled) {
			return super.onOptionsItemSelected(item);
		}
        return true;
	}
}
