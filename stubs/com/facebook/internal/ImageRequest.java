// Stand-in for the Facebook SDK's profile picture address.
package com.facebook.internal;

import android.net.Uri;

public final class ImageRequest {
    private ImageRequest() {
    }

    /**
     * The SDK throws on an empty userId; this stub does not check.
     */
    public static Uri getProfilePictureUri(String userId, int width, int height, String accessToken) {
        Uri.Builder b = Uri.parse("https://graph.facebook.example").buildUpon()
                .appendPath(userId).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height));
        if (accessToken != null && accessToken.length() > 0) {
            b.appendQueryParameter("access_token", accessToken);
        }
        return b.build();
    }
}
