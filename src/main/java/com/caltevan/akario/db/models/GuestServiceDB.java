/*
 * Defines the guest_service table in guest_service.db, one row per guest-service record, keyed by
 * guest_service_id. getInstance caches a single object built with the private constructor, while a
 * public four-argument constructor lets callers choose the file name, cursor factory and version.
 * onCreate runs one CREATE TABLE and onUpgrade drops and recreates it, each going through either
 * execSQL or NBSSQLiteInstrumentation according to the database object's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Central place for info about the database
 *
 */
public class GuestServiceDB extends DBModel {
    /**
     * The constant is named TABLE_MESSAGE but holds the table name guest_service.
     */
    public static final String TABLE_MESSAGE = "guest_service";
    public static final String KEY_ID = "_id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_GUEST_SERVICE_ID = "guest_service_id";
    public static final String KEY_GUEST_USERNAME = "guestUserName";
    public static final String KEY_GUEST_NAME = "guestName";
    public static final String KEY_COMPANY_ID = "companyId";
    public static final String KEY_GROUPCHAT_ROOM_ID = "groupChatRoomId";
    public static final String KEY_GROUPCHAT_ROOM_JID = "groupChatRoomJid";
    public static final String KEY_TAG_ID = "tagId";
    public static final String KEY_TAG_VALUE = "tagValue";
    public static final String KEY_CREATIONDATE = "creationDate";
    public static final String KEY_MODIFICATIONDATE = "modificationDate";
    public static final String KEY_ORGANIZER = "organizer";
    /**
     * Maps to the column key_name. The string stored in the constant is the column name, not a
     * name value.
     */
    public static final String KEY_NAME = "key_name";
    // Database info
    private static final String DBNAME = "guest_service.db";
    /**
     * At version 1, onUpgrade only runs if this number is raised, and it then discards every row.
     */
    private static final int VERSION = 1;

    private static GuestServiceDB mInstance = null;


    private GuestServiceDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * The first call creates the object and stores it in mInstance. Later calls return it whatever
     * context they pass.
     */
    public static GuestServiceDB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GuestServiceDB(context);
        }
        return mInstance;
    }

    /**
     * Objects built here do not touch mInstance. A different name opens a different database file,
     * with the same table definition created by onCreate.
     */
    public GuestServiceDB(Context context, String name, net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    protected String getReadLogKey() {
        return "GuestServiceDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "GuestServiceDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // guest_service_id is UNIQUE, so a second insert with the same id is rejected under
            // SQLite's default conflict handling. groupChatRoomId is the only integer column
            // besides _id. creationDate and modificationDate are varchar, so they get TEXT
            // affinity and compare as text: "9" sorts after "10".
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_GUEST_SERVICE_ID + " varchar(100) UNIQUE, " +
                    KEY_GUEST_USERNAME + " varchar(100), " +
                    KEY_GUEST_NAME + " text, " +
                    KEY_NAME + " varchar(100), " +
                    KEY_TAG_ID + " varchar(100), "+
                    KEY_TAG_VALUE + " varchar(100),"+
                    KEY_COMPANY_ID + " varchar(100)," +
                    KEY_GROUPCHAT_ROOM_ID + " integer," +
                    KEY_GROUPCHAT_ROOM_JID + " varchar(100)," +
                    KEY_ORGANIZER + " varchar(100)," +
                    KEY_CREATIONDATE + " varchar(100)," +
                    KEY_MODIFICATIONDATE + " varchar(100))");
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_GUEST_SERVICE_ID + " varchar(100) UNIQUE, " +
                    KEY_GUEST_USERNAME + " varchar(100), " +
                    KEY_GUEST_NAME + " text, " +
                    KEY_NAME + " varchar(100), " +
                    KEY_TAG_ID + " varchar(100), "+
                    KEY_TAG_VALUE + " varchar(100),"+
                    KEY_COMPANY_ID + " varchar(100)," +
                    KEY_GROUPCHAT_ROOM_ID + " integer," +
                    KEY_GROUPCHAT_ROOM_JID + " varchar(100)," +
                    KEY_ORGANIZER + " varchar(100)," +
                    KEY_CREATIONDATE + " varchar(100)," +
                    KEY_MODIFICATIONDATE + " varchar(100))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are unused; whatever the step, the table is dropped and
        // rebuilt empty.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        }
        onCreate(db);
    }
}
