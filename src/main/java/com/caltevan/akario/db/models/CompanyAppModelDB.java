/*
 * Holds "company_apps_model.db", one table whose rows are keyed by a unique appid and carry a
 * local user JID, company id, sinceGrowthId, name, icon, description and base URL. getInstance
 * lazily builds a single shared helper. onCreate creates the table, and onUpgrade drops it and
 * calls onCreate. Whether the handle's own execSQL or NBSSQLiteInstrumentation's is used depends
 * on the handle's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class CompanyAppModelDB extends DBModel {

    private static final String DBNAME = "company_apps_model.db";
    /**
     * onUpgrade keeps none of the stored rows, so any schema change made by raising this number
     * loses them.
     */
    private static final int VERSION = 3;

    public static final String TABLE_COMPANY_APP_MODEL = "apps_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_LOCAL_USER_JID = "local_user_jid";
    public static final String KEY_COMPANY_ID = "companyid";
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_CNAME = "cname";
    public static final String KEY_ICON = "icon";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_BASEURL = "baseurl";
    public static final String KEY_SINCE_GROWTH_ID = "sinceGrowthId";
    
    private static CompanyAppModelDB mInstance;
    
    /**
     * Returns the one helper, creating it on first use from that call's Context.
     */
    public static CompanyAppModelDB getInstance(Context context){
        if(null == mInstance){
            mInstance = new CompanyAppModelDB(context);
        }
        return mInstance;
    }
    
    private CompanyAppModelDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }
    
    @Override
    protected String getReadLogKey(){
        return "CompanyApps Read Operator:";
    }
    
    @Override
    protected String getWriteLogKey(){
        return "CompanyApps Write Operator:";
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A platform database goes through the NBS instrumentation wrapper
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The table's column order is _id, local_user_jid, companyid, sinceGrowthId, appid,
            // cname, icon, description, baseurl. That differs from the order in which the
            // constants are declared, which matters to any code that reads cursor columns by
            // position. Only appid is UNIQUE.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMPANY_APP_MODEL
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_LOCAL_USER_JID + " varchar(100),"
                    + KEY_COMPANY_ID + " varchar(100), "
                    + KEY_SINCE_GROWTH_ID + " varchar(100),"
                    + KEY_APP_ID + " varchar(100) UNIQUE,"
                    + KEY_CNAME + " varchar(100),"
                    + KEY_ICON + " varchar(100),"
                    + KEY_DESCRIPTION + " varchar(100),"
                    + KEY_BASEURL + " varchar(100))");
                    
        } else {
            // This string repeats the column list of the branch above, so a schema edit has to be
            // made in both, or the two branches will build different tables.
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object)db, "CREATE TABLE IF NOT EXISTS " + TABLE_COMPANY_APP_MODEL
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_LOCAL_USER_JID + " varchar(100),"
                    + KEY_COMPANY_ID + " varchar(100), "
                    + KEY_SINCE_GROWTH_ID + " varchar(100),"
                    + KEY_APP_ID + " varchar(100) UNIQUE,"
                    + KEY_CNAME + " varchar(100),"
                    + KEY_ICON + " varchar(100),"
                    + KEY_DESCRIPTION + " varchar(100),"
                    + KEY_BASEURL + " varchar(100))");
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY_APP_MODEL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object)db, "DROP TABLE IF EXISTS " + TABLE_COMPANY_APP_MODEL);
        }
        // Rebuilds the table empty after the drop; without the drop first, IF NOT EXISTS would
        // leave the previous schema untouched.
        onCreate(db);
    }
}
