/*
 * Waits on the cart request for a watch purchase: the returned cart info goes with the stored
 * address id to processPayment for the same session, an error goes to the watch as a failed action
 * with its message, and a cancel sends nothing.
 */
package com.zallavia.app.wearable;

import app.api.request.FancyApi;

/** Pays for the cart the watch's buy made; a refused add is told to the watch. */
final class BuyCartListener implements FancyApi.ApiListener {
    private final WearableServer server;
    private final int sellerId;
    private final WearableServer.Session session;
    private final int addrId;

    BuyCartListener(WearableServer server, int sellerId, WearableServer.Session session, int addrId) {
        this.server = server;
        this.sellerId = sellerId;
        this.session = session;
        this.addrId = addrId;
    }

    @Override
    public void onResult(FancyApi.ResponseMap cartInfo) {
        server.processPayment(session, cartInfo, addrId);
    }

    @Override
    public void onError(String message) {
        server.sendActionResult(session, false, message);
    }

    @Override
    public void onCancel() {
    }
}
