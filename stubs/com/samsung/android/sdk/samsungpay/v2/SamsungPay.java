// Stand-in for the Samsung Pay SDK: there is no Samsung Pay on this device, so it is never ready.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

public final class SamsungPay extends SpaySdk {
    /** The error code for a device without Samsung Pay. */
    public static final int ERROR_NOT_SUPPORTED = -1;

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    public void getSamsungPayStatus(StatusListener listener) {
        listener.onFail(ERROR_NOT_SUPPORTED, new Bundle());
    }

    public void activateSamsungPay() {
    }

    public void goToUpdatePage() {
    }
}
