/*
 * Defines the single table of "account.db", holding email_mobile, user_bare_jid, token, uii,
 * phone_code and passWord per row, and hands out one shared helper through getInstance. onCreate
 * builds the table and onUpgrade drops and rebuilds it. Each of them sends its SQL either to the
 * handle's own execSQL or through NBSSQLiteInstrumentation, depending on the handle's runtime
 * type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class AccountDB extends DBModel{
    
    private static final String DBNAME = "account.db";
    /**
     * Passed to the superclass constructor; since onUpgrade below discards every stored account
     * row instead of migrating it, schema changes made by raising this number lose saved tokens
     * and passwords.
     */
    private static final int VERSION = 3;
    
    public static final String TABLE_ACCOUNT_MODEL = "account_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_USER_NAME = "email_mobile";
    public static final String KEY_USER_BARE_JID = "user_bare_jid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_UII = "uii";
    public static final String KEY_PHONE_CODE = "phone_code";
    public static final String KEY_PASSWORD = "passWord";

    private static AccountDB mInstance;
    
    /**
     * Builds the helper lazily on the first call and returns that same object afterwards; only the
     * first call's Context is kept, and later arguments are ignored.
     */
    public static AccountDB getInstance(Context context){
        if(null == mInstance){
           mInstance = new AccountDB(context);
        }
        return mInstance;
    }
    
    private AccountDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }
    
    @Override
    protected String getReadLogKey(){
        return "Account Read Operator:";
    }
    
    @Override
    protected String getWriteLogKey(){
        return "Account Write Operator:";
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A platform database goes through the NBS instrumentation wrapper
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // email_mobile and user_bare_jid are each UNIQUE, so a second row repeating either
            // value violates the constraint, though SQLite still allows several NULLs there; the
            // 100 in varchar(100) is not enforced by SQLite.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT_MODEL
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_USER_NAME + " varchar(100) UNIQUE, "
                    + KEY_USER_BARE_JID + " varchar(100) UNIQUE,"
                    + KEY_TOKEN + " varchar(100),"
                    + KEY_UII + " varchar(100),"
                    + KEY_PHONE_CODE + " varchar(100),"
                    + KEY_PASSWORD + " varchar(100))");
                    
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object)db, "CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT_MODEL
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_USER_NAME + " varchar(100) UNIQUE, "
                    + KEY_USER_BARE_JID + " varchar(100) UNIQUE,"
                    + KEY_TOKEN + " varchar(100),"
                    + KEY_UII + " varchar(100),"
                    + KEY_PHONE_CODE + " varchar(100),"
                    + KEY_PASSWORD + " varchar(100))");
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT_MODEL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object)db, "DROP TABLE IF EXISTS " + TABLE_ACCOUNT_MODEL);
        }
        // The drop has to come first: with IF NOT EXISTS, calling onCreate on a live table would
        // leave the old schema in place.
        onCreate(db);
    }
}
