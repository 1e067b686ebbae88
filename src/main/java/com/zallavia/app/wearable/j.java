package com.zallavia.app.wearable;

import app.api.request.FancyApi;

/** Tells the watch whether an action went through (a fancy; a comment as f, a payment as p). */
class j implements FancyApi.ApiListener {
    private final WearableServer server;
    private final WearableServer.Session session;

    j(WearableServer server, WearableServer.Session session) {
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
