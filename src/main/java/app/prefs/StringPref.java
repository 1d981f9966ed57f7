/*
 * Stores a string under one key, where writing null removes the key.
 */
package app.prefs;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StringPref extends PrefValue<String> {
    public StringPref(PrefStore store, String key) {
        super(store, key);
    }

    @Nullable
    @Override
    protected String readFrom(SharedPreferences prefs, @NonNull String key, @Nullable String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    protected void writeTo(@NonNull SharedPreferences.Editor prefs, @NonNull String key, @Nullable String value) {
        prefs.putString(key, value);
    }

    /**
     * Unlike BooleanPref, this writes: when nothing is stored the value is saved at once, and an
     * existing value is kept. It needs a bound source, since get and set both go through getPrefs.
     */
    public StringPref setDefaultValue(String value) {
        if (get() == null)
            set(value);

        return this;
    }

    public StringPref(SharedPreferences prefs, String key) {
        super(prefs, key);
    }
}
