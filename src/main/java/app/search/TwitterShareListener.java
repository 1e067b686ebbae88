/*
 * Closes the owner ShareMenu's dialog and shares its item to Twitter according to shareMode, using
 * a new ShareController each time. The ActivityInfo stored under com.twitter in extras picks the
 * route: when present, modes 1, 3, 4 and 5 share straight to that app; when absent, they wrap the
 * share in a runnable passed to ensureLoggedIn. Mode 0 calls shareTo with whatever aInfo holds and
 * logs a Complete Share event. Any other mode does nothing beyond dismissing the menu.
 */
package app.search;

import android.content.pm.ActivityInfo;
import android.view.View;

import app.data.StoreItemHelper;
import app.social.ShareLinkRunnable;
import app.social.ShareController;
import app.social.ShareDefaultRunnable;
import app.social.ShareIntentRunnable;
import app.social.ShareUserRunnable;

import com.zallavia.app.network.NetworkData;

import java.util.HashMap;

public class TwitterShareListener implements View.OnClickListener {
    public final ShareMenu owner;
    public final HashMap extras;
    public TwitterShareListener(ShareMenu owner, HashMap extras) {
        this.owner = owner;
        this.extras = extras;
    }

    @Override
    public void onClick(View v) {
        owner.menuDialog.dismiss();
        ActivityInfo aInfo = (ActivityInfo) this.extras.get("com.twitter");
        if (owner.shareMode == 0) {
            ShareController sh = new ShareController(owner.activity);
            // Mode 0 skips sharing only when the item is missing, whether or not aInfo is null;
            // the event below is logged in both cases.
            if (null != owner.shareItem) {
                sh.shareTo(aInfo, owner.shareItem, null);
            }
            NetworkData.trackEvent(owner.activity, "Complete Share", "type", "Twitter", "thing id", String.valueOf(StoreItemHelper.getThingId(owner.shareItem)), "via", owner.lastVia);
        } else if (owner.shareMode == 1) {
            ShareController sh = new ShareController(owner.activity);
            if (null != owner.shareItem) {
                if (null == aInfo) {
                    sh.ensureLoggedIn(new ShareUserRunnable(sh, owner.shareItem));
                } else {
                    sh.shareUserProfile(aInfo, owner.shareItem);
                }
            }
        } else if (owner.shareMode == 3) {
            ShareController sh = new ShareController(owner.activity);
            if (null != owner.shareItem) {
                if (null == aInfo) {
                    sh.ensureLoggedIn(new ShareLinkRunnable(sh, owner.shareItem));
                } else {
                    sh.shareLink(aInfo, owner.shareItem);
                }
            }
        } else if (owner.shareMode == 4) {
            // Unlike modes 1 and 3, modes 4 and 5 do not check shareItem for null before sharing.
            ShareController sh = new ShareController(owner.activity);
            if (null == aInfo) {
                sh.ensureLoggedIn(new ShareDefaultRunnable(sh, owner.shareItem));
            } else {
                sh.shareLinkTo(aInfo, owner.shareItem);
            }
        } else if (owner.shareMode == 5) {
            ShareController sh = new ShareController(owner.activity);
            if (null == aInfo) {
                // This branch runs only when aInfo is null, so the runnable is always built with a
                // null ActivityInfo.
                sh.ensureLoggedIn(new ShareIntentRunnable(sh, aInfo, owner.shareItem));
            } else {
                sh.shareWithText(aInfo, owner.shareItem);
            }
        }
    }
}
