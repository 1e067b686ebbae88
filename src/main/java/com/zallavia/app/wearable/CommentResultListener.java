package com.zallavia.app.wearable;

/** Tells the watch whether its comment was posted: ActionResultListener's answer to the comment. */
final class CommentResultListener extends ActionResultListener {
    CommentResultListener(WearableServer server, WearableServer.Session session) {
        super(server, session);
    }
}
