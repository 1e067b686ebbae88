/*
 * Forwards the page of addresses FancyApi delivers to the watch session it was made for; the
 * cursors are ignored, and errors and cancels send nothing back.
 */
package com.zallavia.app.wearable;

import app.api.request.FancyApi;

/** Sends the user's addresses to the watch. */
final class AddressListListener implements FancyApi.PagedListener<Long> {
    private final WearableServer server;
    private final WearableServer.Session session;

    AddressListListener(WearableServer server, WearableServer.Session session) {
        this.server = server;
        this.session = session;
    }

    @Override
    public void onResult(FancyApi.ResultList result, FancyApi.PageCursors<Long> cursors) {
        server.sendAddressList(session, result);
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onCancel() {
    }
}
