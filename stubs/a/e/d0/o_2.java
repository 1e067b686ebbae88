// Stand-in for the Facebook SDK's login manager: there is no Facebook sign-in here, so each login is cancelled.
package a.e.d0;

import android.app.Activity;

import java.util.Collection;

public final class o_2 {
    private static final o_2 INSTANCE = new o_2();

    /** The login behaviour. */
    public j_2 a_5 = j_2.NATIVE_WITH_FALLBACK;
    /** The callback waiting for the next login's result. */
    m_2 pending;

    public static o_2 b() {
        return INSTANCE;
    }

    /** Logs out. */
    public void a() {
    }

    /** Logs in with read permissions: answered at once with a cancel. */
    public void b(Activity activity, Collection<String> permissions) {
        m_2 callback = pending;
        pending = null;
        if (callback != null) {
            callback.onActivityResult(Activity.RESULT_CANCELED, null);
        }
    }
}
