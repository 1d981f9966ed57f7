/*
 * Stores a boolean under one key in the store's preferences, with a per-instance default (false
 * unless setDefaultValue changes it) used when the key is absent.
 */
package app.prefs;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BooleanPref extends PrefValue<Boolean> {
    private boolean defaultValue = false;

    public BooleanPref(PrefStore store, String key) {
        super(store, key);
    }

    @Nullable
    @Override
    protected Boolean readFrom(SharedPreferences prefs, @NonNull String key, @Nullable Boolean val) {
        // A null passed-in default is replaced by defaultValue, so get() yields defaultValue
        // rather than null for a missing key.
        return prefs.getBoolean(key, val == null ? defaultValue : val);
    }

    public boolean getValue() {
        return getOrDefault(defaultValue);
    }

    @Override
    protected void writeTo(@NonNull SharedPreferences.Editor prefs, @NonNull String key, @Nullable Boolean value) {
        if (value == null) {
            // Writing null removes the key, so later reads return the default again.
            prefs.remove(key);
        }
        else {
            prefs.putBoolean(key, value);
        }
    }

    /**
     * Only affects reads; nothing is written.
     */
    public BooleanPref setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}
