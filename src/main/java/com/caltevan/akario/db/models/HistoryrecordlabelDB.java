/*
 * Stores one row per with_id in history_record_label_data, in historyrecordlabel.db, together with
 * the owning local user and a complete value. getInstance caches one object, and the two public
 * constructors can also build separate instances. onCreate and onUpgrade each send the same
 * statement either through execSQL or through NBSSQLiteInstrumentation, according to the database
 * object's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Central place for info about the database
 *
 */
public class HistoryrecordlabelDB extends DBModel {

    public static final String TABLE_HISTORY = "history_record_label_data";
    public static final String KEY_ID = "id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_WITH_ID = "with_id";
    public static final String KEY_COMPLETE = "complete";
    private static final String DBNAME = "historyrecordlabel.db";
    private static final int VERSION = 3;

    /**
     * Holds the object from the first getInstance call. Instances made through the public
     * constructors are not stored here.
     */
    private static HistoryrecordlabelDB mInstance = null;


    public HistoryrecordlabelDB(Context context) {
        super(context, DBNAME, null, VERSION);

    }

    /**
     * Returns the cached object after the first call, whatever context is passed. The first
     * caller's context is the one the helper keeps.
     */
    public static HistoryrecordlabelDB getInstance(Context context){
        if(mInstance == null){
            mInstance = new HistoryrecordlabelDB(context);

        }
        return mInstance;
    }

    public HistoryrecordlabelDB(Context context, String name, net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }


    @Override
    protected String getReadLogKey() {
        return "HistoryrecordlabelDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "HistoryrecordlabelDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // with_id alone is UNIQUE, not paired with localuser_jid. If two local users store the
            // same with_id, the second insert is rejected. complete is varchar(100), so any flag
            // is stored as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_WITH_ID + " varchar(100) UNIQUE,"+
                    KEY_COMPLETE + " varchar(100))");
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_WITH_ID + " varchar(100) UNIQUE,"+
                    KEY_COMPLETE + " varchar(100))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions are not compared: any upgrade drops the table and onCreate recreates it empty.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"DROP TABLE IF EXISTS " + TABLE_HISTORY);
        }
        onCreate(db);
    }
}
