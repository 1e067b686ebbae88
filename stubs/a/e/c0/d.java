// Stand-in for the Facebook SDK's callback manager: activity results by request code.
package a.e.c0;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class d implements a.e.f {
    private static final Map<Integer, a_2> STATIC_CALLBACKS = new HashMap<>();

    public final Map<Integer, a_2> a_5 = new HashMap<>();

    public static synchronized a_2 a(Integer requestCode) {
        return STATIC_CALLBACKS.get(requestCode);
    }

    public interface a_2 {
        boolean a(int resultCode, Intent data);
    }

    public enum b {
        Login(0);

        private final int offset;

        b(int offset) {
            this.offset = offset;
        }

        /** The request code for this kind of result. */
        public int d() {
            return 0xface + offset;
        }
    }
}
