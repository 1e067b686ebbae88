// Stand-in for the video cache library's storage helper: the app's own cache folder for videos.
package a.d.a;

import android.content.Context;

import java.io.File;

public final class o_2 {
    private o_2() {
    }

    public static File a(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }
}
