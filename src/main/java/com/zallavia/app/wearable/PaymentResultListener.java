package com.zallavia.app.wearable;

/** Tells the watch whether its purchase was paid: ActionResultListener's answer to the payment. */
final class PaymentResultListener extends ActionResultListener {
    PaymentResultListener(WearableServer server, WearableServer.Session session) {
        super(server, session);
    }
}
