/*
 * Keeps "company_member.db", a two-column table that maps a unique user_bare_jid to a member_id,
 * behind one lazily created shared helper. onCreate makes the table, and onUpgrade drops it and
 * calls onCreate. Each routes its SQL through the handle's execSQL or through
 * NBSSQLiteInstrumentation, according to the handle's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class CompanyMemberDB extends DBModel {

    private static final String DBNAME = "company_member.db";
    /**
     * Raising this number has onUpgrade wipe every stored JID-to-member mapping.
     */
    private static final int VERSION = 2;

    public static final String TABLE_COMPANY_MEMBER_MODEL = "company_member_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_USER_BARE_JID = "user_bare_jid";
    
    private static CompanyMemberDB mInstance;
    
    /**
     * The first call's Context builds the helper; later calls return it unchanged.
     */
    public static CompanyMemberDB getInstance(Context context){
        if(null == mInstance){
            mInstance = new CompanyMemberDB(context);
        }
        return mInstance;
    }
    
    private CompanyMemberDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }
    
    @Override
    protected String getReadLogKey(){
        return "CompanyMember Read Operator:";
    }
    
    @Override
    protected String getWriteLogKey(){
        return "CompanyMember Write Operator:";
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A platform database goes through the NBS instrumentation wrapper
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // user_bare_jid is UNIQUE and member_id is not, so one member id may be linked to
            // several JIDs, but each JID can appear in only one row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMPANY_MEMBER_MODEL
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_USER_BARE_JID + " varchar(100) UNIQUE,"
                    + KEY_MEMBER_ID + " varchar(100))");
                    
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object)db, "CREATE TABLE IF NOT EXISTS " + TABLE_COMPANY_MEMBER_MODEL
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_USER_BARE_JID + " varchar(100) UNIQUE,"
                    + KEY_MEMBER_ID + " varchar(100))");
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY_MEMBER_MODEL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object)db, "DROP TABLE IF EXISTS " + TABLE_COMPANY_MEMBER_MODEL);
        }
        // Called only after the drop, so the recreated table starts empty and uses the current
        // columns.
        onCreate(db);
    }
}
