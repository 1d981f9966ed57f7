/*
 * Runs one create, read, update and delete round over the progress_cache table through the
 * ContentStore that DB_Main creates for it. Progress maps the table's _id, identifier and progress
 * columns in both directions. A single test saves two rows, updates one, reads them back by column
 * and in order, and then deletes them.
 */
package org.caltetor.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.model.BaseModel;
import app.model.ContentStore;
import app.model.ValueReader;
import app.model.ValueWriter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DB_Main, registered by the app's manifest, through ContentStore. */
@RunWith(RobolectricTestRunner.class)
public class DBMainTest {

    /** A row of the progress_cache table. */
    public static class Progress extends BaseModel implements ContentStore.Record {
        Integer id;
        String identifier;
        Long progress;

        public Progress() {
        }

        Progress(String identifier, long progress) {
            this.identifier = identifier;
            this.progress = progress;
        }

        @Override public Integer getId() { return id; }

        @Override public void setId(Integer id) { this.id = id; }

        @Override
        protected void writeFields(ValueWriter writer) {
            writer.putInt("_id", id);
            writer.putString("identifier", identifier);
            writer.putLong("progress", progress);
        }

        @Override
        protected void readFields(ValueReader reader) {
            id = reader.getInteger("_id");
            identifier = reader.getString("identifier");
            progress = reader.getLong("progress");
        }
    }

    @Test
    public void storesFindsUpdatesAndDeletesRows() {
        Context context = RuntimeEnvironment.getApplication();
        ContentStore store = DB_Main.CacheTable.progress_cache.createStore();

        Progress first = new Progress("shiur_1", 1000);
        store.save(context, first);
        store.save(context, new Progress("shiur_2", 2000));
        // The first save of a record with no id inserts it and writes the new id back into the
        // object; the assertion expects 1, the first row of an empty table.
        assertEquals(Integer.valueOf(1), first.getId());

        first.progress = 1500L;
        // first now has an id, so this save updates the row instead of adding one. The size of 2
        // checked below confirms this.
        store.save(context, first);
        Progress found = store.queryFirst(Progress.class, context, "identifier", "shiur_1");
        assertEquals(Long.valueOf(1500), found.progress);

        // Ordering by "progress desc" puts shiur_2 (2000) ahead of shiur_1 (1500).
        List<Progress> ordered = store.queryListOrdered(Progress.class, context, "progress desc");
        assertEquals("shiur_2", ordered.get(0).identifier);
        assertEquals(2, ordered.size());

        store.deleteModel(context, found);
        assertNull(store.queryFirst(Progress.class, context, "identifier", "shiur_1"));
        store.deleteAll(context);
        // With a null ordering the query returns every row, so the size of 0 proves that deleteAll
        // removed both rows.
        assertEquals(0, store.queryListOrdered(Progress.class, context, null).size());
    }
}
