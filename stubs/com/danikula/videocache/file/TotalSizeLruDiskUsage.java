// Stand-in for AndroidVideoCache's size limit for the cache (com.danikula:videocache, not served).
package com.danikula.videocache.file;

public final class TotalSizeLruDiskUsage {
    public final long maxSize;

    public TotalSizeLruDiskUsage(long maxSize) {
        this.maxSize = maxSize;
    }
}
