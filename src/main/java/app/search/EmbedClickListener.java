/*
 * Turns the share menu's item into an embeddable link-and-image snippet and copies it to the
 * clipboard, closing the menu first.
 */
package app.search;

import android.text.TextUtils;
import android.view.View;

import app.data.StoreItemHelper;
import app.data.UserParser;

/** Copies HTML that shows the shared thing's image, linked to its page, to the clipboard. */
public class EmbedClickListener implements View.OnClickListener {
    public final ShareMenu owner;

    public EmbedClickListener(ShareMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.menuDialog.dismiss();
        String url = (String) owner.shareItem.get("url");
        // Each value is HTML-escaped so quotes or angle brackets in a name cannot end the
        // attribute early; a missing value becomes the text "null" through String.valueOf.
        UserParser.copyToClipboard(owner.activity, "<a href=\"" + TextUtils.htmlEncode(String.valueOf(url)) + "\"><img src=\""
                + TextUtils.htmlEncode(String.valueOf(StoreItemHelper.getImageUrl(owner.shareItem))) + "\" alt=\""
                + TextUtils.htmlEncode(String.valueOf(owner.shareItem.get("name"))) + "\"/></a>");
    }
}
