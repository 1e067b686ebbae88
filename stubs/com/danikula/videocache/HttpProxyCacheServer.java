// Stand-in for AndroidVideoCache's local proxy server (com.danikula:videocache, not served): plays straight from the source, nothing is cached.
package com.danikula.videocache;

public final class HttpProxyCacheServer {
    public final Config config;

    public HttpProxyCacheServer(Config config, Object unused) {
        this.config = config;
    }

    /** The address to play url from: the source itself, as this stand-in keeps no local copy. */
    public String getProxyUrl(String url) {
        return url;
    }
}
