package com.zallavia.app.wearable;

/** Tells the watch whether its comment was posted: j's answer to the comment. */
final class f extends j {
    f(WearableServer server, WearableServer.Session session) {
        super(server, session);
    }
}
