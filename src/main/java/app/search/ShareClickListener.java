package app.search;

import android.os.Bundle;
import android.view.View;

import com.zallavia.app.network.NetworkData;

import app.api.request.FancyApi.ResponseMap;
import app.data.ObjectJsonParser;
import app.data.StoreItemHelper;
import app.social.FacebookShare;
import app.social.SocialHandler;
import app.util.StringUtils;

/**
 * Closes the share menu, then shares owner.shareItem through FacebookShare in a way chosen by
 * owner.shareMode. Mode 0 hands the item to handleResult and logs a "Complete Share" event with
 * the thing id and owner.lastVia. Mode 1 shares a link built from the item's "username" with an
 * empty message. Modes 3 and 4 share the item's "url" and "title". Mode 5 shares a list URL and
 * title derived from the object. Any other mode only closes the menu.
 */
public class ShareClickListener implements android.view.View.OnClickListener {
    public final ShareMenu owner;

    public ShareClickListener(ShareMenu owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.menuDialog.dismiss();
        if(owner.shareMode == 0) {
            SocialHandler shandler = new FacebookShare(owner.activity);
            // A null item skips the share, but the tracking call below still runs.
            if(owner.shareItem != null)
                shandler.handleResult(owner.shareItem, null);
            NetworkData.trackEvent(owner.activity, "Complete Share", "type",
                    "Facebook", "thing id", String.valueOf(StoreItemHelper.getThingId(owner.shareItem)), "via", owner.lastVia);
        } else if(owner.shareMode == 1) {
            FacebookShare shandler = new FacebookShare(owner.activity);
            ResponseMap collection = owner.shareItem;
            Bundle params = StringUtils.bundleOf("message", "");
            String username = (String)collection.get("username");
            params.putString("link", StringUtils.builder("http://store.example/").append(username).toString());
            shandler.shareContent(params);
        } else if(owner.shareMode == 3) {
            FacebookShare shandler = new FacebookShare(owner.activity);
            ResponseMap website = owner.shareItem;
            String title = (String)website.get("title");
            shandler.shareLink((String)website.get("url"), title);
        } else if(owner.shareMode == 4) {
            FacebookShare shandler = new FacebookShare(owner.activity);
            ResponseMap website = owner.shareItem;
            String title = (String)website.get("title");
            shandler.shareLink((String)website.get("url"), title);
        } else if(owner.shareMode == 5) {
            FacebookShare shandler = new FacebookShare(owner.activity);
            ResponseMap thingObj = owner.shareItem;
            String title = ObjectJsonParser.getTitle(thingObj);
            shandler.shareLink(ObjectJsonParser.buildListUrl(thingObj), title);
        }
    }
}
