/*
 * Typed wrapper around one SharedPreferences key: subclasses define readFrom and writeTo, while
 * this class chooses where the preferences come from and handles errors. The source is a bound
 * SharedPreferences or a PrefStore, and binding one clears the other; getFrom and putTo instead
 * use the default preferences of the context passed in. Reads pass the caller's default into
 * readFrom, and a stored value of the wrong type is reported and replaced by that default. Writes
 * are applied asynchronously and then reported to the store, if one is bound.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.util.ErrorLogger;

public abstract class PrefValue<T> {
    private final String key;

    /**
     * The binding methods leave at most one of prefs and store set.
     */
    private SharedPreferences prefs;
    private Context context;
    private PrefStore store;

    @Nullable
    protected abstract T readFrom(SharedPreferences prefs, @NonNull String key, @Nullable T val);

    protected abstract void writeTo(@NonNull SharedPreferences.Editor prefs, @NonNull String key, @Nullable T value);

    @Nullable
    private T readValue(SharedPreferences prefs, @NonNull String key, @Nullable T val) {
        try {
            return readFrom(prefs, key, val);
        }
        catch (ClassCastException ex) {
            // This arises when the key holds another type, such as a string read with getInt; the
            // default is returned instead.
            ErrorLogger.report(ex);
            return val;
        }
    }

    /**
     * A pending context is turned into its default preferences once and then dropped; bound
     * preferences take priority over the store, and with neither an IllegalStateException is
     * thrown.
     */
    private SharedPreferences getPrefs() {
        if (context != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            context = null;
        }

        if (prefs != null) {
            return prefs;
        }
        else if (store != null) {
            return store.getPrefs();
        }
        else {
            throw new IllegalStateException("No Bound context, must set context in construct, call setContext, or pass context to set and get");
        }
    }

    @Nullable
    public final T get() {
        // Passes null as the default, so a missing key gives null unless the subclass substitutes
        // its own, as BooleanPref and IntPref do.
        return getOr(null);
    }

    @Nullable
    public final T getFrom(@NonNull Context context, T defaultValue) {
        // Ignores any bound source and reads the context's default preferences.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return readValue(prefs, key, defaultValue);
    }

    @Nullable
    public final T getOr(@Nullable T defaultValue) {
        final SharedPreferences prefs = getPrefs();

        return readValue(prefs, key, defaultValue);
    }

    @NonNull
    public final T getFromOrDefault(Context context, @NonNull T defaultValue) {
        T val = getFrom(context, defaultValue);
        // Covers subclasses whose readFrom can still return null.
        return val != null ? val : defaultValue;
    }

    @NonNull
    public final T getOrDefault(@NonNull T defaultValue) {
        final SharedPreferences prefs = getPrefs();

        final T val = readValue(prefs, key, defaultValue);
        return val != null ? val : defaultValue;
    }

    public final void putTo(@NonNull Context context, @Nullable T val) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        writeTo(editor, key, val);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        if (store != null)
            store.onChanged(key, val);
    }

    public final void set(T val) {
        final SharedPreferences prefs = getPrefs();

        SharedPreferences.Editor editor = prefs.edit();
        writeTo(editor, key, val);
        editor.apply();

        if (store != null)
            store.onChanged(key, val);
    }

    protected PrefValue(@NonNull String key) {
        this.key = key;
        this.prefs = null;
        this.context = null;
        this.store = null;
    }

    public final void bindPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
        context = null;
        store = null;
    }

    public final void bindStore(PrefStore store) {
        this.store = store;
        context = null;
        prefs = null;
    }

    protected PrefValue(@NonNull SharedPreferences prefs, @NonNull String key) {
        this.key = key;
        bindPrefs(prefs);
    }

    protected PrefValue(@NonNull PrefStore store, @NonNull String key) {
        this.key = key;
        bindStore(store);
    }


}
