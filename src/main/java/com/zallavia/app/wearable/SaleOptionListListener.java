/*
 * Takes the same kind of sale response as SaleListener but hands it to sendSaleOptionList, so the
 * watch session gets the sale's options; errors and cancels send nothing.
 */
package com.zallavia.app.wearable;

import app.api.request.FancyApi;

/** Sends a fetched sale's options to the watch. */
final class SaleOptionListListener implements FancyApi.ApiListener {
    private final WearableServer server;
    private final WearableServer.Session session;

    SaleOptionListListener(WearableServer server, WearableServer.Session session) {
        this.server = server;
        this.session = session;
    }

    @Override
    public void onResult(FancyApi.ResponseMap sale) {
        server.sendSaleOptionList(session, sale);
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onCancel() {
    }
}
