package app.http.util;

/** HTTP helpers for the push service's image downloads. */
public final class Utils {
    private Utils() {
    }

    /** The user agent the app's HTTP client sends: the system "http.agent" property. */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
