/*
 * Reloads the contact emails and then the friends list once the contacts permission request comes
 * back granted, through the owning loader.
 */
package app.feed2;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.zallavia.app.common.FancyActivity;

public class ContactsPermissionCallback implements FancyActivity.PermissionCallback {
	public final FriendsLoader owner;
	public final Activity activity;

	public ContactsPermissionCallback(FriendsLoader owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// This only acts on request code 100 when the first permission was granted; a denial, or
		// an empty result array from an interrupted request, leaves the owner unchanged.
		if( requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
			owner.emails = owner.loadContactEmails();
			owner.load(true, null, activity);
		}
	}
}
