/*
 * Lazily builds one shared Gson instance and routes all parsing and serializing helpers through
 * it. The configuration keeps Java field names as they are, unless a field sets @SerializedName.
 * It also reads and writes android Uri values as plain strings.
 */
package org.caltetor.app.web;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.zenrirex.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtil {

  private static Gson gson;

  public static <T> ArrayList<T> fetchList(@NonNull Class<? extends T> type, String text) {
    return GsonUtils.fromJsonList(getGson(), type, text);
  }

  private static void initGson() {
    gson = new GsonBuilder()
          .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
          .registerTypeAdapter(Uri.class, new UriAdapter())
          .excludeFieldsWithoutExposeAnnotation()
          .create();
  }

  public static <T> T fetch(@NonNull Class<? extends T> type, String text) {
    return GsonUtils.fromJson(getGson(), type, text);
  }

  public static Gson getGson() {
    if (gson == null) {
      initGson();
    }
    return gson;
  }

  public static String toJson(Object object) {
    return GsonUtils.toJson(getGson(), object);
  }

  /**
   * Maps a Uri to its toString() form as a JSON string, and parses that string back with
   * Uri.parse.
   */
  public static class UriAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {
    @Override
    public Uri deserialize(JsonElement json, Type type, JsonDeserializationContext context)
          throws JsonParseException {
      return Uri.parse(json.getAsString());
    }

    @Override
    public JsonElement serialize(Uri uri, Type type, JsonSerializationContext context) {
      return new JsonPrimitive(uri.toString());
    }
  }
}
