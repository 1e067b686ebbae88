// Stand-in for the Crashlytics kit's pinning info source (com.crashlytics.android.core, not served): the key store's bytes and password.
package com.crashlytics.android.core;

import java.io.InputStream;

public interface PinningInfoProvider {
    /** The key store's password. */
    String getKeyStorePassword();

    /** The key store's bytes. */
    InputStream getKeyStoreStream();
}
