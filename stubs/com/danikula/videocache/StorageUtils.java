// Stand-in for AndroidVideoCache's storage helper (com.danikula:videocache, not served): the app's own cache folder for videos.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    private StorageUtils() {
    }

    public static File getIndividualCacheDirectory(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }
}
