/*
 * While the cart fragment is attached, refreshes its payment buttons. If refreshing is still
 * false, it also sends one cart-view analytics event carrying two device payment-availability
 * flags.
 */
package app.cart;

import app.ui.util.DeviceUtils;

public class DisplayAnalyticsTask implements Runnable {
    public final UnifiedCartFragment fragment;

    public DisplayAnalyticsTask(UnifiedCartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded())
            return;

        fragment.updatePaymentButtons();

        if (!fragment.refreshing) {
            // Set before sending so later runs skip the event.
            fragment.refreshing = true;
            fragment.sendAnalytics(
                    "View Cart",
                    "paywithgoogle displayed", DeviceUtils.isGooglePayOnly(fragment.getContext()),
                    "samsungpay displayed", DeviceUtils.isSamsungPayAvailable(fragment.getContext()));
        }
    }
}
