// Stand-in for the crash reporter library's key store holder: a key store read from a stream.
package k.a.a.a.o.e;

import java.io.InputStream;
import java.security.KeyStore;

public final class e {
    public final KeyStore keyStore;

    public e(InputStream stream, String password) {
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(stream, password == null ? null : password.toCharArray());
        } catch (Exception ex) {
            throw new IllegalStateException("Could not read the key store", ex);
        }
    }
}
