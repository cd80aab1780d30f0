/*
 * Owns "attachments.db", a one-table store whose rows are keyed by a unique itemId and carry a
 * content type, a class name and a text value, along with the local user's JID and an integer fId.
 * A single helper object comes from getInstance. onCreate issues the CREATE TABLE, and onUpgrade
 * drops the table and calls onCreate again. Both choose between db.execSQL and
 * NBSSQLiteInstrumentation.execSQL by checking the handle's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class AttachmentDB extends DBModel {

    public static final String TABLE_ATTACHMENTS = "attachments_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_ITEM_FID = "fId";
    public static final String KEY_ITEM_ID = "itemId";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_CONTENT_CLASS = "content_class_name";
    public static final String KEY_CONTENT_ITEM = "content_value";
    private static final String DBNAME = "attachments.db";
    /**
     * onUpgrade keeps no rows, so raising this number changes the schema only at the cost of all
     * stored data.
     */
    private static final int VERSION = 1;

    private static AttachmentDB mInstance;

    /**
     * Returns the shared instance, creating it on the first call with that call's Context.
     */
    public static AttachmentDB getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new AttachmentDB(context);
        }
        return mInstance;
    }

    private AttachmentDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    protected String getReadLogKey() {
        // The prefix comes from the runtime class name, e.g.
        // "com.caltevan.akario.db.models.AttachmentDB Read Operator:".
        return getClass().getName() + " Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return getClass().getName() + " Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A platform database goes through the NBS instrumentation wrapper
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // itemId is UNIQUE, so inserting a second row with an existing itemId breaks the
            // constraint; fId is declared int, which gives it INTEGER affinity, while the
            // class-name and value columns are unbounded text.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_ATTACHMENTS
                    + " ("
                    + KEY_ID
                    + " integer primary key autoincrement, "
                    + KEY_LOCALUSER_JID
                    + " varchar(100), "
                    + KEY_ITEM_ID
                    + " varchar(100) UNIQUE, "
                    + KEY_CONTENT_TYPE
                    + " varchar(100), "
                    + KEY_CONTENT_CLASS + " text, " + KEY_CONTENT_ITEM
                    + " text," + KEY_ITEM_FID + " int)");

        } else {
            // Widening db to Object lets both the instanceof test and this cast compile, whatever
            // the relation between the SQLCipher and platform SQLiteDatabase types.
            NBSSQLiteInstrumentation
                    .execSQL(
                            (android.database.sqlite.SQLiteDatabase) (Object) db,
                            "CREATE TABLE IF NOT EXISTS "
                                    + TABLE_ATTACHMENTS
                                    + " ("
                                    + KEY_ID
                                    + " integer primary key autoincrement, "
                                    + KEY_LOCALUSER_JID
                                    + " varchar(100), "
                                    + KEY_ITEM_ID
                                    + " varchar(100) UNIQUE, "
                                    + KEY_CONTENT_TYPE
                                    + " varchar(100), "
                                    + KEY_CONTENT_CLASS
                                    + " text, "
                                    + KEY_CONTENT_ITEM + " text," + KEY_ITEM_FID
                                    + " int)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTACHMENTS);
        } else {
            NBSSQLiteInstrumentation.execSQL(
                    (android.database.sqlite.SQLiteDatabase) (Object) db,
                    "DROP TABLE IF EXISTS "
                            + TABLE_ATTACHMENTS);
        }
        // Recreating right after the drop leaves an empty table with the current column set; the
        // order matters, because IF NOT EXISTS would otherwise skip an existing table.
        onCreate(db);
    }

}
