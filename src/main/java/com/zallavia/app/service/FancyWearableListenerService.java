package com.zallavia.app.service;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.zallavia.app.wearable.WearableServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's end of the watch link: each message from the watch is a request (its path and its
 * serialized params) for WearableServer, which answers with a data item at the same path.
 */
public class FancyWearableListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks {

    /** The data-layer client the answers go out through. */
    public GoogleApiClient a;
    /** Answers waiting for the client to connect. */
    public final List<PutDataMapRequest> b = new ArrayList<PutDataMapRequest>();

    private WearableServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        a = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
        server = new WearableServer(this);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        server.processRequest(messageEvent.getPath(), messageEvent.getData());
    }

    /** Puts an answer in the data layer. */
    public void a(PutDataMapRequest request) {
        Wearable.DataApi.putDataItem(a, request.asPutDataRequest());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        List<PutDataMapRequest> queued = new ArrayList<PutDataMapRequest>(b);
        b.clear();
        for (PutDataMapRequest request : queued) {
            a(request);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onDestroy() {
        a.disconnect();
        super.onDestroy();
    }
}
