package com.zallavia.app.wearable;

/** Tells the watch whether its purchase was paid: j's answer to the payment. */
final class p extends j {
    p(WearableServer server, WearableServer.Session session) {
        super(server, session);
    }
}
