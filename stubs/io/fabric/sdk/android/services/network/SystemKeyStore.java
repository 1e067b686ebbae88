// Stand-in for Fabric's key store holder (io.fabric.sdk.android, not served): a key store read from a stream.
package io.fabric.sdk.android.services.network;

import java.io.InputStream;
import java.security.KeyStore;

public final class SystemKeyStore {
    public final KeyStore trustStore;

    public SystemKeyStore(InputStream stream, String password) {
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(stream, password == null ? null : password.toCharArray());
        } catch (Exception ex) {
            throw new IllegalStateException("Could not read the key store", ex);
        }
    }
}
