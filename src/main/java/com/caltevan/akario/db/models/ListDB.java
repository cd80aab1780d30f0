/*
 * Defines list_data in list.db, where each row holds a list as text under a unique listId together
 * with its local user. getInstance shares one cached object, though the two public constructors
 * can build others. Both lifecycle methods send the same SQL either through execSQL or through
 * NBSSQLiteInstrumentation, according to the database object's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Central place for info about the database
 *
 */
public class ListDB extends DBModel {

    public static final String TABLE_LIST_DATA = "list_data";
    public static final String KEY_ID = "id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_LIST = "list";
    public static final String KEY_LIST_ID = "listId";
    private static final String DBNAME = "list.db";
    private static final int VERSION = 4;

    /**
     * Filled on the first getInstance call and reused afterwards. Nothing resets it.
     */
    private static ListDB mInstance = null;


    public ListDB(Context context) {
        super(context, DBNAME, null, VERSION);

    }

    public static ListDB getInstance(Context context){
        if(mInstance == null){
            mInstance = new ListDB(context);

        }
        return mInstance;
    }

    /**
     * A separate instance that opens whatever file name it is given. It is not stored in
     * mInstance.
     */
    public ListDB(Context context, String name, net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }


    @Override
    protected String getReadLogKey() {
        return "ListDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "ListDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // listId is UNIQUE on its own, so two local users cannot keep rows with the same
            // listId. The list column is text with no length hint.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LIST_DATA + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LIST_ID + " varchar(100) UNIQUE, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_LIST + " text)"
            );
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"CREATE TABLE IF NOT EXISTS " + TABLE_LIST_DATA + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LIST_ID + " varchar(100) UNIQUE, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_LIST + " text)");

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version arguments are ignored, so every upgrade drops list_data and recreates it
        // with no rows.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIST_DATA);
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"DROP TABLE IF EXISTS " + TABLE_LIST_DATA);
        }
        onCreate(db);
    }
}
