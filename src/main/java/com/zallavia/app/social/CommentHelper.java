package com.zallavia.app.social;

import android.os.Bundle;

import com.zallavia.app.common.FancyActivity;

import app.social.FacebookShare;
import app.social.ShareController;

/** Shares a screen's link to Facebook and its text to Twitter. */
public class CommentHelper {
    private final FacebookShare facebook;
    private final ShareController twitter;

    public CommentHelper(FancyActivity activity) {
        facebook = new FacebookShare(activity);
        twitter = new ShareController(activity);
    }

    /** params: the "link" to share, and its "caption". */
    public void shareToFacebook(Bundle params) {
        facebook.shareContent(params);
    }

    public void shareToTwitter(String text) {
        twitter.tweet(null, text);
    }
}
