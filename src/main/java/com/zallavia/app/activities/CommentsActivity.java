/*
 * Opens the comments screen for one item whose data arrives as serialized bytes in the intent
 * extra "thing", and finishes at once if those bytes cannot be parsed. A centred spinner fills the
 * screen while a CommentFetcher loads the item's comments. On success the spinner is hidden and a
 * CommentsFragment holding both the item and its comments is added over the content area. Errors
 * show a toast, and errors and cancels both close the activity.
 */
package com.zallavia.app.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.zallavia.app.R;
import com.zallavia.app.api.CommentFetcher;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.ResponseMap;
import com.zallavia.app.api.OrderCallback;
import com.zallavia.app.common.FancyActivity;

import org.holoeverywhere.widget.Toast;

public class CommentsActivity extends FancyActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ResponseMap thing;
		try
		{
			// Any failure while reading or parsing the extra, including a missing extra, is caught
			// and closes the screen before any view is built.
			thing = ResponseMap.fromBytes(getIntent().getByteArrayExtra("thing"));
		}
		catch (Throwable t)
		{
			finish();
			return;
		}

		final View spinnerView = getLayoutInflater().inflate(R.layout.spinner_center, null);
		setContentView(spinnerView);

		ActionBar ab = getSupportActionBar();

		ab.setTitle(R.string.comment_view_title);
		ab.setSubtitle(thing.getString("name"));

		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		int thingId = thing.getInt("thing_id");
		CommentFetcher commentFetcher = new CommentFetcher(this);

		commentFetcher.setParams(thingId, 20);
		commentFetcher.fetch(new OrderCallback()
		{
			@Override
			public final void onError(String message)
			{
				Toast.makeText(CommentsActivity.this, message, Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public final void onCancel()
			{
				finish();
			}

			@Override
			public final void onSuccess(ResultList commentData, long serviceTime)
			{
				// An empty or null comment list still gets a fragment rather than closing the
				// screen.
				spinnerView.setVisibility(View.GONE);

				if (commentData == null)
				{
					commentData = new ResultList();
				}

				CommentsFragment commentsFragment = new CommentsFragment();
				commentsFragment.setData(thing, commentData);

				try
				{
					// The callback can arrive after the activity has saved its state, and
					// commitAllowingStateLoss avoids the exception a plain commit would throw
					// then; anything else thrown here is swallowed.
					getSupportFragmentManager().beginTransaction().add(android.R.id.content, commentsFragment, "main").commitAllowingStateLoss();
				}
				catch (Throwable t)
				{
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;

		switch (item.getItemId())
		{
			case android.R.id.home:
				navigateUp();
				break;

			default:
				// Items other than the home button are left to the superclass, and its answer is
				// returned.
				consumed = super.onOptionsItemSelected(item);
				break;
		}

		return consumed;
	}
}
