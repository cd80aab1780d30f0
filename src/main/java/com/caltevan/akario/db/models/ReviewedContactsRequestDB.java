package com.caltevan.akario.db.models;

import android.content.Context;

import com.caltevan.akario.db.TableOperator;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Members whose contact request the user has already reviewed, by user id: they no longer count
 * as new requests. Rows belong to the current user.
 */
public class ReviewedContactsRequestDB extends DBModel {

    private static final String TABLE = "reviewed_contacts_request";
    private static final String DBNAME = "reviewed_contacts_request.db";
    private static final int VERSION = 1;

    private static final String existQuery =
            "SELECT count(*) FROM " + TABLE + " WHERE user_bare_jid = ? AND item_id = ?";
    private static final String whereClause = "user_bare_jid = ? AND item_id = ?";

    public ReviewedContactsRequestDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    protected String getReadLogKey() {
        return "ReviewedContactsRequestDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "ReviewedContactsRequestDB Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                "user_bare_jid varchar(100), " +
                "item_id integer, " +
                "UNIQUE (user_bare_jid, item_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private static String[] whereArgs(int id) {
        RosterModel currentUser = CurrentSession.getCurrentUser();
        return new String[]{currentUser == null ? "" : currentUser.getBareJIDString(), String.valueOf(id)};
    }

    public boolean exist(final int id) {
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

    // Marks the member's request as reviewed
    public boolean insertInvitation(final int id) {
        return writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (user_bare_jid, item_id) VALUES (?, ?)",
                        whereArgs(id));
            }
        });
    }

    public boolean deleteInvitation(final int id) {
        return writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                db.delete(TABLE, whereClause, whereArgs(id));
            }
        });
    }
}
