package com.zallavia.app.activities.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallavia.app.activities.SaleProcessActivity;

/**
 * The standard checkout: the sale process screen takes the address and the card; its result (an
 * "order_id" when paid) becomes the result of the checkout.
 */
public class StandardPaymentHandler extends PaymentHandler {
    static final int REQUEST_SALE_PROCESS = 7301;
    /** Run when the checkout ends; without one the screen finishes. */
    final Runnable onDone;

    public StandardPaymentHandler(Activity activity, Bundle extra, Runnable onDone) {
        super(activity, extra);
        this.onDone = onDone;
    }

    @Override
    public void start() {
        activity.startActivityForResult(new Intent(activity, SaleProcessActivity.class).putExtras(state), REQUEST_SALE_PROCESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SALE_PROCESS) return;
        activity.setResult(resultCode, data);
        if (onDone != null) onDone.run();
        else activity.finish();
    }
}
