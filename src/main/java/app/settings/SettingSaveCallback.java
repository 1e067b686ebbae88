/*
 * Finishes a one-setting profile update started by saveBooleanSetting. On success it hands the key
 * and value to SettingSavedRunnable on the UI thread. On failure it re-enables the row and shows a
 * toast naming the key with the server's message.
 */
package app.settings;

import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.styled.StyledTableLinearLayoutRow;

public class SettingSaveCallback implements ApiListener {
	public final PreferencesFragment fragment;
	public final FancyActivity activity;
	public final String key;
	public final boolean value;
	public final StyledTableLinearLayoutRow row;
	
	public SettingSaveCallback(PreferencesFragment fragment, FancyActivity activity, String key, boolean value, StyledTableLinearLayoutRow row) {
		this.fragment = fragment;
		this.activity = activity;
		this.key = key;
		this.value = value;
		this.row = row;
	}
	
	@Override
	public void onResult(ResponseMap map) {
		
		// Posted with runOnUiThread because the runnable updates views.
		activity.runOnUiThread(new SettingSavedRunnable(this));
	}
	
	@Override
	public void onError(String errorMessage) {
		
		row.setEnabled(true);
		
		// The key fills a format argument of the string, and the server message follows on a new
		// line.
		Toast.makeText(activity, fragment.getString(2131756033, key) + "\n" + errorMessage, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCancel() {
	}
	
}
