// Stand-in for the card processor's client: it issues no token and charges nothing; every request ends in an error.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

public class Stripe {
    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Exception("Card payments are not available."));
            }
        });
    }
}
