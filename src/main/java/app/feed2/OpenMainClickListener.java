/*
 * Click listener that passes its stored target string to Main.openUrl with the stored activity.
 */
package app.feed2;

import android.app.Activity;
import android.view.View;

import com.zallavia.app.common.Main;

public final class OpenMainClickListener implements View.OnClickListener {
	public final Activity activity;
	public final String target;
	
	public OpenMainClickListener(Activity activity, String target) {
    	this.activity = activity;
		this.target = target;
    }
	
	@Override
    public void onClick(View view) {
		Main.openUrl(activity, target);
    }
}
