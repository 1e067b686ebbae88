// Stand-in for the Samsung Pay SDK's callback for a changed sheet row.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

public interface SheetUpdatedListener {
    void onResult(String controlId, CustomSheet sheet);
}
