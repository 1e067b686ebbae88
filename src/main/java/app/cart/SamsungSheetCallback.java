/*
 * Receives the server reply to an address change made in the Samsung Pay sheet. Success stores the
 * reply as the manager's checkoutParams and redraws the sheet's amounts from it. An error is shown
 * on the sheet through updateSheet with code -220 and the message. Cancel does nothing.
 */
package app.cart;

import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

public class SamsungSheetCallback implements ApiListener {
    public final SamsungPayManager manager;
    public final CustomSheet sheet;
    public SamsungSheetCallback(SamsungPayManager manager, CustomSheet sheet) {
        this.manager = manager;
        this.sheet = sheet;
    }

    @Override
    public void onResult(ResponseMap result) {
        manager.checkoutParams = result;
        manager.refreshAmounts(sheet);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String error) {
        // An IllegalStateException from the update is swallowed.
        try {
            manager.paymentManager.updateSheet(sheet, -220, error);
        } catch (IllegalStateException e) {
            // ignored
        }
    }
}
