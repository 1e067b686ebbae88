// Stand-in for the tag manager: holds the data layer; containers are never downloaded, so no tags run.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

public final class TagManager {
    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();
    private boolean verbose;

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verbose = enabled;
    }

    /** Asks for a container; with no tag service here none is loaded. */
    public void loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        if (verbose) {
            Log.v("TagManager", "container " + containerId + " not loaded: no tag service");
        }
    }
}
