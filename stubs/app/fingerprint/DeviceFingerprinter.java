// Stand-in for the fraud-check device fingerprint service: holds its collector as FancyApplication reads it.
package app.fingerprint;

public class DeviceFingerprinter {
    public final Object source = new DeviceInfoCollector();
}
