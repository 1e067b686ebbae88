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
    public GoogleApiClient googleApiClient;
    /** Answers waiting for the client to connect. */
    public final List<PutDataMapRequest> pendingRequests = new ArrayList<PutDataMapRequest>();

    private WearableServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
        server = new WearableServer(this);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        server.processRequest(messageEvent.getPath(), messageEvent.getData());
    }

    /** Puts an answer in the data layer. */
    public void putDataItem(PutDataMapRequest request) {
        Wearable.DataApi.putDataItem(googleApiClient, request.asPutDataRequest());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        List<PutDataMapRequest> queued = new ArrayList<PutDataMapRequest>(pendingRequests);
        pendingRequests.clear();
        for (PutDataMapRequest request : queued) {
            putDataItem(request);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onDestroy() {
        googleApiClient.disconnect();
        super.onDestroy();
    }
}
