package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.util.ErrorLogger;

import java.util.ArrayList;

/**
 * BaseModel supports reading data from a cursor or write data to a ContentValue. Subclasses should remember to
 * assign member variables inside readFields and write these member variables to writeFields. Fields not written
 * to writeFields are left out of the ContentValues.
 */
public abstract class BaseModel {

    protected BaseModel() {}

    /**
     * @param reader The reader to read from.
     * @return The model.
     */
    @Nullable
    public static <T extends BaseModel> T fromReader(Class<T> cl, ValueReader reader) {
        // Needs a public no-argument constructor. Any exception from creating or reading,
        // including one thrown inside readFields, is logged and turns into a null result.
        try {
            T model = cl.newInstance();
            model.readFields(reader);
            return model;
        } catch (Exception e) {
            ErrorLogger.logException("RBBaseModel", e);
        }
        return null;
    }
    /**
     * @param cursor Cursor to read from
     * @return The model.
     */
    @Nullable
    public static <T extends BaseModel> T fromCursor(Class<T> cl, Cursor cursor, Context context) {
        return fromReader(cl, new CursorReader(cursor, context));
    }
    /**
     *
     * @param cursor Cursor to read from
     * @return List of model objects.
     */
    @NonNull
    public static <T extends BaseModel> ArrayList<T> fromCursorList(Class<T> cl, Cursor cursor, Context context) {
        ArrayList<T> list = new ArrayList<>();
        if(cursor != null) {
            try {
                // Rewinds before the loop so every row is read, even if the cursor was already
                // moved forward.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // An entry can be null if that row fails to build. The cursor must stay open
                    // until this loop ends, because readFields reads from it directly.
                    list.add(BaseModel.fromReader(cl, new CursorReader(cursor, context)));
                }
            } catch (Exception e) {
                ErrorLogger.logException("RBBaseModel", e);
            }
        }
        return list;
    }

    /**
     * @return A ContentValues object with values.
     */
    public ContentValues toContentValues(Context context) {
        ContentValues values = new ContentValues();
        // The writer fills this same ContentValues instance, so getValues returns what writeFields
        // put.
        ContentValuesWriter writer = new ContentValuesWriter(values, context);
        writeFields(writer);
        values = writer.getValues();
        return values;
    }

    public void afterSave(Context context) {}

    public void beforeSave(Context context) {}

    /**
     * No-op by default. Only keys written here reach the ContentValues.
     */
    protected void writeFields(ValueWriter writer) {}

    /**
     * No-op by default. The reader is positioned on one row, and missing columns read as null.
     */
    protected void readFields(ValueReader reader) {}

}
