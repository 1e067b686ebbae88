/*
 * Shows push and e-mail notification settings. Push options (active, vibrate, ringtone) are kept
 * in local preferences and applied at once. The per-topic checkboxes come from the server into
 * settings, are edited in place and are sent back. Both kinds of change go through the one
 * debouncer: code 0 re-registers the push token and code 1 posts the whole settings map. onResult
 * must store the map before onDataReady binds the rows.
 */
package app.settings;

import app.api.request.FancyApi.NotificationSettings;
import app.api.request.FancyApi.ObjectRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.SimpleUrlRequest;
import app.ui.base.BaseScrollFragment;
import app.ui.util.DeviceUtils;
import app.ui.util.ThrottledDispatcher;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.StringUtils;

import com.zallavia.app.R;
import com.zallavia.app.service.PushIntentService;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableCheckBoxRow;
import com.zallavia.app.widgets.styled.StyledTableInfoRow;

public class NotificationSettingsFragment extends BaseScrollFragment {
	
	/**
	 * Server map from setting key to boolean. It stays null until onResult, and onDataReady binds
	 * nothing while it is null.
	 */
	public ResponseMap settings;

	public static NotificationSettingsFragment newInstance() {
		return new NotificationSettingsFragment();
	}
	
	/**
	 * Entry i belongs to the button at index i of notificationButtonIds, so both arrays must keep
	 * the same order and length. Each inner array lists the keys of that row's checkboxes in
	 * order; the second key, where present, is the _email variant. The last two rows have a single
	 * key.
	 */
	public static final String[][] notificationPairs = new String[][] {
		{"news", "news_email"}, 
		{"message", "message_email"}, 
		{"follow", "follow_email"}, 
		{"mentioned_in_comment", "mentioned_in_comment_email"},
		{"comments_on_fancyd", "comments_on_fancyd_email"},
		{"shown_to_me", "shown_to_me_email"},
		{"join", "join_email"},
		{"featured", "featured_email"},
		{"fancyd"}, 
		{"followed_commented"},
	};
	
	/**
	 * Parallel to notificationPairs, and onDataReady indexes both with the same i.
	 */
	public static final int[] notificationButtonIds = new int[] {
		R.id.notifications_btn_news, 
		R.id.notifications_btn_messages, 
		R.id.notifications_btn_follow, 
		R.id.notifications_btn_mentioned_in_comment,
		R.id.notifications_btn_comments_on_fancyd,
		R.id.notifications_btn_shown_to_me,
		R.id.notifications_btn_join,
		R.id.notifications_btn_featured,
		R.id.notifications_btn_fancyd, 
		R.id.notifications_btn_followed_commented
		};
	
	/**
	 * Built in initViews and shared by the push switch and every topic row, so both change types
	 * pass through one dispatcher.
	 */
	public ThrottledDispatcher<Integer> debouncer;
	
	@Override
	public int getLayoutId() {
		return 2131493134;
	}
	
	@Override
	public boolean showSpinnerOnCreate() {
		return true;
	}
	
	@Override
	public boolean isSwipeToActionEnabled() {
		return true;
	}
	
