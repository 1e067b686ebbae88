// Stand-in for the Samsung Pay SDK's kinds of sheet rows.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

public enum SheetItemType {
    SHIPPING_ADDRESS
}
