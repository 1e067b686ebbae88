// Stand-in for the fraud-check device fingerprint collector: keeps the session it was started with and sends nothing.
package app.fingerprint;

import android.content.Context;

public class DeviceInfoCollector {
    public boolean debug;
    public String shopDomain;
    public String sessionId;

    public void start(String shopDomain, String sessionId, boolean debug, Context context) {
        this.shopDomain = shopDomain;
        this.sessionId = sessionId;
        this.debug = debug;
    }
}
