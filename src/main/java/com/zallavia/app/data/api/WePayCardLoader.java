package com.zallavia.app.data.api;

import android.content.Context;

import app.api.request.FancyApi;

/** The cards saved with the campaign's payment service ("wepay_cards") and where a new one goes. */
public class WePayCardLoader extends CardLoader {
    public WePayCardLoader(Context context, boolean sandbox) {
        super(context);
        url = "https://api.shop.example/v1/campaigns/wepay_cards";
        query = sandbox ? "&usesandbox=true" : null;
    }
}
