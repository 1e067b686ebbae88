// Stand-in for the video cache library's local proxy server: plays straight from the source, nothing is cached.
package a.d.a;

public final class f {
    public final c config;

    public f(c config, Object unused) {
        this.config = config;
    }

    /** The address to play url from: the source itself, as this stand-in keeps no local copy. */
    public String b(String url) {
        return url;
    }
}
