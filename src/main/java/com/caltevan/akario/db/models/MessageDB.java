/*
 * Describes message_data, the chat message table in message.db, with sender, receiver, body,
 * delivery status, timestamp and file path per message. The private constructor and getInstance
 * give callers one shared object, and a public four-argument constructor allows a different file
 * name, factory or version. onCreate and onUpgrade each send identical SQL either through execSQL
 * or through NBSSQLiteInstrumentation, depending on the database object's runtime type. An upgrade
 * drops every stored message.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Central place for info about the database
 *
 */
public class MessageDB extends DBModel {

    public static final String TABLE_MESSAGE = "message_data";
    public static final String KEY_ID = "_id";
    public static final String KEY_LOCALUSER_JID = "localuser_jid";
    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String KEY_MESSAGE_ID = "messageid";
    public static final String KEY_REMOTEUSER_JID = "remoteuser_jid";
    public static final String KEY_SENDERUSER_JID = "senderuser_jid";
    public static final String KEY_FILE_PATH = "file_path";
    public static final String KEY_BODY = "body";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_DELIVERY_STATUS = "delivery_status";
    public static final String KEY_FROM_ME = "fromme";
    public static final String KEY_IS_GEP = "isgep";

    private static final String DBNAME = "message.db";
    /**
     * At 9, this value only goes to the base constructor. onUpgrade does not look at it and always
     * drops and recreates the table.
     */
    private static final int VERSION = 9;

    private static MessageDB mInstance = null;


    private MessageDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Creates the shared object on the first call and returns it on every later call, ignoring any
     * new context.
     */
    public static MessageDB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MessageDB(context);

        }
        return mInstance;
    }

    /**
     * Instances from this constructor are independent of mInstance and may point at another file
     * through name.
     */
    public MessageDB(Context context, String name, net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    protected String getReadLogKey() {
        return "MessageDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "MessageDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // UNIQUE(localuser_jid, messageid) lets the same message id exist once per local user.
            // For example ("u1","m1") and ("u2","m1") both fit, but a second ("u1","m1") is
            // rejected. timestamp is varchar, so it compares as text and "9" sorts after "10".
            // isgep is an integer column while fromme is varchar.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_REMOTEUSER_JID + " varchar(100), " +
                    KEY_SENDERUSER_JID + " varchar(100), " +
                    KEY_BODY + " text, " +
                    KEY_DELIVERY_STATUS + " varchar(100), " +
                    KEY_TIMESTAMP + " varchar(100), " +
                    KEY_MESSAGE_ID + " varchar(100)," +
                    KEY_FROM_ME + " varchar(100)," +
                    KEY_IS_GEP + " integer," +
                    KEY_MESSAGE_TYPE + " varchar(100)," +
                    KEY_FILE_PATH + " varchar(100)," +
                    "CONSTRAINT uc_LocalMessageId UNIQUE (" + KEY_LOCALUSER_JID + "," + KEY_MESSAGE_ID + "))"
            );
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb, "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_LOCALUSER_JID + " varchar(100), " +
                    KEY_REMOTEUSER_JID + " varchar(100), " +
                    KEY_SENDERUSER_JID + " varchar(100), " +
                    KEY_BODY + " text, " +
                    KEY_DELIVERY_STATUS + " varchar(100), " +
                    KEY_TIMESTAMP + " varchar(100), " +
                    KEY_MESSAGE_ID + " varchar(100)," +
                    KEY_FROM_ME + " varchar(100)," +
                    KEY_IS_GEP + " integer," +
                    KEY_MESSAGE_TYPE + " varchar(100)," +
                    KEY_FILE_PATH + " varchar(100)," +
                    "CONSTRAINT uc_LocalMessageId UNIQUE (" + KEY_LOCALUSER_JID + "," + KEY_MESSAGE_ID + "))"
            );
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version arguments are ignored: the table is dropped first and onCreate rebuilds it,
        // so all messages are deleted on any version change.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        } else {
            net.sqlcipher.database.SQLiteDatabase nBdb = db;
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) nBdb, "DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        }
        onCreate(db);
    }
}
