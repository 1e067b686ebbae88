package com.zallavia.app.common;

import android.content.Intent;

import com.google.android.gms.plus.PlusClient;

/**
 * Subclasses always request the Google client through requiresGoogleClient.
 */
public class PlusActivity extends FancyActivity {
    private static final int REQUEST_PLUS_SHARE = 8010;

    protected PlusClient plusClient;

    @Override
    public boolean requiresGoogleClient() {
        return true;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plusClient = new PlusClient(this);
    }

    public boolean isPlusClientConnected() {
        return plusClient != null && plusClient.isConnected();
    }

    /** Runs the job once the Google+ client is connected; unconnected, the job is dropped. */
    public void runWhenPlusConnected(Runnable job) {
        if (isPlusClientConnected()) job.run();
    }

    /** Runs the job once the Google+ client has settled; the client stand-in settles at once (unconnected). */
    public void runWhenReady(Runnable job) {
        runOnUiThread(job);
    }

    /** Whether a Google account is signed in: the Google+ client is connected. */
    public boolean isSignedIn() {
        return isPlusClientConnected();
    }

    /** Runs the job once signed in: runWhenPlusConnected's. */
    public void runWhenSignedIn(Runnable job) {
        runWhenPlusConnected(job);
    }

    /** The signed-in Google account's id token, from the connected client; else null. */
    public String getGoogleIdToken() {
        return isPlusClientConnected() ? plusClient.getIdToken() : null;
    }

    public void startPlusShareActivity(Intent shareIntent) {
        startActivityForResult(shareIntent, REQUEST_PLUS_SHARE);
    }

    /** Whether this screen takes a payment; a payment screen says so. */
    protected boolean isPaymentFlow() {
        return false;
    }
}
