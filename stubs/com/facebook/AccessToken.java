// Stand-in for the Facebook SDK's access token; no one signs in here, so there is no current token.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    /** The token string. */
    public final String e;

    public AccessToken(String token) {
        this.e = token;
    }

    /** The current token, or null. */
    public static AccessToken c() {
        return current;
    }

    /** Whether a current token is held. */
    public static boolean d() {
        return current != null;
    }
}
