/*
 * When the review prompt is cancelled, logs an analytics event with the stored run count (0 if
 * absent) and leaves the prompt's preferences unchanged.
 */
package app.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.zallavia.app.network.NetworkData;

public final class ReviewCancelListener implements DialogInterface.OnCancelListener {
	public final Context context;
	public final SharedPreferences prefs;
	
	public ReviewCancelListener(Context context, SharedPreferences prefs) {
		this.context = context;
		this.prefs = prefs;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		NetworkData.trackEvent(context, "Review Nagger", "result", "cancel", "run count", prefs.getInt("runCount", 0));
	}
}
