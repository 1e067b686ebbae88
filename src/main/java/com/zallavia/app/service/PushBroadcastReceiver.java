/*
 * Routes GCM push broadcasts to PushIntentService by handing the receiver that service's class
 * name.
 */
package com.zallavia.app.service;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected final String getGCMIntentServiceClassName(Context context) {
        return PushIntentService.class.getName();
    }
}
