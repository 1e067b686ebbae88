// Stand-in for the Crashlytics kit's pinning info (com.crashlytics.android.core, not served): where its key store comes from.
package com.crashlytics.android.core;

public class CrashlyticsPinningInfoProvider {
    /** The key store the kit pins its connections to. */
    public final PinningInfoProvider pinningInfo;

    public CrashlyticsPinningInfoProvider(PinningInfoProvider pinningInfo) {
        this.pinningInfo = pinningInfo;
    }
}
