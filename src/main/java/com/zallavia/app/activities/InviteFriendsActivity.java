/*
 * Lists people to invite in one of two modes, chosen by the intent's "type" extra. For "tw" or
 * "fb", a SocialInviteAdapter fetches friends from the server. Any other value, including a
 * missing one, lists the device's contact emails through a CursorLoader that a search box can
 * filter. Both adapters build rows with createRowView and restyle them with styleInviteButton.
 * sendInvite records an accepted invite in the adapter's sent set and redraws the list, so the row
 * comes back styled as sent. onCreate must compute the pixel sizes and the footer before it
 * creates an adapter, because both are read from there.
 */
package com.zallavia.app.activities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import androidx.appcompat.widget.SearchView;
import com.zallavia.app.R;
import com.zallavia.app.data.Analytics;
import com.zallavia.app.common.FancyActivity;
import app.api.request.FancyApi;
import app.ui.util.DeviceUtils;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.ProgressSpinner;

public class InviteFriendsActivity extends FancyActivity {
	ListView listView;
	/**
	 * Stays null in the social modes; onCreateOptionsMenu uses that to decide whether to offer
	 * search.
	 */
	ContactsAdapter contactsAdapter = null;
	View spinnerView;
	/**
	 * Built only in the social modes and read by SocialInviteAdapter, from its constructor onward.
	 */
	View footerLayout;
	TextView errorMessage;

	/**
	 * The size fields below are pixel values computed in onCreate; a row built before then would
	 * get zero padding and a zero-sized thumbnail.
	 */
	boolean isLarge;
	int rowSpacing;
	int sidePadding;
	int thumbnailSize;

