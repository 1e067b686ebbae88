// Stand-in for the crash reporter library's kit as far as certificate pinning goes: where its key store comes from.
package a.c.a.d;

import java.io.InputStream;

public class h0 {
    /** The key store the kit pins its connections to. */
    public interface PinningInfo {
        /** The key store's password. */
        String a();

        /** The key store's bytes. */
        InputStream b();
    }

    public final PinningInfo a;

    public h0(PinningInfo pinningInfo) {
        this.a = pinningInfo;
    }
}
