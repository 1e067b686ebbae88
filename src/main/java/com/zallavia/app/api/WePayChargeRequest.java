/*
 * Builds a POST to the cart payment endpoint. The sandbox flag rides in the query, and the card
 * details go in params. Each chargeCard or chargeSavedCard call replaces params entirely, so only
 * the latest call's fields remain.
 */
package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;

/** Charges the loaded cart to a card that the card processor has tokenized or saved. */
public class WePayChargeRequest extends FancyApi.ApiRequest {
    public WePayChargeRequest(Context context, boolean sandbox) {
        super(context);
        url = "https://api.shop.example/v1/carts/payment";
        method = "POST";
        query = "&sandbox=" + sandbox;
    }

    public void chargeCard(String cardId) {
        params = new String[] { "credit_card_id:" + cardId };
    }

    public void chargeCard(String cardId, String totalPrice) {
        // Passing a total also adds "fancybox:true"; for example, ("abc", "12.50") gives
        // credit_card_id:abc, total_price:12.50 and fancybox:true.
        params = new String[] { "credit_card_id:" + cardId, "total_price:" + totalPrice, "fancybox:true" };
    }

    public void chargeCard(String cardId, String totalPrice, String giftCardCartIds) {
        // When gift card cart ids are sent, the fancybox flag is left out.
        params = new String[] { "credit_card_id:" + cardId, "total_price:" + totalPrice, "gift_card_cart_ids:" + giftCardCartIds };
    }

    public void chargeSavedCard(String lastDigits, long savedId) {
        params = new String[] { "card_last_digits:" + lastDigits, "card_saved_id:" + savedId };
    }

    public void chargeSavedCard(String lastDigits, long savedId, String totalPrice) {
        params = new String[] { "card_last_digits:" + lastDigits, "card_saved_id:" + savedId, "total_price:" + totalPrice, "fancybox:true" };
    }

    public void chargeSavedCard(String lastDigits, long savedId, String totalPrice, String giftCardCartIds) {
        params = new String[] { "card_last_digits:" + lastDigits, "card_saved_id:" + savedId, "total_price:" + totalPrice, "gift_card_cart_ids:" + giftCardCartIds };
    }
}
