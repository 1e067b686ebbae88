package com.zallavia.app.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one API host setting. The code names its API server under several hosts (api.*); they are
 * one server, and while a host is set here every request to one of them goes to it instead.
 */
public final class ApiHost {
    /** Base URL of the API server, e.g. "http://127.0.0.1:8080"; null leaves requests as they are. */
    public static volatile HttpUrl host;

    public static OkHttpClient fallbackClient;

    private ApiHost() {
    }

    public static void set(String baseUrl) {
        host = baseUrl == null ? null : HttpUrl.get(baseUrl);
    }

    public static boolean isApiHost(String name) {
        return name.startsWith("api.") && !name.equals("api.twitter.com");
    }

    /** The address that url is sent to. */
    public static HttpUrl resolve(HttpUrl url) {
        HttpUrl h = host;
        if (h == null || !isApiHost(url.host())) return url;
        return url.newBuilder().scheme(h.scheme()).host(h.host()).port(h.port()).build();
    }

    /** Sends API hosts to the setting's host. */
    public static class Rewrite implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = resolve(request.url());
            // The Host header keeps the host the code names, as a server of several hosts reads it.
            return chain.proceed(url == request.url() ? request : request.newBuilder().url(url).header("Host", request.url().host()).build());
        }
    }

    /**
     * NetworkData's shared client. NetworkData is looked up by name so the API client builds before
     * NetworkData's own dependencies do; until then a client with the same host rewrite is used.
     */
    public static synchronized OkHttpClient client() {
        try {
            return (OkHttpClient) Class.forName("com.zallavia.app.network.NetworkData").getMethod("getClient").invoke(null);
        } catch (ReflectiveOperationException e) {
            if (fallbackClient == null) {
                fallbackClient = new OkHttpClient.Builder().addInterceptor(new Rewrite()).build();
            }
            return fallbackClient;
        }
    }
}
