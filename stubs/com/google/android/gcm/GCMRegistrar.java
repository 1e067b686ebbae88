// Stand-in for the GCM client's registrar: no push service here, so nothing gets registered.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    /** Checks that the app is set up to take push messages; this host has no push service, so it refuses. */
    public static void checkManifest(Context context) {
        throw new UnsupportedOperationException("No push service on this device");
    }

    /** Registers with the push service; with none here, no registration id ever arrives. */
    public static void register(Context context, String... senderIds) {
    }

    /** The registration id, or "" while the device is not registered (always, here). */
    public static String getRegistrationId(Context context) {
        return "";
    }
}
