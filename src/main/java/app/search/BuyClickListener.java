/*
 * Closes the host's share menu, then shares the host's shareItem with the share_ab_text string and
 * the "buy" tag through a new GoogleShareController built for the host activity.
 */
package app.search;

import android.view.View;

import app.social.GoogleShareController;

import com.zallavia.app.R;

public class BuyClickListener implements View.OnClickListener {
    public final ShareMenu host;

    public BuyClickListener(ShareMenu host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        this.host.menuDialog.dismiss();
        GoogleShareController controller = new GoogleShareController(this.host.activity);
        controller.shareThing(this.host.shareItem, this.host.activity.getString(R.string.share_ab_text), "buy");
    }
}
