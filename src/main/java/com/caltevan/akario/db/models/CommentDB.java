/*
 * Manages "comment.db", whose one table stores rows with a unique itemId, a content type, class
 * name and text value, an integer fId, an owner JID and a creation date kept as varchar.
 * getInstance gives every caller the same helper. onCreate issues the CREATE TABLE, and onUpgrade
 * drops the table before calling onCreate. Each statement goes to the database either directly or
 * through NBSSQLiteInstrumentation, decided per call by the handle's runtime type.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

public class CommentDB extends DBModel {

    public static final String TABLE_COMMENTS = "comments_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_ITEM_FID = "fId";
    public static final String KEY_OWNER_JID = "ownerJId";
    public static final String KEY_ITEM_ID = "itemId";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_CONTENT_CLASS = "content_class_name";
    public static final String KEY_CONTENT_ITEM = "content_value";
    /**
     * The stored column name is spelled createtiondate, so queries must use this constant; a
     * hand-typed "creationdate" would name a column that does not exist in this table.
     */
    public static final String KEY_CREATIONDATE = "createtiondate";
    private static final String DBNAME = "comment.db";
    /**
     * onUpgrade rebuilds from nothing, so raising this value deletes all saved rows instead of
     * adding new columns in place.
     */
    private static final int VERSION = 2;

    private static CommentDB mInstance;

    /**
     * Creates the helper once, with the first caller's Context, and returns that same instance on
     * every later call.
     */
    public static CommentDB getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new CommentDB(context);
        }
        return mInstance;
    }

    private CommentDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    protected String getReadLogKey() {
        // Built from the runtime class name, e.g. "com.caltevan.akario.db.models.CommentDB Read
        // Operator:".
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
            // itemId is UNIQUE, so a repeated itemId violates the constraint; the creation date is
            // a varchar column, so ordering by it compares text and not time values.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_COMMENTS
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
                    + " text," + KEY_ITEM_FID + " int," + KEY_OWNER_JID
                    + " varchar(100)," + KEY_CREATIONDATE + " varchar(100))");

        } else {
            // The cast through Object compiles no matter how the SQLCipher and platform
            // SQLiteDatabase classes relate; at run time it succeeds because the instanceof check
            // above chose this branch.
            NBSSQLiteInstrumentation
                    .execSQL(
                            (android.database.sqlite.SQLiteDatabase) (Object) db,
                            "CREATE TABLE IF NOT EXISTS "
                                    + TABLE_COMMENTS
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
                                    + KEY_CONTENT_ITEM
                                    + " text,"
                                    + KEY_ITEM_FID
                                    + " int,"
                                    + KEY_OWNER_JID
                                    + " varchar(100),"
                                    + KEY_CREATIONDATE
                                    + " varchar(100))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
        } else {
            NBSSQLiteInstrumentation.execSQL(
                    (android.database.sqlite.SQLiteDatabase) (Object) db,
                    "DROP TABLE IF EXISTS "
                            + TABLE_COMMENTS);
        }
        // Runs after the drop; because the CREATE uses IF NOT EXISTS, reversing the two steps
        // would keep the old table and its old columns.
        onCreate(db);
    }
}
