/*
 * Closes the owner ShareMenu's dialog, then copies a link for its item to the clipboard. The URL
 * depends on shareMode: mode 0 shortens the item link through SocialHandler and copies the result
 * in the callback, 4 uses the item's url entry, 5 builds a list URL, and any other mode appends
 * the item's username to a fixed shop address.
 */
package app.search;

import android.view.View;

import app.data.UserParser;
import app.data.ObjectJsonParser;
import app.data.StoreItemHelper;
import app.social.SocialHandler;

import com.zallavia.app.network.NetworkData;

public class ClipboardShareListener implements View.OnClickListener {
    public final ShareMenu owner;
    public ClipboardShareListener(ShareMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.menuDialog.dismiss();
        if (owner.shareMode == 0) {
            SocialHandler.shortenAndShare(owner.activity, owner.shareItem, new SocialHandler.ShareResultCallback() {
                @Override
                public void onResult(boolean error, String url) {
                    UserParser.copyToClipboard(owner.activity, url);
                }
            });
            // Only mode 0 logs a Complete Share event, and it is logged right after the shortening
            // call is made.
            NetworkData.trackEvent(owner.activity, "Complete Share", "type", "Clipboard", "thing id", String.valueOf(StoreItemHelper.getThingId(owner.shareItem)), "via", owner.lastVia);
        } else if (owner.shareMode == 4) {
            UserParser.copyToClipboard(owner.activity, (String) owner.shareItem.get("url"));
        } else if (owner.shareMode == 5) {
            String url = ObjectJsonParser.buildListUrl(owner.shareItem);
            UserParser.copyToClipboard(owner.activity, url);
        } else {
            String url = "http://shop.example/" + ((String) owner.shareItem.get("username"));
            UserParser.copyToClipboard(owner.activity, url);
        }
    }
}
