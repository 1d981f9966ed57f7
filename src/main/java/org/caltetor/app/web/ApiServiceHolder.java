/*
 * Builds one process-wide ApiService on first request and hands the same instance to every caller.
 * The OkHttp client adds fixed Accept, os, app-version and os-version headers to each request,
 * along with a userToken header read at request time. The base URL comes from the caltetor.api.url
 * system property when it is set, and otherwise from the built-in default.
 */
package org.caltetor.app.web;

import android.content.Context;
import android.os.Build;

import app.fragment.BuildInfo;
import app.fragment.TransitionFragment;
import app.prefs.StringPref;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.google.gson.Gson;
import com.zenrirex.web.HttpClientBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.caltetor.app.Prefs;
import org.caltetor.app.web.error.GsonResponseConverterFactory;

import retrofit2.Retrofit;

public class ApiServiceHolder {
  private static ApiServiceHolder instance;

  private final OkHttpClient httpClient;

  private final ApiService api;

  private ApiServiceHolder(Context context) {
    Gson gson = GsonUtil.getGson();

    HttpClientBuilder httpClientBuilder = new HttpClientBuilder("AppWebService");
    httpClientBuilder.setLogLevel(HttpLoggingInterceptor.Level.NONE);
    httpClientBuilder.addHeader("Accept", "application/json");
    httpClientBuilder.addHeader("os", BuildInfo.os);
    httpClientBuilder.addIntHeader("app-version", BuildInfo.version);
    httpClientBuilder.addIntHeader("os-version", Build.VERSION.SDK_INT);
    // Only the preference object is captured here, and its value is read inside the provider on
    // every request, so a token saved after the client was built is still sent without rebuilding
    // the client.
    StringPref tokenPref = Prefs.get(context).tokenPref;
    httpClientBuilder.setHeaderProvider(request -> {
      Map<String, String> headers = new HashMap<>();
      headers.put("userToken", tokenPref.get());
      return headers;
    });

    // The timeout is set to 30 seconds, and the builder is created with logging level NONE.
    httpClientBuilder.setTimeoutSeconds(30);


    httpClient = httpClientBuilder.build(context);

    // Responses go through GsonResponseConverterFactory using the shared GsonUtil instance, so
    // only fields marked @Expose are mapped.
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(System.getProperty("caltetor.api.url", "https://lectures.example/api/"))
        .client(httpClient)
        .addConverterFactory(GsonResponseConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();

    api = retrofit.create(ApiService.class);
  }

  /**
   * The Context passed on the first call builds the client and the token preference, and the
   * Context passed on any later call is ignored.
   */
  public static ApiService getApi(Context context) {
    if (instance == null) {
      initInstance(context);
    }
    return instance.api;
  }

  public static ApiService getApiFor(TransitionFragment f) {
    return getApi(f.getContext());
  }

  private static void initInstance(Context context) {
    instance = new ApiServiceHolder(context);
  }
}
