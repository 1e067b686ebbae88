/*
 * A POST request to the cart payment endpoint; callers construct it, then call one of the pay
 * methods to set the payment's parameters before starting it. Each pay method replaces params
 * entirely, so only the last one called counts. The methods pay with a stored card (given by last
 * digits, type and expiration), a card URI, or a gift card, some adding a total price and either a
 * box flag or gift card cart ids.
 */
package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;

/** Pays the loaded cart: with the stored card, with a card token, or with a gift card. */
public class CardPaymentRequest extends FancyApi.ApiRequest {
    public CardPaymentRequest(Context context) {
        super(context);
        url = "https://api.shop.example/v1/carts/payment";
        method = "POST";
    }

    public void payWithGiftCard(String giftCard) {
        params = new String[] { "gift_card:" + giftCard };
    }

    public void payWithStoredCard(String lastDigits, String type, String expiration, boolean sandbox) {
        params = new String[] { "card_last_digits:" + lastDigits, "card_type:" + type, "card_expiration:" + expiration, "sandbox:" + sandbox };
    }

    /**
     * The total-price variants that take no giftCardCartIds send fancybox:true, and the ones with
     * giftCardCartIds send those ids instead.
     */
    public void payWithStoredCard(String lastDigits, String type, String expiration, String totalPrice) {
        params = new String[] { "card_last_digits:" + lastDigits, "card_type:" + type, "card_expiration:" + expiration, "total_price:" + totalPrice, "fancybox:true" };
    }

    public void payWithStoredCard(String lastDigits, String type, String expiration, String totalPrice, String giftCardCartIds) {
        params = new String[] { "card_last_digits:" + lastDigits, "card_type:" + type, "card_expiration:" + expiration, "total_price:" + totalPrice, "gift_card_cart_ids:" + giftCardCartIds };
    }

    public void payWithCardUri(String cardUri, boolean sandbox) {
        params = new String[] { "card_uri:" + cardUri, "sandbox:" + sandbox };
    }

    public void payWithCardUri(String cardUri, String totalPrice) {
        params = new String[] { "card_uri:" + cardUri, "total_price:" + totalPrice, "fancybox:true" };
    }

    public void payWithCardUri(String cardUri, String totalPrice, String giftCardCartIds) {
        params = new String[] { "card_uri:" + cardUri, "total_price:" + totalPrice, "gift_card_cart_ids:" + giftCardCartIds };
    }
}
