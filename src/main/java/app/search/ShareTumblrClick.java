/*
 * Handles the Tumblr entry of the share menu. It closes the menu dialog first, then hands the
 * menu's share item and the smart-share text to TumblrShare.
 */
package app.search;

import android.content.pm.ActivityInfo;
import android.view.View;

import app.social.TumblrShare;

import com.zallavia.app.R;

import java.util.HashMap;

public class ShareTumblrClick implements View.OnClickListener {
    public final ShareMenu parent;
    public final HashMap appInfos;

    public ShareTumblrClick(ShareMenu parent, HashMap appInfos) {
        this.parent = parent;
        this.appInfos = appInfos;
    }
    
    public void onClick(View v) {
        // The menu is dismissed before sharing starts, so it doesn't stay open behind the share
        // flow.
        parent.menuDialog.dismiss();
        ActivityInfo tumblrInfo = (ActivityInfo) appInfos.get("com.tumblr");
        TumblrShare tumblrSharer = new TumblrShare(parent.activity);
        tumblrSharer.handleResult(parent.shareItem, parent.activity.getString(R.string.smart_share));
    }
}
