/*
 * Declares the group_core_data table in group.db and creates or rebuilds it for the helper. The
 * constructor is private, so getInstance is the only way to obtain an object, and every caller
 * shares mInstance. Both lifecycle methods send the same DDL either directly through execSQL or
 * through NBSSQLiteInstrumentation, depending on the runtime type of the database object. An
 * upgrade drops all group rows before recreating the table.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Central place for info about the database
 *
 */
public class GroupDB extends DBModel {

    public static final String TABLE_GROUP = "group_core_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_BARE_JID = "jid";
    public static final String KEY_NAME = "displayname";
    public static final String KEY_ROOMID = "roomid";
    public static final String KEY_TOPIC = "title";
    public static final String KEY_USER_BARE_JID = "user_bare_jid";
    public static final String KEY_MUTED = "muted";
    public static final String KEY_AVATAR = "avatar";
    private static final String DBNAME = "group.db";
    private static final int VERSION = 6;

    /**
     * Set once by getInstance and never cleared. The Context given on the first call is the one
     * the helper keeps.
     */
    private static GroupDB mInstance = null;

    private GroupDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Later calls return the cached object and ignore their context. Two threads calling this at
     * the same time before mInstance is set can each construct a GroupDB.
     */
    public static GroupDB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GroupDB(context);

        }
        return mInstance;
    }


    @Override
    protected String getReadLogKey() {
        return "GroupDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "GroupDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The only difference between the branches is the call path: plain execSQL, or the
        // instrumentation wrapper after a cast through Object.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // jid is UNIQUE on its own and not paired with user_bare_jid, so the same group jid
            // can have only one row even if two local users store it. muted is a varchar(100)
            // column, so flags are stored as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_BARE_JID + " varchar(100) UNIQUE, " +
                    KEY_NAME + " varchar(100),"+
                    KEY_TOPIC + " varchar(100), " +
                    KEY_USER_BARE_JID + " varchar(100), " +
                    KEY_MUTED + " varchar(100) ," +
                    KEY_AVATAR + " text,"+
                    KEY_ROOMID + " varchar(100))");
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"CREATE TABLE IF NOT EXISTS " + TABLE_GROUP + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_BARE_JID + " varchar(100) UNIQUE, " +
                    KEY_NAME + " varchar(100),"+
                    KEY_TOPIC + " varchar(100), " +
                    KEY_USER_BARE_JID + " varchar(100), " +
                    KEY_MUTED + " varchar(100) ," +
                    KEY_AVATAR + " text,"+
                    KEY_ROOMID + " varchar(100))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version numbers are ignored: any upgrade drops group_core_data and onCreate recreates it
        // with no rows.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"DROP TABLE IF EXISTS " + TABLE_GROUP);
        }
        onCreate(db);

    }
}
