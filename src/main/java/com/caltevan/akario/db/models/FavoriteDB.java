/*
 * Manages "favorite.db", a single table whose uniqueness rests on user_company_bare_jid, with
 * sincegrowthid, company id, name, company member id, a local user JID string and a user_bare_jid
 * beside it. getInstance hands every caller the same lazily built helper. onCreate creates the
 * table, and onUpgrade drops it and calls onCreate. Both pick db.execSQL or
 * NBSSQLiteInstrumentation.execSQL from the handle's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteDB extends DBModel {

    private static final String DBNAME = "favorite.db";
    /**
     * onUpgrade discards every favorite row, so raising this version costs all stored data.
     */
    private static final int VERSION = 2;

    public static final String TABLE_FAVORITE_MODEL = "favorite_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_USER_BARE_JID = "user_bare_jid";
    public static final String KEY_SINCEGROWTHID = "sincegrowthid";
    public static final String KEY_COMPANY_ID = "companyid";
    public static final String KEY_NAME = "name";
    public static final String KEY_COMPANY_MEMBER_ID = "company_member_id";
    public static final String KEY_LOCAL_USER_JIDSTRING = "local_user_barejid_string";
    public static final String KEY_LOCAL_USER_COMPANY_BARE_JID = "user_company_bare_jid";

    private static FavoriteDB mInstance;

    /**
     * Built once from the first caller's Context; that object is returned on every later call.
     */
    public static FavoriteDB getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new FavoriteDB(context);
        }
        return mInstance;
    }

    private FavoriteDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }
    
    @Override
    protected String getReadLogKey() {
        return "Favorite Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "Favorite Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A platform database goes through the NBS instrumentation wrapper
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // UNIQUE sits on user_company_bare_jid, not on user_bare_jid, so the same
            // user_bare_jid can appear in many rows as long as their user_company_bare_jid values
            // differ; SQLite ignores the doubled space before the last varchar(100).
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE_MODEL
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_SINCEGROWTHID + " varchar(100), "
                    + KEY_LOCAL_USER_COMPANY_BARE_JID + " varchar(100) UNIQUE,"
                    + KEY_COMPANY_ID + " varchar(100)," + KEY_NAME
                    + " varchar(100)," + KEY_COMPANY_MEMBER_ID + " varchar(100)," + KEY_LOCAL_USER_JIDSTRING
                    + " varchar(100)," + KEY_USER_BARE_JID + "  varchar(100))");

        } else {
            // Same column list as the branch above; a change to the schema has to be made in both
            // strings, or the two branches will build different tables.
            NBSSQLiteInstrumentation
                    .execSQL(
                            (android.database.sqlite.SQLiteDatabase) (Object) db,
                            "CREATE TABLE IF NOT EXISTS "
                                    + TABLE_FAVORITE_MODEL
                                    + " ("
                                    + KEY_ID
                                    + " integer primary key autoincrement, "
                                    + KEY_SINCEGROWTHID
                                    + " varchar(100), "
                                    + KEY_LOCAL_USER_COMPANY_BARE_JID
                                    + " varchar(100) UNIQUE,"
                                    + KEY_COMPANY_ID
                                    + " varchar(100)," + KEY_NAME
                                    + " varchar(100)," + KEY_COMPANY_MEMBER_ID
                                    + " varchar(100)," + KEY_LOCAL_USER_JIDSTRING
                                    + " varchar(100)," + KEY_USER_BARE_JID
                                    + "  varchar(100))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_MODEL);
        } else {
            NBSSQLiteInstrumentation.execSQL(
                    (android.database.sqlite.SQLiteDatabase) (Object) db,
                    "DROP TABLE IF EXISTS "
                            + TABLE_FAVORITE_MODEL);
        }
        // With the table just dropped, onCreate builds it fresh and empty; had the drop not run
        // first, IF NOT EXISTS would skip the table.
        onCreate(db);
    }

}
