package lib.core.support;

import androidx.annotation.NonNull;

import app.prefs.PrefValue;

/**
 * A preference that reads as its default while nothing is stored.
 */
public class PrefWithDefault<T> {

    private final PrefValue<T> pref;
    private final T defaultValue;

    public PrefWithDefault(@NonNull PrefValue<T> pref, @NonNull T defaultValue) {
        this.pref = pref;
        this.defaultValue = defaultValue;
    }

    @NonNull
    public T get() {
        return pref.getOrDefault(defaultValue);
    }

    public void set(T value) {
        pref.set(value);
    }
}
