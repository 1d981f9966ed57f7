/*
 * Writes model fields into a ContentValues object and reads them back from it.
 * BaseModel.toContentValues passes one to writeFields and then takes the filled values from
 * getValues.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.Nullable;

import com.zenrirex.util.ObjectUtils;

public class ContentValuesWriter extends ValueWriter {

    private ContentValues values;

    /**
     * The context isn't kept.
     */
    public ContentValuesWriter(ContentValues values, @Nullable Context context) {
        super();
        this.values = values;
    }

    @Nullable
    @Override
    public Integer getInteger(String key) {
        // Reads return what earlier put calls wrote, as converted by ContentValues, and a missing
        // key gives null.
        return values.getAsInteger(key);
    }

    @Nullable
    @Override
    public Long getLong(String key) {
        return values.getAsLong(key);
    }

    @Nullable
    @Override
    public String getString(String key) {
        return values.getAsString(key);
    }

    @Override
    public void putInt(String key, Integer value) {
        // A null _id is removed rather than stored as NULL, so an insert leaves the id column out
        // and upsert finds no id and inserts. Any other null is stored as an explicit NULL, so an
        // update clears that column.
        if(value == null) {
            if(ObjectUtils.equal(key, "_id")) {
                values.remove(key);
            } else {
                values.putNull(key);
            }
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void putLong(String key, Long value) {
        // Same null handling as putInt.
        if(value == null) {
            if(ObjectUtils.equal(key, "_id")) {
                values.remove(key);
            } else {
                values.putNull(key);
            }
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void putString(String key, String value) {
        // Same null handling as putInt.
        if(value == null) {
            if(ObjectUtils.equal(key, "_id")) {
                values.remove(key);
            } else {
                values.putNull(key);
            }
        } else {
            values.put(key, value);
        }
    }

    public ContentValues getValues() {
        return values;
    }
}
