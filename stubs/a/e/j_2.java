// Stand-in for the Facebook SDK's initialiser; nothing to set up here.
package a.e;

import android.content.Context;

public final class j_2 {
    private j_2() {
    }

    public static void b(Context context) {
    }
}
