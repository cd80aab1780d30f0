/*
 * A singleton encrypted store for the room-service settings table, built on DBModel's read and
 * write operators. getInstance creates the one instance on its first call. onCreate builds the
 * table; onUpgrade drops and rebuilds it, so a version change discards every saved setting.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Settings store: one row per room service with its form and hosted rooms as JSON.
 */
public class SettingsDB extends DBModel {

    /**
     * The table and column names are public for the code that reads and writes these rows.
     */
    public static final String TABLE_SETTING = "setting_data";
    public static final String KEY_ROOM_SERVICE = "room_service";
    public static final String KEY_FORM = "form";
    /**
     * Existing databases have a column with exactly this name, so changing the value would no
     * longer match their tables.
     */
    public static final String KEY_HOSTED_ROOMS = "hosted_rom";
    public static final String KEY_TIME_STAMP = "time_stamp";

    private static final String DBNAME = "setting.db";
    /**
     * Raising this runs onUpgrade, which drops the table and all its rows.
     */
    private static final int VERSION = 1;

    private static SettingsDB mInstance = null;

    private SettingsDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    public static synchronized SettingsDB getInstance(Context context) {
        if (mInstance == null) {
            // The context from the first call is kept, since DBModel stores it; contexts passed on
            // later calls are ignored.
            mInstance = new SettingsDB(context);
        }
        return mInstance;
    }

    @Override
    protected String getReadLogKey() {
        return "SettingsDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "SettingsDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // room_service is unique, so SettingService's REPLACE inserts act as upserts by it
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SETTING + " (" +
                "_id integer primary key autoincrement, " +
                KEY_ROOM_SERVICE + " varchar(100) UNIQUE, " +
                KEY_FORM + " text, " +
                KEY_HOSTED_ROOMS + " text, " +
                KEY_TIME_STAMP + " varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTING);
        onCreate(db);
    }
}
