/*
 * Holds the context's default SharedPreferences for the PrefValues bound to it, and receives a
 * callback after each write made through them.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Empty hook; subclasses override it to react to a key's new value.
     */
    @SuppressWarnings("unused")
    public <T> void onChanged(String key, T val) {
    }
}
