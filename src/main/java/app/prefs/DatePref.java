/*
 * Persists a Date as a string formatted with the shared ISO formatter from DateUtils and parses it
 * back on read.
 */
package app.prefs;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.util.DateUtils;
import com.zenrirex.util.ErrorLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePref extends PrefValue<Date> {
    private SimpleDateFormat formatter = DateUtils.isoFormat;

    public DatePref(PrefStore store, String key) {
        super(store, key);
    }

    @Nullable
    @Override
    protected Date readFrom(SharedPreferences prefs, @NonNull String key, @Nullable Date val) {
        // Reading with getString means a value stored as another type throws ClassCastException,
        // which PrefValue.readValue catches and turns into the default.
        String sDate = prefs.getString(key, null);

        if (sDate != null) {
            try {
                return formatter.parse(sDate);
            }
            catch (ParseException e) {
                // An unparseable stored string is reported, and the caller's default is returned
                // instead.
                ErrorLogger.report(e);
            }

            return val;
        }
        else {
            return val;
        }
    }

    @Override
    protected void writeTo(@NonNull SharedPreferences.Editor prefs, @NonNull String key, @Nullable Date value) {
        String sDate = null;

        if (value != null)
            sDate = formatter.format(value);

        // For null, sDate stays null, and putString with null removes the key.
        prefs.putString(key, sDate);
    }
}
