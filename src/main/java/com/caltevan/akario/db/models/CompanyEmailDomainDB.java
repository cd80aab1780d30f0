/*
 * Owns "company_email_domain.db", whose single table holds rows with a unique domain_id plus
 * owner, company, email, domain, join option, activated value, and creation and modification
 * dates, all as varchar. getInstance lazily provides one shared helper, and a public constructor
 * can also build separate helpers with any file name and version. onCreate issues the CREATE
 * TABLE, and onUpgrade drops and recreates it. Each goes through either the handle's execSQL or
 * NBSSQLiteInstrumentation, according to the handle's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class CompanyEmailDomainDB extends DBModel{
    private static final String DBNAME = "company_email_domain.db";
    /**
     * Because onUpgrade drops the table outright, raising this value on a later schema change
     * deletes every stored domain row.
     */
    private static final int VERSION = 1;

    public static final String TABLE_COMPANY_EMAIL_DOMAIN = "company_email_domain_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_DOMAIN_ID = "domain_id";
    public static final String KEY_OWNER_JID = "owner_jid";
    public static final String KEY_ACTIVATED = "activated";
    public static final String KEY_CREATIONDATE = "creationdate";
    public static final String KEY_COMPANYID = "companyid";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_JOINOPTION = "joinoption";
    public static final String KEY_MODIFICATIONDATE = "modificationdate";

    private static CompanyEmailDomainDB mInstance;

    /**
     * The instance kept here comes only from the private constructor with DBNAME and VERSION;
     * helpers made through the public constructor are never stored in mInstance.
     */
    public static CompanyEmailDomainDB getInstance(Context context){
        if(null == mInstance){
            mInstance = new CompanyEmailDomainDB(context);
        }
        return mInstance;
    }

    private CompanyEmailDomainDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Lets a caller choose the file name, cursor factory and version while reusing this class's
     * table definition and drop-and-recreate upgrade; each call makes a new, separate helper.
     */
    public CompanyEmailDomainDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    protected String getReadLogKey(){
        return "CompanyEmailDoMainDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey(){
        return "CompanyEmailDoMainDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A platform database goes through the NBS instrumentation wrapper
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Only domain_id is UNIQUE, so several rows may share a domain, email or company id;
            // activated and both dates are varchar, so any comparison on them is between strings.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMPANY_EMAIL_DOMAIN
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_LOCALUSER_JID + " varchar(100),"
                    + KEY_DOMAIN_ID + " varchar(100) UNIQUE,"
                    + KEY_OWNER_JID + " varchar(100),"
                    + KEY_ACTIVATED + " varchar(100),"
                    + KEY_CREATIONDATE + " varchar(100), "
                    + KEY_COMPANYID + " varchar(100), "
                    + KEY_EMAIL + " varchar(100), "
                    + KEY_DOMAIN + " varchar(100),"
                    + KEY_JOINOPTION + " varchar(100),"
                    + KEY_MODIFICATIONDATE + " varchar(100))");

        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object)db, "CREATE TABLE IF NOT EXISTS " + TABLE_COMPANY_EMAIL_DOMAIN
                    + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_LOCALUSER_JID + " varchar(100),"
                    + KEY_DOMAIN_ID + " varchar(100) UNIQUE,"
                    + KEY_OWNER_JID + " varchar(100),"
                    + KEY_ACTIVATED + " varchar(100),"
                    + KEY_CREATIONDATE + " varchar(100), "
                    + KEY_COMPANYID + " varchar(100), "
                    + KEY_EMAIL + " varchar(100), "
                    + KEY_DOMAIN + " varchar(100),"
                    + KEY_JOINOPTION + " varchar(100),"
                    + KEY_MODIFICATIONDATE + " varchar(100))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY_EMAIL_DOMAIN);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object)db, "DROP TABLE IF EXISTS " + TABLE_COMPANY_EMAIL_DOMAIN);
        }
        // Recreates the table after the drop so that the file again matches this schema, with no
        // rows carried over.
        onCreate(db);
    }
}
