// Stand-in for the retired Google+ client: a handle the share builder takes; no Google+ service
// exists here, so it never connects and has no signed-in account's token.
package com.google.android.gms.plus;

import android.content.Context;

public final class PlusClient {
    public PlusClient(Context context) {
    }

    public boolean isConnected() {
        return false;
    }

    /** The signed-in account's id token; none without a connection. */
    public String getIdToken() {
        return null;
    }
}
