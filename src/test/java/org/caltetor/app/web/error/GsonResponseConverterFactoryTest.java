/*
 * Checks that the Gson response converter turns a body flagged with ErrorOccured into an
 * ErrorResponseException carrying ErrorMessage, and parses an ordinary body into SimpleResponse;
 * both tests build a fresh converter through convert.
 */
package org.caltetor.app.web.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.caltetor.app.web.GsonUtil;
import org.caltetor.app.web.link.SimpleResponse;
import org.junit.Test;

import retrofit2.Converter;

/** The error envelope check in front of the Gson response parsing. */
public class GsonResponseConverterFactoryTest {

    private static Object convert(Type type, String json) throws Exception {
        // No annotations and a null Retrofit are passed, so these tests pass only if the converter
        // works from the type and Gson alone.
        Converter<ResponseBody, ?> converter = GsonResponseConverterFactory.create(GsonUtil.getGson())
                .responseBodyConverter(type, new Annotation[0], null);
        return converter.convert(ResponseBody.create(MediaType.get("application/json"), json));
    }

    @Test
    public void errorEnvelopeIsThrownWithItsMessage() throws Exception {
        try {
            convert(SimpleResponse.class, "{\"ErrorOccured\":true,\"ErrorMessage\":\"Invalid token\"}");
            // Reached only when the envelope was parsed as a normal body instead of thrown.
            fail("expected ErrorResponseException");
        } catch (ErrorResponseException e) {
            assertEquals("Invalid token", e.getMessage());
        }
    }

    @Test
    public void normalBodyParses() throws Exception {
        // With ErrorOccured false the envelope check must let the body through.
        SimpleResponse r = (SimpleResponse) convert(SimpleResponse.class,
                "{\"Success\":true,\"SuccessMessage\":\"Added\",\"ErrorOccured\":false}");
        assertTrue(r.success);
        assertEquals("Added", r.successMessage);
    }
}
