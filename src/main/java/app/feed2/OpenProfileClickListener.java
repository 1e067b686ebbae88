/*
 * Click listener that starts FancyWrapperActivity hosting ProfileFragment, with the stored
 * username passed as the "username" intent extra.
 */
package app.feed2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.feed.ProfileFragment;
import com.zallavia.app.common.FancyWrapperActivity;

public final class OpenProfileClickListener implements View.OnClickListener {
	public final Activity activity;
	public final String username;
	
	public OpenProfileClickListener(Activity activity, String username) {
    	this.activity = activity;
		this.username = username;
    }
	
	@Override
    public void onClick(View view) {
    	Intent intent = FancyWrapperActivity.newIntent(activity, ProfileFragment.class);
		intent.putExtra("username", username);
		activity.startActivity(intent);
    }
}
