/*
 * Reads typed values by column name from the current row of a cursor. The caller positions the
 * cursor, and BaseModel builds one reader per row.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

public class CursorReader extends ValueReader {

    private final Cursor cursor;

    public CursorReader(Cursor cursor, Context context) {
        super();
        this.cursor = cursor;
    }


    @Nullable
    @Override
    public Integer getInteger(String key) {
        // A column missing from the result gives index -1, and the value stays null rather than
        // raising an error.
        int index = cursor.getColumnIndex(key);
        Integer value = null;
        if(index != -1) {
            // Checked first so a NULL column gives null rather than whatever getInt returns for
            // it.
            if(cursor.isNull(index)) {
                value = null;
            } else {
                value = cursor.getInt(index);
            }
        }
        return value;
    }

    @Nullable
    @Override
    public Long getLong(String key) {
        int index = cursor.getColumnIndex(key);
        Long value = null;
        if(index != -1) {
            if(cursor.isNull(index)) {
                value = null;
            } else {
                value = cursor.getLong(index);
            }
        }
        return value;
    }

    @Nullable
    @Override
    public String getString(String key) {
        int index = cursor.getColumnIndex(key);
        String value = null;
        if(index != -1) {
            // There is no isNull check here, so a NULL column passes through as whatever the
            // cursor's getString returns.
            value = cursor.getString(index);
        }
        return value;
    }

}
