/*
 * Holds guest tags as id/value/company rows in the table guest_tag_data, in guest_tag.db. A single
 * instance comes from getInstance through the private constructor. Table creation and the
 * drop-and-recreate upgrade each send the same SQL either through execSQL or through
 * NBSSQLiteInstrumentation, depending on the database object's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Central place for info about the database
 *
 */
public class GuestTagDB extends DBModel {

    public static final String TABLE_GUEST_TAG = "guest_tag_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_VALUE = "value";
    public static final String KEY_COMPANY_ID = "companyid";
    private static final String DBNAME = "guest_tag.db";
    private static final int VERSION = 2;

    private static GuestTagDB mInstance = null;


    private GuestTagDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Creates the object on the first call only. The context passed on later calls is not used.
     */
    public static GuestTagDB getInstance(Context context){
        if(mInstance == null){
            mInstance = new GuestTagDB(context);
        }
        return mInstance;
    }

    @Override
    protected String getReadLogKey() {
        return "GuestTagDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "GuestTagDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // _id here is a varchar UNIQUE, not an integer primary key, so SQLite gives each row
            // its own hidden rowid and _id never takes rowid values. varchar(100) lengths are not
            // enforced by SQLite, so longer strings are still stored.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GUEST_TAG + " (" +
                    KEY_ID + " varchar(100) UNIQUE, " +
                    KEY_VALUE + " varchar(100), " +
                    KEY_COMPANY_ID + " varchar(100))");
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"CREATE TABLE IF NOT EXISTS " + TABLE_GUEST_TAG + " (" +
                    KEY_ID + " varchar(100) UNIQUE, " +
                    KEY_VALUE + " varchar(100), " +
                    KEY_COMPANY_ID + " varchar(100))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops guest_tag_data without reading either version argument, then onCreate
        // recreates it empty.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GUEST_TAG);
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"DROP TABLE IF EXISTS " + TABLE_GUEST_TAG);
        }
        onCreate(db);
    }
}
