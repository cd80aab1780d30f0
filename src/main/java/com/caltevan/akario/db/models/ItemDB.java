/*
 * Keeps serialized items in the item_data table of item.db, one row per itemId, along with a type,
 * a class name and the item value as text. The private constructor and getInstance give all
 * callers one shared object. The two log keys are built from the runtime class name, where the
 * other helpers return fixed strings. Creation and upgrade go either through execSQL or through
 * NBSSQLiteInstrumentation, depending on the database object's runtime type, and an upgrade
 * discards every stored item.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemDB extends DBModel{
    public static final String TABLE_ITEMS = "item_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_ITEM_ID= "itemId";
    public static final String KEY_TYPE= "item_type";
    public static final String KEY_CLASS= "class_name";
    public static final String KEY_ITEM= "item_value";
    // Database info
    private static final String DBNAME = "item.db";
    private static final int VERSION = 5;

    private static ItemDB mInstance = null;


    private ItemDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Builds the object only when mInstance is null. The context argument of later calls has no
     * effect.
     */
    public static ItemDB getInstance(Context context){
        if(mInstance == null){
            mInstance = new ItemDB(context);
        }
        return mInstance;
    }

    @Override
    protected String getReadLogKey() {
        // The key uses the runtime class name, for example "com.caltevan.akario.db.models.ItemDB Read
        // Operator:". A subclass would log under its own name.
        return this.getClass().getName() + " Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        // Uses the same runtime-class-name pattern as the read key, ending in " Write Operator:".
        return this.getClass().getName() + " Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // itemId is UNIQUE across all local users, so one itemId can exist in only one row.
            // class_name and item_value are text columns with no length hint, meant for longer
            // strings.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ITEMS + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_ITEM_ID + " varchar(100) UNIQUE, " +
                    KEY_TYPE + " varchar(100), " +
                    KEY_CLASS + " text, " +
                    KEY_ITEM + " text " + ")");
        } else
        {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"CREATE TABLE IF NOT EXISTS " + TABLE_ITEMS + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_ITEM_ID + " varchar(100) UNIQUE, " +
                    KEY_TYPE + " varchar(100), " +
                    KEY_CLASS + " text, " +
                    KEY_ITEM + " text " + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read; any upgrade drops item_data before onCreate
        // rebuilds it.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb,"DROP TABLE IF EXISTS " + TABLE_ITEMS);
        }
        onCreate(db);
    }
}
