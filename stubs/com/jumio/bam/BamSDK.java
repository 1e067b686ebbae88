// Stand-in for the card scanner SDK's entry point: its request code and release; no scanner runs here.
package com.jumio.bam;

public class BamSDK {
    public static final int REQUEST_CODE = 0x4241;

    public void destroy() {
    }
}
