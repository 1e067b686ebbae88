// Stand-in for the Samsung Pay SDK's partner details.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public final class PartnerInfo {
    public final String serviceId;
    public final Bundle data;

    public PartnerInfo(String serviceId, Bundle data) {
        this.serviceId = serviceId;
        this.data = data;
    }
}
