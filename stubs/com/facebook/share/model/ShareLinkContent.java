// Stand-in for the Facebook SDK's link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public final Uri contentUrl;

    public ShareLinkContent(Builder builder, Object unused) {
        this.contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        public Uri contentUrl;
    }
}
