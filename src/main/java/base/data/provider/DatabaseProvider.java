/*
 * Maps the first path segment of each content URI to a registered table and runs query, insert,
 * update and delete on it through a lazily built SQLiteOpenHelper. Writes notify the content
 * resolver at the same URI that query cursors watch, so observers reload after changes. Subclasses
 * call configure and registerTables before the first operation, because db() reads dbName and
 * dbVersion when it builds the helper and tableOf rejects unregistered names. The schema asset
 * runs on create and again after each upgrade.
 */
package base.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A ContentProvider over one SQLite database: content://authority/table addresses a table. The
 * schema is the asset "<dbName>.sql" (statements separated by ";"). The database opens on first
 * use, so an instance built without a Context can still register its tables.
 */
public abstract class DatabaseProvider extends ContentProvider {
    private String authority;
    private String dbName;
    private int dbVersion;
    private boolean dropOnUpgrade;
    /**
     * Table names in registration order without duplicates; tableOf checks against this list and
     * onUpgrade drops from it.
     */
    private final List<String> tables = new ArrayList<>();
    /**
     * Null until the first db() call, then built once and kept.
     */
    private SQLiteOpenHelper helper;

    /**
     * Must run before the first database call, because once the helper exists new values no longer
     * reach it.
     */
    protected void configure(String authority, String dbName, int dbVersion, boolean dropOnUpgrade) {
        this.authority = authority;
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.dropOnUpgrade = dropOnUpgrade;
    }

    @SafeVarargs
    protected final void registerTables(Class<? extends Enum<?>>... tableEnums) {
        for (Class<? extends Enum<?>> tableEnum : tableEnums) {
            // Each constant's name() is a table name, e.g. an enum with USER and POST registers
            // "USER" and "POST"; a name already added by another enum is skipped.
            for (Enum<?> table : tableEnum.getEnumConstants()) {
                if (!tables.contains(table.name())) {
                    tables.add(table.name());
                }
            }
        }
    }

    public Uri getTableUri(String table) {
        return Uri.parse("content://" + authority + "/" + table);
    }

    @Override
    public boolean onCreate() {
        // Nothing opens here; the database is opened by the first db() call.
        return true;
    }

    /**
     * synchronized so that concurrent provider calls build only one helper.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            // Read here rather than at construction, since a provider has no Context until it is
            // attached.
            final Context context = getContext();
            helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // If the asset can't be read, readSchema returns an empty list and no tables
                    // are created.
                    for (String statement : readSchema(context)) {
                        db.execSQL(statement);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Without dropOnUpgrade the tables stay and onCreate reruns the whole schema
                    // over them, so its statements must tolerate existing tables, e.g. CREATE
                    // TABLE IF NOT EXISTS.
                    if (dropOnUpgrade) {
                        for (String table : tables) {
                            db.execSQL("DROP TABLE IF EXISTS " + table);
                        }
                    }
                    onCreate(db);
                }
            };
        }
        // getWritableDatabase runs onCreate for a new file, or onUpgrade when dbVersion is higher
        // than the stored version.
        return helper.getWritableDatabase();
    }

    private List<String> readSchema(Context context) {
        List<String> statements = new ArrayList<>();
        InputStream in = null;
        try {
            in = context.getAssets().open(dbName + ".sql");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The text is split on every ";" and blank pieces are dropped, so no statement may
            // hold a semicolon inside it; e.g. "CREATE TABLE a(x);\n;" yields only "CREATE TABLE
            // a(x)".
            for (String statement : out.toString("UTF-8").split(";")) {
                if (!statement.trim().isEmpty()) {
                    statements.add(statement.trim());
                }
            }
        } catch (IOException e) {
            ErrorLogger.logException("DatabaseProvider", e);
        } finally {
            IoUtils.close(in);
        }
        return statements;
    }

    private String tableOf(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!tables.contains(table)) {
            throw new IllegalArgumentException("Unknown table: " + uri);
        }
        return table;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // The notification URI equals the one notifyChange uses on writes, so anything watching
        // this cursor is told after insert, update or delete.
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every table reports a directory type, e.g. vnd.android.cursor.dir/vnd.auth.USER, even
        // for a URI that ends in a row id.
        return "vnd.android.cursor.dir/vnd." + authority + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = db().insert(tableOf(uri), null, values);
        notifyChange(uri);
        // SQLiteDatabase.insert returns -1 on failure, and that value is appended as it is, giving
        // e.g. .../USER/-1.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(tableOf(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(tableOf(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
