/*
 * Reads, writes and deletes models through the ContentResolver at one content URI. Queries build
 * model lists from cursors via BaseModel and close the cursors afterwards. Writes run beforeSave,
 * toContentValues, the resolver call and then afterSave. upsert queries by a key column to choose
 * between insert and update, and stores a new row id on the model.
 */
package app.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.IoUtils;

import java.util.ArrayList;
import java.util.Map;

public class ContentStore {
    private final Uri uri;

    public ContentStore(Uri uri) {
        this.uri = uri;
    }

    public void deleteModel(Context context, Record model) {
        // A record without an id was never stored, and the resulting null value makes deleteWhere
        // only log a warning.
        Integer id = model.getId();
        deleteWhere(context, "_id", id != null ? Integer.toString(id) : null);
    }

    public void deleteAll(Context context) {
        context.getContentResolver().delete(uri, null, null);
    }

    public void deleteWhere(Context context, String column, String value) {
        if(value != null) {
            String[] whereArgs = new String[]{value};
            // For example, column "_id" and value "7" give "_id = ?" with args ["7"].
            context.getContentResolver().delete(uri, column + " = ?", whereArgs);
        } else {
            ErrorLogger.logWarning("Deleting item not in db");
        }
    }

    public <T extends BaseModel> ArrayList<T> queryList(Class<T> cl, Context context, String whereClause, String[] whereArgs, String sort) {
        Cursor cursor = context.getContentResolver().query(uri, null, whereClause, whereArgs, sort);
        // A null cursor gives an empty list, and conversion errors are logged inside
        // fromCursorList.
        ArrayList<T> list = BaseModel.fromCursorList(cl, cursor, context);
        IoUtils.close(cursor);
        return list;
    }

    public <T extends BaseModel> ArrayList<T> queryListOrdered(Class<T> cl, Context context, String sort) {
        return queryList(cl, context, null, null, sort);
    }

    public <T extends BaseModel> T queryFirst(Class<T> cl, Context context, String column, String value) {
        String[] whereArgs = new String[]{value};
        // "LIMIT 1" rides on the sort argument, so at most one row comes back, ordered by the
        // column.
        Cursor c = context.getContentResolver().query(uri, null, column + " = ?", whereArgs, column + " LIMIT 1");
        T t = c != null && c.moveToFirst() ? BaseModel.fromCursor(cl, c, context) : null;
        IoUtils.close(c);
        return t;
    }

    /**
     * While false, insert and upsert skip their null-stripping blocks, and null fields go out as
     * explicit NULLs.
     */
    private boolean removeNulls = false;

    public void insert(Context context, BaseModel model) {
        model.beforeSave(context);
        ContentValues values = model.toContentValues(context);
        if(removeNulls) {
            ArrayList<String> keysToRemove = new ArrayList<>();
            // Keys are collected first so the set being iterated isn't changed inside the loop.
            for(Map.Entry<String, Object> value : values.valueSet()) {
                if(value.getValue() == null) {
                    keysToRemove.add(value.getKey());
                }
            }
            for(String key : keysToRemove) {
                values.remove(key);
            }
        }
        // The returned URI is ignored, so, unlike upsert, the model's id isn't set.
        context.getContentResolver().insert(uri, values);
        model.afterSave(context);
    }

    public void save(Context context, ContentStore.Record model) {
        Integer id = model.getId();
        // With a null id, upsert falls back to the _id content value, which ContentValuesWriter
        // omits when null, so the record is inserted.
        upsert(context, model, "_id", id != null ? Integer.toString(id) : null);
    }


    public void saveByColumn(Context context, ContentStore.Record model, String column) {
        // The key comes from the model's own value; for example, column "code" holding "A1"
        // updates rows with code A1, or inserts when none exists.
        upsert(context, model, column, null);
    }


    /**
     * Inserts or updates the model. When using the id as the column, set idOverrideValue to null, and the current value for the id key will be used.
     */
    public void upsert(Context context, ContentStore.Record model, String column, String idOverrideValue) {
        model.beforeSave(context);
        ContentValues values = model.toContentValues(context);
        // Read before stripping, so a key column written as NULL yields null and therefore an
        // insert.
        String id = idOverrideValue == null ? values.getAsString(column) : idOverrideValue;

        if(removeNulls) {
            ArrayList<String> keysToRemove = new ArrayList<>();
            for (Map.Entry<String, Object> value : values.valueSet()) {
                if (value.getValue() == null) {
                    keysToRemove.add(value.getKey());
                }
            }
            for (String key : keysToRemove) {
                values.remove(key);
            }
        }

        if(id != null) {
            String[] projection = new String[]{column};
            String where = column + " = ?";
            String[] whereArgs = new String[]{id};
            Cursor c = context.getContentResolver().query(uri, projection, where, whereArgs, null);

            int count = 0;
            if (c != null) {
                count = c.getCount();
                IoUtils.close(c);
            }

            // With no match, the row is inserted and the new id, parsed from the returned URI and
            // narrowed to int, is copied to the model. Otherwise every matching row is updated.
            if (count == 0) {
                int newId = (int) ContentUris.parseId(context.getContentResolver().insert(uri, values));
                model.setId(newId);
            } else {
                context.getContentResolver().update(uri, values, where, whereArgs);
            }
        } else {
            int newId = (int) ContentUris.parseId(context.getContentResolver().insert(uri, values));
            model.setId(newId);
        }
        model.afterSave(context);
    }

    /**
     * Database model that can be saved to the content provider.
     */
    public interface Record {
        Integer getId();
        void setId(Integer id);
        ContentValues toContentValues(Context context);
        void beforeSave(Context context);
        void afterSave(Context context);
    }
}
