package com.zallavia.app.activities.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Drives one checkout of SaleCheckoutActivity; state holds what a recreated screen needs. */
public abstract class PaymentHandler {
    public final Activity activity;
    public final Bundle state = new Bundle();

    protected PaymentHandler(Activity activity, Bundle extra) {
        this.activity = activity;
        state.putAll(extra);
    }

    public abstract void start();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
