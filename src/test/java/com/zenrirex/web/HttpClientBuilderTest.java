/*
 * Checks the headers that a client built by HttpClientBuilder puts on a request. It captures the
 * request just before it would go out and answers it locally, so no network is used.
 */
package com.zenrirex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

/** The headers HttpClientBuilder's client sends: a null value (the token before login) is left out. */
public class HttpClientBuilderTest {

    /**
     * Copies the built client and appends a capturing interceptor. Because it is appended last, it
     * sees the request after any interceptors the builder installed. It records the request and
     * returns a canned 200 response with an empty JSON object.
     */
    private static Request send(HttpClientBuilder builder) throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = builder.build(null).newBuilder()
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("application/json"), "{}")).build();
                })
                .build();
        // The response is closed at once, because only the captured request matters.
        client.newCall(new Request.Builder().url("http://localhost/api/browse/daily").build()).execute().close();
        return sent.get();
    }

    @Test
    public void nullHeaderValuesAreLeftOut() throws Exception {
        HttpClientBuilder builder = new HttpClientBuilder("test");
        builder.addHeader("os", "android");
        // An int header is expected to go out as its decimal text, so 3 is sent as "3".
        builder.addIntHeader("app-version", 3);
        // The provider returns a map for each request. Its null token is the case checked below:
        // the header must be absent, not sent with an empty value.
        builder.setHeaderProvider(request -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("userToken", null);
            return headers;
        });

        Request request = send(builder);

        assertEquals("android", request.header("os"));
        assertEquals("3", request.header("app-version"));
        assertFalse(request.headers().names().contains("userToken"));
    }
}
