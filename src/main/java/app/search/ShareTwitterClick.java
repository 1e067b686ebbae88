/*
 * Handles the Twitter entry of the share menu. It closes the menu, looks up the app's activity
 * info stored under "com.twitter", and passes it to ShareController together with the share item
 * and the smart-share text.
 */
package app.search;

import android.content.pm.ActivityInfo;
import android.view.View;

import app.social.ShareController;

import com.zallavia.app.R;

import java.util.HashMap;

public class ShareTwitterClick implements View.OnClickListener {
    public final ShareMenu parent;
    public final HashMap appInfos;

    public ShareTwitterClick(ShareMenu parent, HashMap appInfos) {
        this.parent = parent;
        this.appInfos = appInfos;
    }
    
    public void onClick(View v) {
        parent.menuDialog.dismiss();
        // The map is raw, so the value must be cast. A missing key yields null, which is passed on
        // as is.
        ActivityInfo twitterInfo = (ActivityInfo) appInfos.get("com.twitter");
        ShareController twitterSharer = new ShareController(parent.activity);
        twitterSharer.shareTo(twitterInfo, parent.shareItem, parent.activity.getString(R.string.smart_share));
    }
}
