// Stand-in for the Facebook SDK's access token; no one signs in here, so there is no current token.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    public final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** The current token, or null. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Whether a current token is held. */
    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }
}
