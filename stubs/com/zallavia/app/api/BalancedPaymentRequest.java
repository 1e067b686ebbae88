// Stand-in for the older card processor's card tokenizing call: it never issues a card id, so no payment is made.
package com.zallavia.app.api;

import app.api.request.FancyApi;

public class BalancedPaymentRequest {
    public BalancedPaymentRequest(String marketplaceUri, String cardParams) {
    }

    public void execute(FancyApi.ApiListener listener) {
        listener.onError("Card payments are not available.");
    }
}
