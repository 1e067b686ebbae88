// Stand-in for the Samsung Pay SDK's status callback.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public interface StatusListener {
    void onSuccess(int status, Bundle data);

    void onFail(int errorCode, Bundle data);
}
