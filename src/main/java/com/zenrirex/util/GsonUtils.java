/*
 * Null-tolerant helpers that turn JSON into objects or typed lists with Gson, and objects back
 * into JSON. A null Gson or null input gives null instead of a call into Gson.
 */
package com.zenrirex.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtils {

    public static <T> ArrayList<T> fromJsonList(Gson gson, @NonNull Class<? extends T> valueClass, String json) {
        if (gson == null || json == null)
            return null;

        // The ParameterizedType tells Gson the element class, so list items are built as
        // valueClass rather than generic maps.
        return gson.fromJson(json, parameterizedType(ArrayList.class, valueClass));
    }

    public static <T> T fromJson(@Nullable Gson gson, @NonNull Class<? extends T> valueClass, @Nullable String json) {
        if (gson == null || json == null)
            return null;
        return gson.fromJson(json, valueClass);
    }

    public static ParameterizedType parameterizedType(final Type rawType, final Type typeArgument) {
        return new ParameterizedType() {

            @Override
            public Type getOwnerType() {
                // No owner type, as for a top-level generic class such as ArrayList.
                return null;
            }

            @NonNull
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[] { typeArgument };
            }

            @NonNull
            @Override
            public Type getRawType() {
                return rawType;
            }

        };
    }

    public static String toJson(Gson gson, Object obj) {
        // A null object gives null rather than Gson's "null" text.
        if (gson == null || obj == null)
            return null;

        return gson.toJson(obj);
    }

}
