// Stand-in for the Facebook SDK's share dialog: there is no Facebook app here, so nothing is shown.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void showImpl(ShareLinkContent content, Object mode) {
        Log.d("ShareDialog", "not shown: " + content.contentUrl);
    }
}
