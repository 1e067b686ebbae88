package app.search;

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
        UserParser.copyToClipboard(owner.activity, "<a href=\"" + url + "\"><img src=\""
                + StoreItemHelper.getImageUrl(owner.shareItem) + "\" alt=\"" + owner.shareItem.get("name") + "\"/></a>");
    }
}
