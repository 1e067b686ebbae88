// Stand-in for the Facebook SDK's link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public final Uri link;

    public ShareLinkContent(b builder, Object unused) {
        this.link = builder.a;
    }

    public static final class b {
        public Uri a;
    }
}
