/*
 * Receives completed signups from the controller built in EntranceActivity.onSelect and tracks
 * each one under the channel fixed at construction.
 */
package com.zallavia.app.activities.entrance;

import android.content.Intent;

import app.search.SignupController;
import app.social.SocialHandler;

import com.zallavia.app.network.NetworkData;

public class SignUpCallback implements SignupController.SignupListener {
    public final EntranceActivity activity;
    /**
     * Analytics channel worked out in onSelect, for example "fancy" for the app's own account.
     */
    public final String channel;
    public final SignupController controller;

    public SignUpCallback(EntranceActivity activity, String channel, SignupController controller) {
        this.activity = activity;
        this.channel = channel;
        this.controller = controller;
    }

    /**
     * Offers to save the new account's credential, then opens the tour; the tour's result (request
     * 100) opens the main screen.
     */
    @Override
    public void onSignup(SocialHandler.ShareTarget account) {
        NetworkData.trackEvent(activity, "Complete Signup", "channel", channel);
        // If account is null, storeCredential runs the continuation at once and the tour still
        // opens.
        EntranceActivity.storeCredentialFor(activity, account, new Runnable() {
            @Override
            public void run() {
                Intent tour = new Intent(activity, FancyTourActivity.class);
                // Extra that tells the tour it was opened after a signup.
                tour.putExtra("from_signup", true);
                activity.startActivityForResult(tour, 100);
            }
        });
    }
}