	// builds a list row: thumbnail, name and detail lines, invite button and a divider below
	View createRowView(Context context) {
		// The holder is stored as the row's tag so binding code can reach the child views without
		// looking them up.
		RowHolder holder = new RowHolder();
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		rowLayout.setPadding(sidePadding, 0, sidePadding, 0);
		rowLayout.setTag(holder);

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER);
		holder.thumbnail = new FancyImageView(context);
		holder.inviteButton = new TextView(context);
		holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		contentLayout.addView(holder.thumbnail, new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));

		// Zero width with weight 1 makes the text column take whatever width the thumbnail and the
		// button leave.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, thumbnailSize);
		textParams.leftMargin = textParams.rightMargin = rowSpacing;
		textParams.weight = 1.0f;
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		contentLayout.addView(textLayout, textParams);

		holder.name = new TextView(context);
		holder.name.setTextSize(isLarge ? 16 : 14);
		holder.name.setTextColor(0xFF4E4E4E);
		holder.name.setSingleLine();
		holder.name.setEllipsize(TextUtils.TruncateAt.END);

		holder.detail = new TextView(context);
		holder.detail.setTextSize(isLarge ? 14 : 12);
		holder.detail.setTextColor(0xFFA7A7A7);
		holder.detail.setSingleLine();
		holder.detail.setEllipsize(TextUtils.TruncateAt.END);

		textLayout.addView(holder.name, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textLayout.addView(holder.detail, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Every new row starts in the unsent style; binding restyles it for its item.
		styleInviteButton(holder.inviteButton, false);
		contentLayout.addView(holder.inviteButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rowLayout.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		View divider = new LinearLayout(context);
		divider.setBackgroundColor(0xFFE5E5E5);
		// The divider is 1 raw pixel tall, not 1dp.
		rowLayout.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

		return rowLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isLarge = DeviceUtils.isLargeScreen();

		Resources res = getResources();
		float density = res.getDisplayMetrics().density;

		// Converts dp to pixels with rounding, for example 12dp at density 1.5 gives 18 + 0.5,
		// truncated to 18, and 50dp gives 75.5, truncated to 75.
		sidePadding = (int) ((isLarge ? 16 : 12) * density + 0.5f);
		thumbnailSize = (int) ((isLarge ? 66 : 50) * density + 0.5f);
		rowSpacing = (int) ((isLarge ? 10 : 8) * density + 0.5f);

		String inviteServiceMode = getIntent().getStringExtra("type");

		// create the main content
		setContentView(R.layout.listview);

		listView = (ListView) findViewById(R.id.listview);
		spinnerView = findViewById(R.id.spinner);
		errorMessage = (TextView) findViewById(R.id.error_message);

		// wait for the fetch to finish
		spinnerView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setBackgroundColor(0xFFFFFFFF);
		// Row spacing comes from each row's own divider, so the list divider is made transparent
		// and zero-height.
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		// Matching the cache colour hint to the white background keeps the list from drawing in
		// another colour while it scrolls.
		listView.setCacheColorHint(0xFFFFFFFF);

		// setup the action bar
		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.menu_item_invite);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		// add the list header
		{
			LinearLayout headerLayout = new LinearLayout(this);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			headerLayout.setPadding(sidePadding, (int) ((isLarge ? 20 : 12) * density + 0.5f), sidePadding, 0);

			TextView headerTextView = new TextView(this);
			// toUpperCase with no argument uses the device's default locale.
			headerTextView.setText(getString(R.string.invite_invite_button).toUpperCase());
			headerTextView.setTextSize(isLarge ? 15 : 14);
			headerTextView.setTypeface(null, Typeface.BOLD);
			headerTextView.setTextColor(0xFFA7A7A7);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = (int) (5 * density + 0.5f);
			headerLayout.addView(headerTextView, params);
			// the header text keeps these params, so its margins end up at 3dp
			params.topMargin = params.bottomMargin = (int) (3 * density + 0.5f);

			View line = new View(this);
			line.setBackgroundColor(0xFFA7A7A7);
			// A 2-pixel rule under the header text.
			headerLayout.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));

			listView.addHeaderView(headerLayout);
		}

		// setup the list adapter
		if ("tw".equals(inviteServiceMode) || "fb".equals(inviteServiceMode)) {
			final int footerPadding = (int) (5 * density + 0.5f);
			LinearLayout footer = new LinearLayout(this);
			footer.setOrientation(LinearLayout.VERTICAL);
			footer.setPadding(footerPadding, 2 * footerPadding, footerPadding, 2 * footerPadding);
			footer.setGravity(Gravity.CENTER);
			ProgressSpinner spinner = new ProgressSpinner(this);
			footer.addView(spinner, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// This must be set before the adapter below is created, because its constructor makes
			// the footer visible.
			footerLayout = footer;
			footerLayout.setVisibility(View.GONE);
			// Passing false makes the spinner footer unselectable.
			listView.addFooterView(footerLayout, null, false);
			// The adapter starts its own server request as soon as it is constructed.
			listView.setAdapter(new SocialInviteAdapter(this, inviteServiceMode));

			Analytics.trackPageView("/invitefriends/" + inviteServiceMode, this);
		} else // invite via contacts
		{
			spinnerView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

			contactsAdapter = new ContactsAdapter(this);
			listView.setAdapter(contactsAdapter);
			// With null arguments the loader runs the unfiltered query; loader id 0 is also the
			// one restartLoader replaces during search.
			getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

			// track the event
			Analytics.trackPageView("/invitefriends/contacts", this);
		}
	}

	LoaderManager.LoaderCallbacks loaderCallbacks = new LoaderManager.LoaderCallbacks() {
		@Override
		public Loader onCreateLoader(int ignored, Bundle args) {
			CursorLoader loader;

			// A query is wrapped in percent signs so it matches anywhere in the email address or
			// the contact name: "ann" becomes "%ann%", which matches "Joanna". An empty query
			// gives "%%", which matches every row.
			if (args != null && args.containsKey("query")) {
				String filterExpression = "%" + args.getString("query") + "%";

				// Rows are ordered by the primary display name using the device's localized
				// collation.
				loader = new CursorLoader(	InviteFriendsActivity.this, Email.CONTENT_URI, null,
											Email.DATA + " LIKE ? OR " + Contacts.DISPLAY_NAME + " LIKE ?",
											new String[] { filterExpression, filterExpression },
											Email.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC");
			} else {
				loader = new CursorLoader(	InviteFriendsActivity.this, Email.CONTENT_URI, null, null, null,
											Email.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC");
			}

			return loader;
		}

		@Override
		public void onLoadFinished(Loader arg0, Object cursorObject) {
			Cursor c = (Cursor) cursorObject;

			// swapCursor leaves the previous cursor open, because the loader owns the cursors it
			// delivers and closes them itself.
			contactsAdapter.swapCursor(c);

			// A search with no matches also lands in the else branch, hiding the list and showing
			// the no-email message.
			if (c.getCount() > 0) {
				spinnerView.setVisibility(View.GONE);
				errorMessage.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				spinnerView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(R.string.invite_no_email_found);
			}
		}

		@Override
		public void onLoaderReset(Loader arg0) {
			// Drops the adapter's reference before the loader closes the cursor, then goes back to
			// the loading state.
			contactsAdapter.swapCursor(null);
			spinnerView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search item is added only in contacts mode, because only the contact loader takes a
		// query.
		if (contactsAdapter != null) {
			ActionBar actionBar = getSupportActionBar();
			SearchView searchView = new SearchView(actionBar.getThemedContext());

			searchView.setQueryHint(getString(R.string.search_for_things));

			final MenuItem searchItem = menu.add(R.string.invite_searchbox_hint);
			searchItem.setIcon(R.drawable.action_search);
			searchItem.setActionView(searchView);
			// With collapse-action-view the item shows as an icon that expands into the search
			// field.
			searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting only closes the field; filtering has already happened as the text
					// changed.
					searchItem.collapseActionView();
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Each change in the text restarts loader 0 with the new query, and the new
					// cursor reaches the adapter through onLoadFinished.
					Bundle args = new Bundle();
					args.putString("query", newText);
					getSupportLoaderManager().restartLoader(0, args, loaderCallbacks);
					return true;
				}
			});
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		// Any item other than home is reported as not handled.
		return false;
	}

	/**
	 * Returns the sent flag so callers attach a click handler only to unsent rows. The sent style
	 * also clears the handler, and the unsent style leaves any existing handler in place.
	 */
	private boolean styleInviteButton(TextView buttonView, boolean sent) {
		if (sent) {
			buttonView.setTextSize(isLarge ? 17 : 14);
			buttonView.setBackgroundResource(R.drawable.button_border_gray);
			buttonView.setPadding(sidePadding, rowSpacing, sidePadding, rowSpacing);
			buttonView.setTypeface(null, Typeface.NORMAL);
			buttonView.setTextColor(0xFF606060);
			buttonView.setText(R.string.invite_button_sent);
			buttonView.setOnClickListener(null);
		} else {
			buttonView.setTextSize(isLarge ? 17 : 14);
			buttonView.setBackgroundResource(R.drawable.button_border_green);
			buttonView.setPadding(sidePadding, rowSpacing, sidePadding, rowSpacing);
			buttonView.setText(R.string.invite_button_invite);
			buttonView.setTypeface(null, Typeface.BOLD);
			buttonView.setTextColor(0xFFFFFFFF);
		}

		return sent;
	}

	/** The child views of a row built by createRowView. */
	static class RowHolder {
		FancyImageView thumbnail;
		TextView name;
		TextView detail;
		TextView inviteButton;
	}

	/** Sends one invite and marks the row's button sent once the server takes it. */
	void sendInvite(final TextView button, final java.util.Set<Object> sent, final Object key, String param) {
		// The server receives a single parameter of the form "kind:value", such as
		// "email_addresses:" followed by the address.
		FancyApi.InviteFriends request = new FancyApi.InviteFriends(this);
		request.params = new String[] { param };
		request.start(new FancyApi.ApiListener() {
			@Override
			public void onResult(FancyApi.ResponseMap result) {
				// Recording the key and then invalidating the views makes every visible row
				// rebind, so this row's button picks up the sent style. On error only a toast
				// appears, and the row can be tapped again.
				sent.add(key);
				listView.invalidateViews();
			}

			@Override
			public void onError(String message) {
				Toast.makeText(InviteFriendsActivity.this, message, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/** The contact email rows of the loader's cursor. */
	class ContactsAdapter extends CursorAdapter {
		/**
		 * Keys are email strings, and the set lives only as long as this adapter.
		 */
		final java.util.Set<Object> sent = new java.util.HashSet<>();

		ContactsAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, android.view.ViewGroup parent) {
			return createRowView(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final RowHolder holder = (RowHolder) view.getTag();
			// Both columns are looked up by name on every bind.
			final String email = cursor.getString(cursor.getColumnIndex(Email.DATA));
			holder.name.setText(cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY)));
			holder.detail.setText(email);
			// Contact rows show no picture, so reset clears any image left in a recycled row.
			holder.thumbnail.reset();
			// The handler is attached only while the address is not yet in the sent set.
			if (!styleInviteButton(holder.inviteButton, sent.contains(email))) {
				holder.inviteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendInvite(holder.inviteButton, sent, email, "email_addresses:" + email);
					}
				});
			}
		}
	}

	/** The linked network's friends to invite ("tw" or "fb"), a page at a time from the server. */
	class SocialInviteAdapter extends BaseAdapter implements FancyApi.PagedListener<Long> {
		final String type;
		final FancyApi.ResultList items = new FancyApi.ResultList();
		/**
		 * Keys are the item objects themselves, so a row counts as sent only while the same item
		 * object is in the list.
		 */
		final java.util.Set<Object> sent = new java.util.HashSet<>();

		SocialInviteAdapter(Context context, String type) {
			this.type = type;
			FancyApi.FindFriendsInvite request = new FancyApi.FindFriendsInvite(context, 30, null);
			// For "tw" the query string begins "&thumbnail=160&type=tw", and its count takes the
			// request's pageSize.
			request.queryString = "&thumbnail=160&type=" + type + "&count=" + request.pageSize;
			// The footer spinner stays visible until onResult or onError hides it.
			footerLayout.setVisibility(View.VISIBLE);
			request.start(this);
		}

		@Override
		public void onResult(FancyApi.ResultList result, FancyApi.PageCursors<Long> cursors) {
			// New results are appended to the items already held, and the list is revealed after
			// the first response.
			items.addAll(result);
			footerLayout.setVisibility(View.GONE);
			spinnerView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			notifyDataSetChanged();
		}

		/**
		 * The list stays hidden and the server's message takes its place.
		 */
		@Override
		public void onError(String message) {
			footerLayout.setVisibility(View.GONE);
			spinnerView.setVisibility(View.GONE);
			errorMessage.setVisibility(View.VISIBLE);
			errorMessage.setText(message);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are list positions, not server ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			View view = convertView != null ? convertView : createRowView(parent.getContext());
			final RowHolder holder = (RowHolder) view.getTag();
			final FancyApi.ResponseMap user = items.get(position);
			holder.name.setText(user.getString("fullname"));
			holder.detail.setText(user.getString("username"));
			holder.thumbnail.setImageUrl(user.getString("image_url"));
			// The handler is cleared first so a recycled row never keeps the previous user's
			// handler.
			holder.inviteButton.setOnClickListener(null);
			// Only "tw" rows get a click handler; "fb" rows show the invite style but respond to
			// no tap.
			if (!styleInviteButton(holder.inviteButton, sent.contains(user)) && "tw".equals(type)) {
				holder.inviteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Twitter invites send the user's numeric twitter_id under the
						// "twitter_ids" key.
						sendInvite(holder.inviteButton, sent, user, "twitter_ids:" + user.getLong("twitter_id"));
					}
				});
			}
			return view;
		}
	}
}
