package com.caltevan.akario.db.models;

import android.content.Context;

import com.caltevan.akario.db.TableOperator;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Group chats the user muted, by room JID: a muted room raises no notification. Rows belong to
 * the current user.
 */
public class MutedGroupChatsDB extends DBModel {

    private static final String TABLE = "muted_group_chats";
    private static final String DBNAME = "muted_group_chats.db";
    private static final int VERSION = 1;

    private static final String existQuery =
            "SELECT count(*) FROM " + TABLE + " WHERE user_bare_jid = ? AND item_id = ?";
    private static final String whereClause = "user_bare_jid = ? AND item_id = ?";

    public MutedGroupChatsDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    protected String getReadLogKey() {
        return "MutedGroupChatsDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "MutedGroupChatsDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                "user_bare_jid varchar(100), " +
                "item_id varchar(100), " +
                "UNIQUE (user_bare_jid, item_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private static String[] whereArgs(String id) {
        RosterModel currentUser = CurrentSession.getCurrentUser();
        return new String[]{currentUser == null ? "" : currentUser.getBareJIDString(), String.valueOf(id)};
    }

    public boolean exist(final String id) {
        final boolean[] found = {false};
        readOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(existQuery, whereArgs(id));
                found[0] = cursor.moveToFirst() && cursor.getInt(0) > 0;
                cursor.close();
            }
        });
        return found[0];
    }

    // Mutes the room
    public boolean insert(final String id) {
        return writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (user_bare_jid, item_id) VALUES (?, ?)",
                        whereArgs(id));
            }
        });
    }

    public boolean delete(final String id) {
        return writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                db.delete(TABLE, whereClause, whereArgs(id));
            }
        });
    }
}
