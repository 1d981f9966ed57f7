/*
 * Collects settings in the builder's fields and turns them into an OkHttpClient with one timeout
 * for connect, read and write, a header interceptor and a logging interceptor that writes to Log.d
 * under the client's name. The header interceptor reads the builder's headers map and provider on
 * each request, so headers added or a provider set after build still reach requests of the built
 * client. Fixed headers go on first, then the provider's, so a provider value replaces a fixed
 * header of the same name.
 */
package com.zenrirex.web;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds an OkHttpClient that puts fixed headers and per-request headers on every request. A header
 * whose value is null is left out (e.g. a user token before login).
 */
public class HttpClientBuilder {

    /**
     * Headers for one request, read when the request is sent.
     */
    public interface HeaderProvider {
        /**
         * Called on each request with the request as it reached the interceptor.
         */
        Map<String, String> get(Request request);
    }

    private final String name;
    /**
     * Keeps insertion order; adding the same header name again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HeaderProvider headerProvider;
    /**
     * NONE by default, so nothing is logged unless the level is raised.
     */
    private HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
    /**
     * One value for all three timeouts: the default 10 gives 10 seconds each.
     */
    private int timeoutSeconds = 10;

    /**
     * @param name the log tag of this client
     */
    public HttpClientBuilder(String name) {
        this.name = name;
    }

    public HttpClientBuilder setLogLevel(HttpLoggingInterceptor.Level logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public HttpClientBuilder addHeader(String header, String value) {
        headers.put(header, value);
        return this;
    }

    public HttpClientBuilder addIntHeader(String header, int value) {
        // For example, 42 is sent as the text 42.
        return addHeader(header, Integer.toString(value));
    }

    public HttpClientBuilder setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
        return this;
    }

    /** Connect, read and write timeout. */
    public HttpClientBuilder setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public OkHttpClient build(Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d(name, message));
        logging.setLevel(logLevel);

        // The header interceptor is added before the logging one, so the logged request already
        // carries the added headers.
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();
                    // Request.Builder.header replaces a same-name header already on the request
                    // rather than adding a second one.
                    putHeaders(builder, headers);
                    if (headerProvider != null)
                        putHeaders(builder, headerProvider.get(request));
                    return chain.proceed(builder.build());
                })
                .addInterceptor(logging)
                .build();
    }

    private static void putHeaders(Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A null value is skipped, so it neither sets nor removes anything: a fixed header
            // stays when the provider gives null for the same name.
            if (header.getValue() != null)
                builder.header(header.getKey(), header.getValue());
        }
    }
}
