package com.zallavia.app.activities.payment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zallavia.app.R;

import org.json.JSONObject;

import app.ui.util.DeviceUtils;

/**
 * The wallet checkout: it goes to the sale process screen's wallet step only when the device is
 * ready to pay with the wallet; otherwise the checkout ends unpaid with the app's message.
 */
public class PaymentConfig extends StandardPaymentHandler {
    /** The wallet's payment configuration, once the wallet has given one. */
    public static JSONObject androidPayConfig;

    public PaymentConfig(Activity activity, Bundle extra) {
        super(activity, extra, null);
    }

    @Override
    public void start() {
        if (androidPayConfig != null && DeviceUtils.isAndroidPayAvailable(activity)) {
            super.start();
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.sale_payment_error) + ": " + activity.getString(R.string.sale_payment_poundpay_fail), Toast.LENGTH_LONG).show();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
