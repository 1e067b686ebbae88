package com.zallavia.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.zallavia.app.wearable.WearableClient;

import java.util.concurrent.TimeUnit;

/**
 * Runs the watch notifications' background actions with a connected data-layer client: "delete"
 * removes the data item of a dismissed notification ("/notification/<noti_id>"), "phone" asks the
 * phone to open the notification's deep link.
 */
public class WearableService extends IntentService {

    public WearableService() {
        super("WearableService");
    }

    public static Intent getDeleteIntent(Context context, int noti_id) {
        Intent intent = new Intent(context, WearableService.class);
        intent.putExtra("action", "delete");
        intent.putExtra("noti_id", noti_id);
        return intent;
    }

    public static void runDeleteIntent(Context context, int noti_id) {
        context.startService(getDeleteIntent(context, noti_id));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("action");
        GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        if (!client.blockingConnect(30, TimeUnit.SECONDS).isSuccess()) {
            return;
        }
        if ("delete".equals(action)) {
            int noti_id = intent.getIntExtra("noti_id", 0);
            Uri uri = new Uri.Builder().scheme("wear").path("/notification/" + noti_id).build();
            Wearable.DataApi.deleteDataItems(client, uri).await();
            client.disconnect();
        } else if ("phone".equals(action)) {
            // The client stays connected: the request goes out from its own callbacks.
            WearableClient.getInstance().openOnPhone(client, intent.getIntExtra("notification.type", -1),
                    intent.getStringExtra("deeplink"));
        }
    }
}
