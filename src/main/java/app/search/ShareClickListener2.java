/*
 * Handles a tap on a share menu entry by closing the menu and launching a PlusShare share chosen
 * by the menu's shareMode. Mode 0 shares the item through GoogleShareController and logs a
 * Complete Share event. Modes 1, 3, 4 and 5 each build a content URL and a copy of it with an
 * action query parameter. They then set a deep link id and a call-to-action button and hand the
 * intent to the controller's sign-in helper. Any other mode only closes the menu.
 */
package app.search;

import android.net.Uri;
import android.view.View;

import app.api.request.FancyApi.ResponseMap;
import app.data.ObjectJsonParser;
import app.data.StoreItemHelper;
import app.social.GoogleShareController;
import app.ui.util.AppPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.zallavia.app.network.NetworkData;

import java.util.HashMap;

public class ShareClickListener2 implements View.OnClickListener {

    /**
     * Supplies the activity, shareMode, shareItem and lastVia that each click reads.
     */
    public final ShareMenu shareDialog;

    public ShareClickListener2(ShareMenu shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override public void onClick(View v) {
        // The menu closes first in every mode, so it is gone even when no share is launched.
        shareDialog.menuDialog.dismiss();
        if (shareDialog.shareMode == 0) {
            new GoogleShareController(shareDialog.activity).shareThing(shareDialog.shareItem, "");
            NetworkData.trackEvent(shareDialog.activity, "Complete Share",
                    "type", "GooglePlus",
                    "thing id", String.valueOf(StoreItemHelper.getThingId(shareDialog.shareItem)),
                    "via", shareDialog.lastVia
            );
        } else if (shareDialog.shareMode == 1) {
            GoogleShareController shareController = new GoogleShareController(shareDialog.activity);

            // Nothing is launched without a share item and a sign-in helper.
            if (shareDialog.shareItem != null && shareController.signInHelper != null) {
                String username = AppPreferences.getInstance(
                        shareController.activity.getApplicationContext()
                ).getUsername();

                GoogleApiClient client = shareController.signInHelper.apiClient;
                // Mode 1 also needs a connected client, or nothing is launched.
                if (client != null && client.isConnected()) {
                    // The shared page is built from the stored username. The ios uri adds
                    // action=open and is the call-to-action target.
                    Uri web = Uri.parse("http://storefront.example/" + username);
                    Uri ios = web.buildUpon().appendQueryParameter("action", "open").build();
                    PlusShare.Builder shareIntent = new PlusShare.Builder(shareController.activity);

                    shareIntent.setContentUrl(web);
                    // The deep link id takes the form users/<username>, and the call to action
                    // repeats it with ?action=open.
                    shareIntent.setContentDeepLinkId("users/" + username, null, null, null);
                    shareIntent.addCallToAction("open".toUpperCase(), ios, "users/" + username + "?action=open");
                    shareController.signInHelper.launch(shareIntent.getIntent());
                }
            }
        } else if (shareDialog.shareMode == 3) {
            GoogleShareController shareController = new GoogleShareController(shareDialog.activity);

            if (shareDialog.shareItem != null && shareController.signInHelper != null) {
                // Mode 3 links to the item's own url and uses its id in the deep links with a
                // contribute action; for example, id 42 gives gifts/42 and
                // gifts/42?action=contribute.
                int giftId = shareDialog.shareItem.getInt("id");
                Uri web = Uri.parse((String) shareDialog.shareItem.get("url"));
                Uri ios = web.buildUpon().appendQueryParameter("action", "contribute").build();
                PlusShare.Builder shareIntent = new PlusShare.Builder(shareController.activity);

                shareIntent.setContentUrl(web);
                shareIntent.setContentDeepLinkId("gifts/" + giftId, null, null, null);
                shareIntent.addCallToAction("contribute".toUpperCase(), ios, "gifts/" + giftId + "?action=contribute");
                shareController.signInHelper.launch(shareIntent.getIntent());
            }
        } else if (shareDialog.shareMode == 4) {
            GoogleShareController shareController = new GoogleShareController(shareDialog.activity);

            final HashMap shareItem = shareDialog.shareItem;
            if (shareItem != null) {
                // Modes 4 and 5 replace the controller's sign-in helper with the activity's
                // googleClient before launching.
                shareController.signInHelper = shareController.activity.googleClient;
                String username = AppPreferences.getInstance(shareController.activity.getApplicationContext()).getUsername();

                Uri web = Uri.parse((String) shareItem.get("url"));
                Uri ios = web.buildUpon().appendQueryParameter("action", "open").build();
                PlusShare.Builder shareIntent = new PlusShare.Builder(shareController.activity);

                // The username is appended as a ref parameter, and the result serves as both the
                // call-to-action deep link and the content deep link id. For example, a url U
                // without a query becomes U?action=open&ref=<username>.
                shareIntent.addCallToAction("open".toUpperCase(), ios, ios.buildUpon().appendQueryParameter("ref", username).build().toString());
                shareIntent.setContentUrl(web);
                shareIntent.setContentDeepLinkId(ios.buildUpon().appendQueryParameter("ref", username).build().toString(), null, null, null);
                shareController.signInHelper.launch(shareIntent.getIntent());
            }
        } else if (shareDialog.shareMode == 5) {
            GoogleShareController shareController = new GoogleShareController(shareDialog.activity);

            ResponseMap list = shareDialog.shareItem;
            if (list != null) {
                shareController.signInHelper = shareController.activity.googleClient;
                String username = AppPreferences.getInstance(shareController.activity.getApplicationContext()).getUsername();

                // Mode 5 differs from mode 4 only in where the url comes from:
                // ObjectJsonParser.buildListUrl derives it from the list map.
                Uri web = Uri.parse(ObjectJsonParser.buildListUrl(list));
                Uri ios = web.buildUpon().appendQueryParameter("action", "open").build();
                PlusShare.Builder shareIntent = new PlusShare.Builder(shareController.activity);

                shareIntent.addCallToAction("open".toUpperCase(), ios, ios.buildUpon().appendQueryParameter("ref", username).build().toString());
                shareIntent.setContentUrl(web);
                shareIntent.setContentDeepLinkId(ios.buildUpon().appendQueryParameter("ref", username).build().toString(), null, null, null);
                shareController.signInHelper.launch(shareIntent.getIntent());
            }
        }
    }
}
