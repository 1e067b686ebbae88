/*
 * Closes the owner ShareMenu's dialog and shares its item on Tumblr according to shareMode. Mode 0
 * hands the item straight to TumblrShare.handleResult and logs a Complete Share event. Modes 1, 3,
 * 4 and 5 each wrap the item in a different callback (user, generic, cover, thing) that
 * ensureAuthorized receives. Any other mode does nothing after dismissing the menu.
 */
package app.search;

import android.content.pm.ActivityInfo;
import android.view.View;

import app.data.StoreItemHelper;
import app.social.CoverShareCallback;
import app.social.ShareCallback;
import app.social.ThingShareCallback;
import app.social.TumblrShare;
import app.social.UserShareCallback;

import com.zallavia.app.network.NetworkData;

import java.util.HashMap;

public class TumblrShareListener implements View.OnClickListener {
    public final ShareMenu owner;
    public final HashMap extras;
    public TumblrShareListener(ShareMenu owner, HashMap extras) {
        this.owner = owner;
        this.extras = extras;
    }

    @Override
    public void onClick(View v) {
        owner.menuDialog.dismiss();
        ActivityInfo aInfo = (ActivityInfo) this.extras.get("com.tumblr");
        if (owner.shareMode == 0) {
            TumblrShare sh = new TumblrShare(owner.activity);
            // The item is shared only when present, but the event below is logged either way.
            if (null != owner.shareItem) sh.handleResult(owner.shareItem, null);
            NetworkData.trackEvent(owner.activity, "Complete Share", "type", "Tumblr", "thing id", String.valueOf(StoreItemHelper.getThingId(owner.shareItem)), "via", owner.lastVia);
        } else if (owner.shareMode == 1) {
            TumblrShare sh = new TumblrShare(owner.activity);
            // Each callback is built with the same TumblrShare instance that performs the
            // authorization.
            sh.ensureAuthorized(new UserShareCallback(sh, owner.shareItem));
        } else if (owner.shareMode == 3) {
            TumblrShare sh = new TumblrShare(owner.activity);
            sh.ensureAuthorized(new ShareCallback(sh, owner.shareItem));
        } else if (owner.shareMode == 4) {
            TumblrShare sh = new TumblrShare(owner.activity);
            sh.ensureAuthorized(new CoverShareCallback(sh, owner.shareItem));
        } else if (owner.shareMode == 5) {
            TumblrShare sh = new TumblrShare(owner.activity);
            sh.ensureAuthorized(new ThingShareCallback(sh, owner.shareItem));
        }
    }
}
