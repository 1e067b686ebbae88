/*
 * Receives the Samsung Pay fast-checkout status requested by checkPayAvailability. On success it
 * stores whether the status equals 1 in samsungPayFastCheckout and runs the shared callback again.
 * A failure changes nothing.
 */
package app.ui.util;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

public final class FastCheckoutStatusListener implements StatusListener {

  public final PaymentManager manager;
  public final Runnable callback;

  public FastCheckoutStatusListener(PaymentManager manager, Runnable callback) {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onSuccess(int status, Bundle bundle) {
    DeviceUtils.samsungPayFastCheckout =
        status == 1;
    if (callback != null) {
      callback.run();
    }
  }

  @Override public void onFail(int status, Bundle bundle) {
  }
}
