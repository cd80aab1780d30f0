/*
 * Describes the single table feed_data, kept in its own database file feeds.db, and builds it when
 * the helper calls onCreate. Callers share one instance through getInstance and use the public
 * column constants to write queries. onCreate and onUpgrade each choose between db.execSQL and the
 * NBSSQLiteInstrumentation wrapper by the runtime type of the database object, and both paths run
 * the same SQL. Any upgrade drops the table and recreates it, so stored feed rows are lost.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Central place for info about the database
 *
 */
public class FeedDB extends DBModel{

    public static final String TABLE_FEEDS = "feed_data";
    public static final String KEY_ID = "id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_CONTENT_TYPE = "feed_type";
    public static final String KEY_NODE_TYPE = "node_type";
    public static final String KEY_FEED_ID = "feed_id";
    public static final String KEY_FEED_ITEM = "feed_item";
    public static final String KEY_FEED_CONTENT = "feed_content";
    private static final String DBNAME = "feeds.db";
    /**
     * Passed to the base constructor as the schema version; onUpgrade gets it as newVersion but
     * never reads it.
     */
    private static final int VERSION = 4;

    private static FeedDB mInstance = null;

    public FeedDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Builds one FeedDB on the first call and keeps it in mInstance; later calls return that
     * object and ignore their context argument. Because both constructors are public, code can
     * still create separate instances that do not share mInstance.
     */
    public static FeedDB getInstance(Context context){
        if(mInstance == null){
            mInstance = new FeedDB(context);

        }
        return mInstance;
    }

    public FeedDB(Context context, String name, net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }


    @Override
    protected String getReadLogKey() {
        return "FeedDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "FeedDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The cast to Object lets this instanceof test compile even though the parameter is
        // declared as a SQLCipher database. When the test is false, the statement goes straight to
        // db.execSQL.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // UNIQUE(feed_id, node_type) allows one feed id under several node types. A second row
            // with the same pair, for example ("a","x") twice, is rejected. SQLite treats NULLs as
            // distinct, so rows missing either value never clash.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FEEDS + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_CONTENT_TYPE + " varchar(100) ," +
                    KEY_FEED_ID + " varchar(200),"+
                    KEY_FEED_ITEM + " text ," +
                    KEY_FEED_CONTENT + " text," +
                    KEY_NODE_TYPE + " varchar(100)," +
                    "CONSTRAINT uc_LocalFeedId UNIQUE (" + KEY_FEED_ID + "," + KEY_NODE_TYPE + "))");
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"CREATE TABLE IF NOT EXISTS " + TABLE_FEEDS + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_CONTENT_TYPE + " varchar(100) ," +
                    KEY_FEED_ID + " varchar(200),"+
                    KEY_FEED_ITEM + " text ," +
                    KEY_FEED_CONTENT + " text," +
                    KEY_NODE_TYPE + " varchar(100)," +
                    "CONSTRAINT uc_LocalFeedId UNIQUE (" + KEY_FEED_ID + "," + KEY_NODE_TYPE + "))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Neither version number is checked, so every upgrade, from any version, drops feed_data
        // and leaves onCreate to rebuild it empty.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDS);
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb, "DROP TABLE IF EXISTS " + TABLE_FEEDS);
        }
        onCreate(db);
    }
}
