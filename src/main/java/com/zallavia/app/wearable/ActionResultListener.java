package com.zallavia.app.wearable;

import app.api.request.FancyApi;

/**
 * Tells the watch whether an action went through (a fancy; a comment as CommentResultListener, a
 * payment as PaymentResultListener).
 */
class ActionResultListener implements FancyApi.ApiListener {
    private final WearableServer server;
    private final WearableServer.Session session;

    ActionResultListener(WearableServer server, WearableServer.Session session) {
        this.server = server;
        this.session = session;
    }

    @Override
    public void onResult(FancyApi.ResponseMap result) {
        server.sendActionResult(session, true, null);
    }

    @Override
    public void onError(String message) {
        server.sendActionResult(session, false, message);
    }

    @Override
    public void onCancel() {
    }
}
