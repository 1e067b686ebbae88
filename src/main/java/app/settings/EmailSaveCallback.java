/*
 * Reports a failed save of the e-mail notification settings as a short toast, and ignores results
 * and cancellation.
 */
package app.settings;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import android.content.Context;
import android.widget.Toast;

public class EmailSaveCallback implements ApiListener {
	
	public final NotificationSettingsFragment fragment;
	public final Context context;
	
	public EmailSaveCallback(NotificationSettingsFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}
	
	@Override
	public void onResult(ResponseMap map) {
	}
	
	@Override
	public void onError(String errorMessage) {
		// A fixed fragment string comes first, and the server's message follows on its own line
		// after the newline.
		Toast.makeText(context, fragment.getString(2131755974) + "\n" + errorMessage, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCancel() {
	}
	
}
