// Stand-in for the GCM client's receiver: hands each push intent to the app's intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {
    protected abstract String getGCMIntentServiceClassName(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context, getGCMIntentServiceClassName(context)));
        context.startService(intent);
    }
}
