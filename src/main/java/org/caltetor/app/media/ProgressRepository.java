/*
 * Persists a resume position for each item in the progress cache table, looked up by the item
 * identifier. The one shared instance is created lazily on first getInstance and then reused.
 */
package org.caltetor.app.media;

import android.content.Context;

import app.model.BaseModel;
import app.model.ContentStore;
import app.model.ValueReader;
import app.model.ValueWriter;

import org.caltetor.app.MyApp;
import org.caltetor.app.db.DB_Main;

public class ProgressRepository {
    public static ProgressRepository instance;
    private final MyApp app;

    private ProgressRepository(Context context) {
        this.app = MyApp.getInstance(context);
    }

    public static void clearAll(Context context) {
        DB_Main.CacheTable.progress_cache.createStore().deleteAll(context);
    }

    public static ProgressRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressRepository(context);
        }
        return instance;
    }

    public Long getProgress(String identifier) {
        ProgressRecord progressRecord = DB_Main.CacheTable.progress_cache.createStore()
                .queryFirst(ProgressRecord.class, app, "identifier", identifier);
        // A missing record reads as 0, which starts playback from the beginning.
        return progressRecord == null ? 0L : progressRecord.progress;
    }

    public void saveProgress(String identifier, Long progress) {
        // Saving null or 0 removes the record instead of storing it; a later read then yields 0 as
        // well.
        if (progress == null || progress == 0L) {
            DB_Main.CacheTable.progress_cache.createStore().deleteWhere(app, "identifier", identifier);
        } else {
            ProgressRecord progressRecord = new ProgressRecord();
            progressRecord.identifier = identifier;
            progressRecord.progress = progress;
            DB_Main.CacheTable.progress_cache.createStore().saveByColumn(app, progressRecord, "identifier");
        }
    }

    /**
     * Maps a row to the _id, identifier and progress columns. The base class fields are written
     * and read first.
     */
    public static class ProgressRecord extends BaseModel implements ContentStore.Record {
        Integer rowId;
        String identifier;
        Long progress;

        @Override
        public Integer getId() {
            return rowId;
        }

        @Override
        public void setId(Integer id) {
            rowId = id;
        }

        @Override
        public void writeFields(ValueWriter writer) {
            super.writeFields(writer);
            writer.putInt("_id", rowId);
            writer.putString("identifier", identifier);
            writer.putLong("progress", progress);
        }

        @Override
        protected void readFields(ValueReader reader) {
            super.readFields(reader);
            rowId = reader.getInteger("_id");
            identifier = reader.getString("identifier");
            progress = reader.getLong("progress");
        }


    }
}
