package com.zallavia.app.common;

/**
 * Subclasses always request the Google client through requiresGoogleClient.
 */
public class PlusActivity extends FancyActivity {
    @Override
    public boolean requiresGoogleClient() {
        return true;
    }

    /** Whether this screen takes a payment; a payment screen says so. */
    protected boolean isPaymentFlow() {
        return false;
    }
}
