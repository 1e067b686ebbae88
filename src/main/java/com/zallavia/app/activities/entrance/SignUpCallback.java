package com.zallavia.app.activities.entrance;

import app.search.SignupController;

/**
 * Ties one signup dialog to its activity, its tracking channel and its controller. onSelect
 * creates a new one for each signup.
 */
public class SignUpCallback implements SignupController.SignupListener {
    public final EntranceActivity activity;
    public final String channel;
    public final SignupController controller;

    public SignUpCallback(EntranceActivity activity, String channel, SignupController controller) {
        this.activity = activity;
        this.channel = channel;
        this.controller = controller;
    }
}
