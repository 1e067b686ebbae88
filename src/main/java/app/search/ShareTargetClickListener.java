/*
 * Builds a plain-text ACTION_SEND for the ShareMenu's current item and sends it straight to the
 * tapped app's activity, closing the menu first.
 */
package app.search;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import app.ui.util.AppPreferences;

/** Hands the current share item's name and link to one app that takes shared text. */
public class ShareTargetClickListener implements View.OnClickListener {
    public final ShareMenu owner;
    public final ResolveInfo target;

    public ShareTargetClickListener(ShareMenu owner, ResolveInfo target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        owner.menuDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Mode 0 shares the item's name and url with the user's name as a ref parameter; mode 1
        // shares a user, its subject falling back from full name to username; mode 3 sends title
        // and url; any other mode sends the intent with no subject or text.
        if (owner.shareMode == 0) {
            intent.putExtra(Intent.EXTRA_SUBJECT, (String) owner.shareItem.get("name"));
            intent.putExtra(Intent.EXTRA_TEXT, owner.shareItem.get("url") + "?ref=" + AppPreferences.getInstance(owner.activity).getUsername());
        } else if (owner.shareMode == 1) {
            String name = (String) owner.shareItem.get("fullname");
            intent.putExtra(Intent.EXTRA_SUBJECT, name != null ? name : (String) owner.shareItem.get("username"));
            intent.putExtra(Intent.EXTRA_TEXT, "http://shop.example/" + owner.shareItem.get("username"));
        } else if (owner.shareMode == 3) {
            intent.putExtra(Intent.EXTRA_SUBJECT, (String) owner.shareItem.get("title"));
            intent.putExtra(Intent.EXTRA_TEXT, (String) owner.shareItem.get("url"));
        }
        // An explicit package and class, so only the tapped app receives the intent and no chooser
        // appears.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        owner.activity.startActivity(intent);
    }
}
