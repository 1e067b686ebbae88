/*
 * Handles the review prompt's decline button: logs the choice with the stored run count, disables
 * further prompts, and dismisses the dialog.
 */
package app.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.styled.StyledDialog;

public final class ReviewNoListener implements View.OnClickListener {
	public final Context context;
	public final SharedPreferences prefs;
	public final StyledDialog dialog;
	
	public ReviewNoListener(Context context, SharedPreferences prefs, StyledDialog dialog) {
		this.context = context;
		this.prefs = prefs;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		NetworkData.trackEvent(context, "Review Nagger", "result", "no", "run count", prefs.getInt("runCount", 0));
		
		// Clearing the run counters and setting disabled records the refusal; the event above is
		// sent first so that it still sees the old run count.
		prefs.edit().remove("firstRun").remove("lastRun").remove("runCount").putBoolean("disabled", true).apply();
		
		dialog.dismiss();
	}
}
