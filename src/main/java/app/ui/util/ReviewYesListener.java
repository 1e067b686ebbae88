/*
 * Handles the review prompt's accept button: logs the choice, disables future prompts, opens the
 * store listing through a market URI, and dismisses the dialog.
 */
package app.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.styled.StyledDialog;

public final class ReviewYesListener implements View.OnClickListener {
	public final Context context;
	public final SharedPreferences prefs;
	public final StyledDialog dialog;
	
	public ReviewYesListener(Context context, SharedPreferences prefs, StyledDialog dialog) {
		this.context = context;
		this.prefs = prefs;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// The run count is read here, before the next line removes it.
		NetworkData.trackEvent(context, "Review Nagger", "result", "yes", "run count", prefs.getInt("runCount", 0));
		
		prefs.edit().remove("firstRun").remove("lastRun").remove("runCount").putBoolean("disabled", true).apply();
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.shopsite.app&referrer=ReviewReminder"));
		try {
			// If no activity handles the market URI, the exception is swallowed, so the dialog is
			// still dismissed and prompts stay disabled.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app on this device can open the store page.
		}
		
		dialog.dismiss();
	}
}
