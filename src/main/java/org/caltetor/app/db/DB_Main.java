/*
 * Database content provider kept as a process-wide singleton, with three cache tables whose enum
 * constant names double as table names; each table supplies its content URI and a store built on
 * that URI.
 */
package org.caltetor.app.db;

import android.net.Uri;

import base.data.provider.DatabaseProvider;
import app.model.ContentStore;

public class DB_Main extends DatabaseProvider {

    private static DB_Main instance;


    public static DB_Main getInstance() {
        if(instance == null) {
            instance = new DB_Main();
            instance.onCreate();
        }

        return instance;
    }


    @Override
    public boolean onCreate() {
        // Whichever instance is created, by the system or by getInstance, becomes the singleton,
        // so table URIs resolve against it.
        instance = this;
        super.configure("org.caltetor.app_caltetor", "caltetor", 2, false);

        registerTables(CacheTable.class);

        return super.onCreate();
    }


    public enum CacheTable {
        app_recording, shiur, progress_cache;

        public ContentStore createStore() {
            return new ContentStore(getUri());
        }

        public Uri getUri() {
            return getInstance().getTableUri(name());
        }
    }
}
