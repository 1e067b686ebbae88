// Stand-in for the Facebook SDK's share dialog: there is no Facebook app here, so nothing is shown.
package a.e.e0.e;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public final class e {
    public e(Activity activity) {
    }

    public void b(ShareLinkContent content, Object mode) {
        Log.d("ShareDialog", "not shown: " + content.link);
    }
}
