// Stand-in for the Samsung Pay SDK's payment sheet row.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

public abstract class SheetControl {
    public final String id;

    protected SheetControl(String id) {
        this.id = id;
    }
}
