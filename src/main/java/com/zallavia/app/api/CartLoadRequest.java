package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;

/** Loads a cart (a seller's sale items, the gift cards or boxes) ready for payment. */
public class CartLoadRequest extends FancyApi.ApiRequest {
    /** The server's code for a refused load ("error_code"), or null. */
    public String errorCode;

    public CartLoadRequest(Context context) {
        super(context);
        url = "https://api.shop.example/v1/carts/checkout";
        jsonKey = "cart";
    }

    public void loadCart(int cartId, int sellerId, int addressId, String note, boolean isGift, boolean allowInternational) {
        params = new String[] { "cart_id:" + cartId, "seller_id:" + sellerId, addressId != 0 ? "address_id:" + addressId : null,
                note != null ? "note:" + note : null, "is_gift:" + isGift, "allow_international:" + allowInternational };
    }

    public void loadGiftCards() {
        params = new String[] { "gift_card:true" };
    }

    public void loadBoxes(int[] boxIds, int[] addressIds, String[] notes, boolean[] isGifts, boolean sandbox) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; boxIds != null && i < boxIds.length; i++) ids.append(i > 0 ? "," : "").append(boxIds[i]);
        params = new String[] { "fancybox:true", "box_ids:" + ids, "sandbox:" + sandbox };
    }

    @Override
    public org.json.JSONObject fetch() throws FancyApi.ApiException {
        try {
            return super.fetch();
        } catch (FancyApi.ApiException e) {
            errorCode = e.response == null ? null : e.response.optString("error_code", null);
            throw e;
        }
    }

    /** The server's error code of a failed load (such as "no_international_shipping"). */
    public String getErrorCode() {
        return errorCode;
    }
}
