// Stand-in for Firebase's push message: the extras it came with and their string map, once built.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    /** The message's extras. */
    public Bundle bundle;
    /** The string data, built from the extras on first read (null until then). */
    public Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        this.bundle = extras;
    }
}
