/*
 * Activity-result listener for the share dialog. It logs a completed-invite event for the Facebook
 * channel only when the result is RESULT_OK, and it returns true for every result.
 */
package app.social;

import android.app.Activity;
import android.content.Intent;

import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.network.NetworkData;

public class FacebookInviteCallback implements FancyActivity.ActivityResultListener {
    public final FacebookShare share;

    public FacebookInviteCallback(FacebookShare share) {
        this.share = share;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            NetworkData.trackEvent(share.activity, "Complete Invite Friends", "channel", "Facebook");
        }
        return true;
    }
}
