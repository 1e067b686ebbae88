// Stand-in for the video cache library's size limit for the cache.
package a.d.a.p;

public final class f {
    public final long maxBytes;

    public f(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
