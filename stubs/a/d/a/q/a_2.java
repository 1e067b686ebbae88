// Stand-in for the video cache library's store of source details.
package a.d.a.q;

import android.content.Context;

public final class a_2 {
    public a_2(Context context) {
    }
}
