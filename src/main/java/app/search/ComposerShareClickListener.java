/*
 * Closes the host's share menu, then takes the ActivityInfo stored under the
 * "com.facebook.composer" key and passes it, with the share item and the share_ab_text string, to
 * a FacebookShare handler.
 */
package app.search;

import android.content.pm.ActivityInfo;
import android.view.View;

import app.social.FacebookShare;
import app.social.SocialHandler;

import com.zallavia.app.R;

import java.util.HashMap;

public class ComposerShareClickListener implements View.OnClickListener {
    public final ShareMenu host;
    /**
     * Raw map whose values are cast to ActivityInfo; a missing key gives null, and that null is
     * passed on to shareTo.
     */
    public final HashMap resolveInfos;

    public ComposerShareClickListener(ShareMenu host, HashMap map) {
        this.host = host;
        this.resolveInfos = map;
    }

    @Override
    public void onClick(View v) {
        this.host.menuDialog.dismiss();
        ActivityInfo info = (ActivityInfo) this.resolveInfos.get("com.facebook.composer");
        SocialHandler controller = new FacebookShare(this.host.activity);
        controller.shareTo(info, this.host.shareItem, this.host.activity.getString(R.string.share_ab_text));
    }
}
