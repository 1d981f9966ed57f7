package org.caltetor.app.web.error;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Request bodies use the stock Gson converter. Response bodies are first checked for an error
 * envelope.
 */
public final class GsonResponseConverterFactory extends Converter.Factory {
	/**
	 * Create an instance using {@code gson} for conversion. Encoding to JSON and
	 * decoding from JSON (when no charset is specified by a header) will use UTF-8.
	 */
	public static GsonResponseConverterFactory create(Gson gson) {
		if (gson == null) {
			throw new NullPointerException("gson == null");
		}
		return new GsonResponseConverterFactory(gson);
	}

	private final Gson gson;
	private final GsonConverterFactory gsonFactory;

	private GsonResponseConverterFactory(Gson gson) {
		gsonFactory = GsonConverterFactory.create(gson);
		this.gson = gson;
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type,
	                                                      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type,
	                                                        Annotation[] annotations, Retrofit retrofit) {
		// The adapter is resolved once per type and reused for every body of that type.
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonResponseBodyConverter<>(gson, adapter);
	}

	public static final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
		private final Gson gson;
		private final TypeAdapter<T> adapter;

		GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
			this.gson = gson;
			this.adapter = adapter;
		}

		@Override
		public T convert(ResponseBody value) throws IOException {
			// The body is read once into a string because a ResponseBody stream cannot be consumed
			// twice and it is parsed twice below.
			String json = value.string();
			JsonReader envelopeReader = gson.newJsonReader(new StringReader(json));
			// A JSON object may be an error envelope instead of the expected payload
			if (envelopeReader.peek().equals(JsonToken.BEGIN_OBJECT)) {
				try {
					// An ordinary payload object parses with isErrorOccurred false and falls
					// through to the real adapter.
					ErrorResponse errorResponse = gson.fromJson(envelopeReader, ErrorResponse.class);
					if (errorResponse != null && errorResponse.isErrorOccurred()) {
						throw new ErrorResponseException(errorResponse);
					}
				} finally {
					// The content is already held in json, so closing here does not affect the
					// second parse.
					value.close();
				}
			}
			// A fresh reader is needed because the envelope check consumed the first one.
			JsonReader jsonReader = gson.newJsonReader(new StringReader(json));
			try {

				return adapter.read(jsonReader);
			} finally {
				value.close();
			}
		}
	}
}
