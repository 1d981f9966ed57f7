/*
 * Stores an int under one key, treating null as 0 on both read and write.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IntPref extends PrefValue<Integer> {
    /**
     * No preferences source is bound, so get and set throw IllegalStateException until bindPrefs
     * or bindStore is called; getValue(Context) works regardless.
     */
    public IntPref(String key) {
        super(key);
    }

    @Nullable
    @Override
    protected Integer readFrom(SharedPreferences prefs, @NonNull String key, @Nullable Integer val) {
        int toUse = 0;

        if (val != null)
            toUse = val;

        return prefs.getInt(key, toUse);
    }

    public int getValue(Context context) {
        return getFromOrDefault(context, 0);
    }

    @Override
    public void writeTo(@NonNull SharedPreferences.Editor prefs, @NonNull String key, @Nullable Integer val) {
        // The key cannot be removed through this class: set(null) stores 0.
        if (val == null)
            val = 0;

        prefs.putInt(key, val);
    }
}
