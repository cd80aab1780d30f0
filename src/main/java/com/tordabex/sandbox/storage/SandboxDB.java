package com.tordabex.sandbox.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's own SQLite caches: it supplies the schema version, so raising it runs every
 * subclass's onUpgrade.
 */
public abstract class SandboxDB extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    public SandboxDB(Context context, String dbName, SQLiteDatabase.CursorFactory factory) {
        super(context, dbName, factory, DB_VERSION);
    }
}
