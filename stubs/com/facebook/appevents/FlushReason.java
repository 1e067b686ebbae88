// Stand-in for the Facebook SDK's reason to flush app events.
package com.facebook.appevents;

public enum FlushReason {
    EXPLICIT
}
