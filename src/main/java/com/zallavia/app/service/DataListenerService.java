/*
 * Receives Wearable Data Layer callbacks and routes each data item by its URI path. Items under
 * /notification/ go to NotificationHandler, which is called to handle them on change and to delete
 * them on removal. Items on other paths go to the WearableClient singleton: changed ones as
 * responses, deleted ones as session closes. Peer connect and disconnect events are forwarded to
 * the same singleton, while messages are only logged.
 */
package com.zallavia.app.service;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.WearableListenerService;
import com.zallavia.app.wearable.NotificationHandler;
import com.zallavia.app.wearable.WearableClient;

import java.util.List;

public class DataListenerService extends WearableListenerService {

    private static final String TAG = "DataListenerService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "onDataChanged: " + dataEvents);
        // freezeIterable copies the events into a list, so they stay usable after the framework
        // releases the buffer when this callback returns.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);

        for (DataEvent event : events) {
            DataItem dataItem = event.getDataItem();
            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
            // Rebuilding a PutDataMapRequest from the item yields both its URI and its DataMap
            // through one object, which is the form NotificationHandler takes.
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.createFromDataMapItem(dataMapItem);
            Uri uri = putDataMapRequest.getUri();
            String path = uri.getPath();
            DataMap dataMap = putDataMapRequest.getDataMap();

            // Items whose URI has no path are skipped without any handling.
            if (path != null) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    Log.v(TAG, "onDataChanged: CHANGED " + putDataMapRequest.getUri());
                    // The prefix check keeps notification items away from WearableClient; any
                    // other changed path is offered to processResponse, and its boolean result is
                    // not acted on.
                    if (path.startsWith("/notification/")) {
                        NotificationHandler.handleNotification(this, putDataMapRequest);
                    } else if (WearableClient.getInstance().processResponse(path, dataMap)) {
                        // do nothing
                    }

                } else if (event.getType() == DataEvent.TYPE_DELETED) {
                    Log.v(TAG, "onDataChanged: DELETED " + putDataMapRequest.getUri());
                    // Deletions are split the same way: notification paths are removed through
                    // NotificationHandler, and any other path closes the matching session in
                    // WearableClient.
                    if (path.startsWith("/notification/")) {
                        NotificationHandler.deleteNotification(this, putDataMapRequest);
                    } else {
                        WearableClient.getInstance().closeSession(path, dataMap);
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // No message paths are handled; messages are logged and dropped.
        Log.d(TAG, "onMessageReceived: " + messageEvent);
    }

    @Override
    public void onPeerConnected(Node peer) {
        Log.d(TAG, "onPeerConnected: " + peer);
        WearableClient.getInstance().onPeerConnected(peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.d(TAG, "onPeerDisconnected: " + peer);

        WearableClient.getInstance().onPeerDisconnected(peer);
    }
}
