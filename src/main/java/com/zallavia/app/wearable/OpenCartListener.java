/*
 * Once the cart request succeeds, starts UnifiedCartActivity from the server's mService with the
 * cart serialised into the "cart" extra as bytes; errors and cancels open nothing.
 */
package com.zallavia.app.wearable;

import android.content.Intent;

import app.api.request.FancyApi;

import com.zallavia.app.activities.payment.UnifiedCartActivity;

/** Opens the phone's cart once the watch's item is in it. */
final class OpenCartListener implements FancyApi.ApiListener {
    private final WearableServer server;
    private final int sellerId;

    OpenCartListener(WearableServer server, int sellerId) {
        this.server = server;
        this.sellerId = sellerId;
    }

    @Override
    public void onResult(FancyApi.ResponseMap cart) {
        Intent intent = new Intent(server.mService, UnifiedCartActivity.class);
        intent.putExtra("cart", cart.toBytes());
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, and the flag lets mService do so.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        server.mService.startActivity(intent);
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onCancel() {
    }
}
