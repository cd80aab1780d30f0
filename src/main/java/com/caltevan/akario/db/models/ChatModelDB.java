/*
 * Keeps "chatmodel.db", a table pairing a unique jid with a user_bare_jid, reached through one
 * lazily built shared helper. Table creation, and the drop-and-recreate upgrade, each run their
 * SQL either on the handle directly or through NBSSQLiteInstrumentation, chosen by the handle's
 * runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatModelDB extends DBModel{
    
    private static final String DBNAME = "chatmodel.db";
    /**
     * Because onUpgrade drops the table, moving this number forward erases every stored jid pair.
     */
    private static final int VERSION = 9;
    
    public static final String TABLE_CHAT_MODEL = "sing_chat_core_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_BARE_JID = "jid";
    public static final String KEY_USER_BARE_JID = "user_bare_jid";
    
    private static ChatModelDB mInstance;
    
    /**
     * The first call's Context creates the helper; every later call gets that same object back.
     */
    public static ChatModelDB getInstance(Context context){
        if(null == mInstance){
            mInstance = new ChatModelDB(context);
        }
        return mInstance;
    }
    
    private ChatModelDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }
    
    /**
     * Both the read and write prefixes say GroupDB, so log lines from this helper appear under
     * that label and not under ChatModelDB.
     */
    @Override
    protected String getReadLogKey(){
        return "GroupDB Read Operator:";
    }
    
    @Override
    protected String getWriteLogKey(){
        return "GroupDB Write Operator:";
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A platform database goes through the NBS instrumentation wrapper
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Only jid carries UNIQUE, so the same user_bare_jid may appear on many rows, each
            // with a different jid.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_CHAT_MODEL
                    + " ("
                    + KEY_ID
                    + " integer primary key autoincrement, "
                    + KEY_BARE_JID
                    + " varchar(100) UNIQUE, "
                    + KEY_USER_BARE_JID
                    + " varchar(100))");
            
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS "
                    + TABLE_CHAT_MODEL
                    + " ("
                    + KEY_ID
                    + " integer primary key autoincrement, "
                    + KEY_BARE_JID
                    + " varchar(100) UNIQUE, "
                    + KEY_USER_BARE_JID
                    + " varchar(100))");
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_MODEL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS " + TABLE_CHAT_MODEL);
        }
        // Called after the drop so that the table exists again, empty, by the time onUpgrade
        // returns.
        onCreate(db);
    }
}
