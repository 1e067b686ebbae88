// Stand-in for AndroidVideoCache's store of source details (com.danikula:videocache, not served).
package com.danikula.videocache.sourcestorage;

import android.content.Context;

public final class DatabaseSourceInfoStorage {
    public DatabaseSourceInfoStorage(Context context) {
    }
}
