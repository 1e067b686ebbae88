// Stand-in for the Samsung Pay SDK's shared types.
package com.samsung.android.sdk.samsungpay.v2;

public abstract class SpaySdk {
    public enum ServiceType {
        INAPP_PAYMENT
    }

    public enum Brand {
        AMERICANEXPRESS, MASTERCARD, VISA, DISCOVER
    }
}
