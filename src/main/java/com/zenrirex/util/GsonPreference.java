/*
 * Preference value that stores an object of one class as a JSON string in SharedPreferences
 * through Gson. A missing or unparsable entry reads back as the caller's default. Without a
 * supplied Gson, a plain one is created on first use and then kept.
 */
package com.zenrirex.util;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.PrefStore;
import app.prefs.PrefValue;

import com.google.gson.Gson;

public class GsonPreference<T> extends PrefValue<T> {
    
    private Gson gson = null;
    private final Class<? extends T> valueClass;
    
    public GsonPreference(PrefStore prefStore, String key, @NonNull Class<? extends T> valueClass, @Nullable Gson gson) {
        super(prefStore, key);
        
        this.valueClass = valueClass;
        this.gson = gson;
    }
    
    @Nullable
    @Override
    protected T readFrom(SharedPreferences preferences, @NonNull String key, @Nullable T defValue) {
        // A missing key returns the default without calling Gson.
        String json = preferences.getString(key, null);
        if (json == null)
            return defValue;

        try {
            return getGson().fromJson(json, valueClass);
        } catch (Exception e) {
            // Parse failures are logged and fall through to the default instead of propagating.
            ErrorLogger.logError("AppPrefGson", e);
        }
        return defValue;
    }
    
    @Override
    protected void writeTo(@NonNull SharedPreferences.Editor editor, @NonNull String key, @Nullable T value) {
        if (value == null) {
            // Putting a null string removes the key, so a later read returns the default.
            editor.putString(key, null)
                  .apply();
        } else {
            editor.putString(key, getGson().toJson(value))
                  .apply();
        }
    }
    
    public Gson getGson() {
        // Created lazily and cached, so every later read and write uses the same instance.
        if (gson == null)
            gson = new Gson();
        return gson;
    }
}
