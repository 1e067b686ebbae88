/*
 * Shows a paged list of users in one of six modes chosen by the intent's "type" extra: a user's
 * followers, the users they follow, friends from a social network, matches from the phone's email
 * contacts, a search, or suggestions. onCreate maps the type to a tab code, sets the title, builds
 * the layout and starts the first load. For Google, the layout and the load wait until sign-in
 * yields an ID token. The header drawing, the loader dispatch and the analytics path all switch on
 * the same tab value, so a new mode needs a branch in each of them.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.lists.PagedListView;
import com.zallavia.app.data.Analytics;
import app.api.request.FancyApi;
import app.api.request.RequestTask;
import app.social.SocialHandler;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.common.User;
import app.ui.util.ViewUtils;
import com.zallavia.app.widgets.NicerProgressDialog;

import java.util.ArrayList;

public class FollowUsersActivity extends PlusActivity {
	
	/**
	 * Mode code from 0 to 5, set once in onCreate from the "type" extra; any other type calls
	 * finish().
	 */
	private int tab;
	private User user;
	/**
	 * The "param" extra: the network key ("tw", "fb" or "google-oauth2") in mode 2 and the query
	 * text in mode 4; it is also appended to analytics paths.
	 */
	private String extraParam;
	/**
	 * Pixels per dp and per sp, used to scale the header's text sizes and padding.
	 */
	private float density;
	private float scaledDensity;
	private LinearLayout contentLayout;
	PagedListView feedList;
	/**
	 * Contact addresses, read only in mode 3 and handed to the loader.
	 */
	private String[] emails = null;
	/**
	 * Set only after sign-in returns a non-null token in the Google flow; both onPrepareData and
	 * the account link read it.
	 */
	String googleToken = null;
	
	/**
	 * Shared by every onDraw pass; each pass sets size, color and bounds again before use.
	 */
	private Rect textBounds = new Rect();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		density = getResources().getDisplayMetrics().density;
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		
		// get parameters
		Intent intent = getIntent();
		// Only modes 0 and 1 read the user, for the title, the ids and the counts.
		user = (User) intent.getSerializableExtra("user");
		String type = intent.getStringExtra("type");
		extraParam = intent.getStringExtra("param");
		
		if ("followers".equals(type)) {
			tab = 0;
		} else if ("following".equals(type)) {
			tab = 1;
		} else if ("social".equals(type)) {
			tab = 2;
		} else if ("emails".equals(type)) {
			tab = 3;
			// Read up front so the array is ready before the first onPrepareData call.
			emails = readEmailContacts();
		} else if ("search".equals(type)) {
			tab = 4;
		}  else if ("whotofollow".equals(type)) {
			tab = 5;
		}else {
			finish();
		}
		
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		
		if (tab <= 1) {
			bar.setTitle(user.getName());
		} else {
			bar.setTitle(R.string.menu_item_findfriends);
		}
		
		// Google friends need an ID token, so the layout and first load are deferred: wait until
		// ready, give up if not signed in, otherwise show a progress dialog until sign-in
		// completes, then fetch the token.
		if (tab == 2 && "google-oauth2".equals(extraParam)) {
			runWhenReady(new Runnable() {
				@Override
				public void run() {
					if (!isSignedIn()) {
						finish();
					} else {
						final NicerProgressDialog d = NicerProgressDialog.show(FollowUsersActivity.this);
						runWhenSignedIn(new Runnable() {
							@Override
							public void run() {
								d.dismiss();
								
								// get google id token
								String token = getGoogleIdToken();
								if (token == null) {
									d.dismiss();
									finish();
								} else {
									// build layout
									googleToken = token;
									buildLayout();
									
									// load data
									feedList.load();
								}
							}
						});
					}
				}
			});
		} else {
			// Other modes need no token, so the list is built and loaded at once.
			buildLayout();
			feedList.load();
		}
		
		// analytics
		switch (tab) {
			case 0:
				Analytics.trackScreen("/followers/" + user.getId(), this);
				break;
				
			case 1:
				Analytics.trackScreen("/following/" + user.getId(), this);
				break;
				
			case 2:
				Analytics.trackScreen("/findfriends/social/" + extraParam, this);
				break;
							
			case 3:
				Analytics.trackScreen("/findfriends/emails/", this);
				break;
				
			case 4:				
				Analytics.trackScreen("/findfriends/search/" + extraParam, this);
				break;			
				
			case 5:				
				Analytics.trackScreen("/whotofollow/" + extraParam, this);
				break;
		}
	}
	
	/**
	 * Collects the address column of every email row in the contacts provider. Any exception is
	 * swallowed, so the result holds whatever rows were read before it and may be an empty array.
	 */
	private String[] readEmailContacts() {
		ArrayList<String> emails = new ArrayList<String>();
		try {
			Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA1}, null, null, null); 
			if (emailCur.getCount() > 0) {
				emailCur.moveToFirst();
				while (!emailCur.isAfterLast()) {
					emails.add(emailCur.getString(0));
					emailCur.moveToNext();
				}
			}
			emailCur.close();
	    } catch (Exception ex) {
	    	// ignore
	    }
		return emails.toArray(new String[emails.size()]);
	}
	
	final void buildLayout() {
		// build layout
		LinearLayout layout = new LinearLayout(this) {
			@Override
			protected final void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				
				int w = getWidth();
				getHeight();
				
				paint.setTextSize(15 * scaledDensity);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(Color.parseColor("#7a7a7a"));

				// Modes 2 to 5 leave s empty, so no count is drawn for them.
				String s = "", sn = "";
				
				switch (tab) {
				case 0:
					sn = getResources().getString(R.string.profile_info_followers).toUpperCase();
					s = String.valueOf(user.getFollowerCount());
					break;
				case 1:
					sn = getResources().getString(R.string.profile_info_following).toUpperCase();
					s = String.valueOf(user.getFollowingCount());
					break;
				case 2:
					if ("tw".equals(extraParam)) {
						sn = getString(R.string.find_friends_twitter);
					} else if ("fb".equals(extraParam)) {
						sn = getString(R.string.find_friends_facebook);
					} else if ("google-oauth2".equals(extraParam)) {
						sn = getString(R.string.find_friends_google);
					} else {
						sn = getString(R.string.menu_item_findfriends);
					}
					break;
					
				case 3:
					sn = getString(R.string.find_friends_contacts);
					break;
					
				case 4:
					sn = extraParam;
					break;
				case 5:
					sn = getString(R.string.find_friends_similar);
					break;
				default:
					sn = "";
					s = "0";
					break;
				}
				
				int y = contentLayout.getPaddingTop();
				int r = contentLayout.getPaddingRight();
				float padding = 8 * density;
				
				paint.getTextBounds(sn, 0, sn.length(), textBounds);
				// A baseline of y - height - top - padding puts the bottom edge of the glyph box
				// padding pixels above y, because height = bottom - top; for example, bounds with
				// top -11 and bottom 0 give a baseline of y - 8dp.
				canvas.drawText(sn, contentLayout.getPaddingLeft(), y - textBounds.height() - textBounds.top - padding, paint);
				
				paint.setTextSize(19 * scaledDensity);
				paint.setFakeBoldText(false);
				paint.setColor(Color.parseColor("#bbbbbb"));
				paint.getTextBounds(s, 0, s.length(), textBounds);
				// Right-aligned: x is the right padding edge minus the measured text width.
				canvas.drawText(s, w - r - textBounds.width(), y - textBounds.height() - textBounds.top - padding, paint);
				
				// draw border
				paint.setColor(Color.parseColor("#a7a7a7"));
				// The rule spans the content width and ends exactly on the top padding line y.
				Rect rec = new Rect(contentLayout.getPaddingLeft(), y - 2, w - r, y);
				canvas.drawRect(rec, paint);
			}
		};
		// ViewGroups skip onDraw by default; this turns the header drawing on.
		layout.setWillNotDraw(false);
		// The 60dp top padding is the space the header draws into; feedList is laid out below it.
		layout.setPadding((int)(17 * density), (int)(60 * density), (int)(17 * density), (int)(0 * density));
		layout.setBackgroundColor(Color.WHITE);
		
		feedList = new PagedListView(this);
		feedList.setPopupMenuEnabled(true);
		feedList.setOnPrepareDataListener(new PagedListView.OnPrepareDataListener() {
			@Override
			public final void onPrepareData(PagedListView.ListDataLoader loader, long index) {
				switch (tab) {
				case 0:
					loader.loadFollowers(user.getId(), (int)index);
					break;
				case 1:
					loader.loadFollowing(user.getId(), (int)index);
					break;
				case 2:
					if ("google-oauth2".equals(extraParam) && googleToken != null) {
						loader.loadGoogleFriends(googleToken);
					} else {
						loader.loadSocialFriends(extraParam);
					}
					break;
				case 3:
					loader.loadEmailFriends(emails);
					break;
				case 4:
					loader.loadSearch(extraParam, index);
					break;
				case 5:
					loader.loadSuggestions(index);
					break;
				}
			}
			
			@Override
			public final void onLinkRequired() {
				// After a successful link the activity starts a copy of itself with the same
				// extras, so the fresh instance loads again; after a failed link it closes.
				SocialHandler.ResultCallback callback = new SocialHandler.ResultCallback() {
					@Override
					public void onDone(boolean linked) {
						if (!linked) {
							finish();
							return;
						}
						Intent intent = new Intent(FollowUsersActivity.this, FollowUsersActivity.class);
						intent.putExtras(getIntent().getExtras());
						startActivity(intent);
						FollowUsersActivity.this.finish();
					}
				};
				
				// Facebook maps to 1, Twitter to 0, and anything else to -1.
				SocialHandler linker = SocialHandler.create("fb".equals(extraParam) ? 1 : "tw".equals(extraParam) ? 0 : -1, FollowUsersActivity.this);
				if ("fb".equals(extraParam) || "tw".equals(extraParam)) {
					if (linker != null) linker.login(callback);
				} else if ("google-oauth2".equals(extraParam)) {
					// Google is linked by posting the held token; on success the list reloads in
					// place, and on error the activity closes.
					RequestTask gaLinker = new RequestTask(FollowUsersActivity.this);
					gaLinker.post = true;
					gaLinker.params = new String[]{"type:google-oauth2", "auth_token:" + googleToken};
					
					final NicerProgressDialog progress = NicerProgressDialog.show(FollowUsersActivity.this);
					gaLinker.request(new FancyApi.ApiListener() {						
						@Override
						public final void onResult(FancyApi.ResponseMap result) {
							progress.dismiss();
							Toast.makeText(FollowUsersActivity.this, R.string.setting_link_google_done, Toast.LENGTH_LONG).show();
							feedList.load();
						}
						
						@Override
						public final void onError(String message) {							
							progress.dismiss();
							Toast.makeText(FollowUsersActivity.this, message, Toast.LENGTH_SHORT).show();
							finish();
						}
						
						@Override
						public void onCancel() {
						}
					});
				}
			}
		});
		ViewUtils.configureList(feedList, true, true);
		
		layout.addView(feedList);
		
		ViewUtils.applyStyle(layout);
		
		// onDraw reads its padding from contentLayout, which is this same view.
		this.contentLayout = layout;
		setContentView(layout);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Handles the action bar's home-as-up button that onCreate enables.
		case android.R.id.home:
			navigateUp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