	@Override
	public void initViews() {
		
		// Saves the row's checked state, redraws the dependent push rows from the session, then
		// dispatches code 0 so the push token is registered again.
		findView(R.id.notifications_active_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				StyledTableCheckBoxRow cb = (StyledTableCheckBoxRow)view;
				boolean newValue = cb.isChecked();
				
				session.prefs.edit().putBoolean("push_active", newValue).apply();
				
				refreshControls();
				
				debouncer.dispatch(0);
			}
		});
		
		findView(R.id.notifications_ringtone_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Opens the system picker for notification sounds, offering Silent and Default.
				// The pick returns to onActivityResult under request code 8139.
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(2131756010));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				
				startActivityForResult(intent, 8139);
			}
		});
		
		findView(R.id.notifications_vibrate_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				StyledTableCheckBoxRow cb = (StyledTableCheckBoxRow)view;
				boolean newValue = cb.isChecked();
				
				// No dispatch follows, so the vibrate choice stays in local preferences.
				session.prefs.edit().putBoolean("push_vibrate", newValue).apply();
				
				refreshControls();
			}
		});
		
		// 0: push setting changed, 1: e-mail settings changed
		debouncer = new ThrottledDispatcher<>(1000L, new ThrottledDispatcher.ValueCallback() {
			@Override
			public void accept(Object value) {
				
				int changeType = (Integer)value;
				// Code 0 comes only from the push switch and code 1 only from topic checkboxes.
				if (changeType == 0) {
					PushIntentService.registerExistingToken(getActivity());
				}
				else if (changeType == 1) {
					final FragmentActivity cx = getActivity();
					SimpleUrlRequest req = new SimpleUrlRequest(cx);
					req.url = "https://api.store.example/v1/users/update_email_notification_settings";
					// The array is sized to the whole map, so every key is sent, not just the
					// changed one, each as "key:1" or "key:0". For example, {news: true,
					// news_email: false} becomes "news:1" and "news_email:0".
					req.params = new String[settings.size()];
					int cnt = 0;
					for (String key : settings.keySet()) {
						Boolean val = settings.getBoolean(key);
						req.params[cnt++] = StringUtils.prefixedBuilder(key, ":").append(val ? "1" : "0").toString();
					}
					// Only failures are surfaced, as a toast from EmailSaveCallback.
					req.start(new EmailSaveCallback(NotificationSettingsFragment.this, cx));
				}
			}
		});
	}
	
	@Override
	public ObjectRequest createObjectRequest() {
		// Request for the settings map that onResult then stores.
		NotificationSettings req = new NotificationSettings(getActivity());
		req.url = "https://api.store.example/v1/users/email_notification_settings";
		return req;
	}

	@Override
	public String getActionBarTitle(Resources resources, Bundle args) {
		return resources.getString(2131755686);
	}

	@Override
	public void onDataReady() {
		
		if (settings == null) return;
		
		refreshControls();
		
		// One listener serves every topic row. The row's tag tells it which keys to update.
		StyledTableCheckBoxRow.OnCheckBoxClickListener clickListener = new StyledTableCheckBoxRow.OnCheckBoxClickListener() {
			@Override
			public void onCheckBoxClick(StyledTableCheckBoxRow row) {
				
				final String[] keys = (String[])row.getTag();
				// Rows without a tag are ignored.
				if (keys == null) return;
				
				// Every checkbox in the row is copied back into settings, not only the clicked
				// one, before code 1 is scheduled.
				for (int i = 0; i < keys.length; i++) {
					boolean newValue = row.isChecked(i);
					settings.put(keys[i], newValue);
				}
				
				debouncer.dispatch(1);
			}
		};
		
		for (int i = 0; i < notificationButtonIds.length; i++) {
			StyledTableCheckBoxRow cb = (StyledTableCheckBoxRow)findView(notificationButtonIds[i]);
			cb.setButtonDrawable(0, 2131231195);
			cb.setButtonDrawable(1, 2131231194);
			String[] keys = notificationPairs[i];
			// Rows with one key set only checkbox 0.
			for (int j = 0; j < keys.length; j++) {
				boolean value = settings.getBoolean(keys[j]);
				cb.setChecked(j, value);
			}
			// The tag lets the shared click listener find this row's keys.
			cb.setTag(keys);
			cb.setOnCheckBoxClickListener(clickListener);
		}
		
	}
	
	/**
	 * Redraws the push section from the session. It sets the master switch, shows vibrate only
	 * when DeviceUtils.hasVibrator is set, and enables vibrate and ringtone only while push is
	 * active. It is called after each local change and when the ringtone pick returns.
	 */
	public void refreshControls() {
		
		boolean active = session.isPushActive();
		
		((StyledTableCheckBoxRow)findView(R.id.notifications_active_btn)).setChecked(active);
		
		StyledTable pushTable = (StyledTable)findView(R.id.notification_table_push);
		
		if (DeviceUtils.hasVibrator) {
			
			pushTable.setRowVisibility(R.id.notifications_vibrate_btn, View.VISIBLE);
			
			StyledTableCheckBoxRow vibrate = (StyledTableCheckBoxRow)findView(R.id.notifications_vibrate_btn);
			// Vibrate counts as on when "push_vibrate" was never written.
			boolean isVibrate = session.prefs.getBoolean("push_vibrate", true);
			vibrate.setChecked(isVibrate);
			vibrate.setEnabled(active);
			
		}
		else {
			pushTable.setRowVisibility(R.id.notifications_vibrate_btn, View.GONE);
		}
		
		StyledTableInfoRow ringtone = (StyledTableInfoRow)pushTable.findViewById(R.id.notifications_ringtone_btn);
		ringtone.setEnabled(active);
		
		String ringtoneText = session.getPushRingtone();
		try {
			// An empty stored value, which is how Silent is saved, shows a fixed label. Otherwise
			// the stored URI is resolved to the sound's title.
			if (ringtoneText.length() == 0) {
				ringtoneText = getString(2131756009);
			}
			else {
				ringtoneText = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtoneText)).getTitle(getActivity());
			}
		}
		catch (Throwable e) {
			// Any failure here, for example getRingtone returning null, leaves the row text null
			// instead of ending the refresh with an exception.
			ringtoneText = null;
			e.printStackTrace();
		}
		ringtone.setText(ringtoneText);
		
	}
	
	@Override
	public void onResult(ResponseMap results) {
		// Only stores the map; onDataReady does the binding.
		this.settings = results;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 8139:
				// A cancelled pick or missing data leaves the stored ringtone unchanged.
				if (resultCode == Activity.RESULT_OK && data != null) {
					Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					// The picker returns a null URI for Silent, which is stored as an empty string.
					String value = ringtone != null ? ringtone.toString() : "";
					session.prefs.edit().putString("push_ringtone", value).apply();
					refreshControls();
				}
				break;
			default:
				// Other request codes go to the base class.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
}
