// Stand-in for the Facebook SDK's dialog base: its automatic mode.
package com.facebook.internal;

public final class FacebookDialogBase {
    public static final Object BASE_AUTOMATIC_MODE = new Object();

    private FacebookDialogBase() {
    }
}
