package com.caltevan.akario.db.models;

import android.content.Context;

import com.caltevan.akario.db.TableOperator;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Companies whose invitation the user has already answered, by company id: their invitation push
 * is not shown again. Rows belong to the current user.
 */
public class ReviewedCompanyInvitationsDB extends DBModel {

    private static final String TABLE = "reviewed_company_invitations";
    private static final String DBNAME = "reviewed_company_invitations.db";
    private static final int VERSION = 1;

    private static final String existQuery =
            "SELECT count(*) FROM " + TABLE + " WHERE user_bare_jid = ? AND item_id = ?";
    private static final String whereClause = "user_bare_jid = ? AND item_id = ?";

    public ReviewedCompanyInvitationsDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    protected String getReadLogKey() {
        return "ReviewedCompanyInvitationsDB Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return "ReviewedCompanyInvitationsDB Write Operator:";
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

    // Marks the company's invitation as answered
    public boolean insertId(final int id) {
        return writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (user_bare_jid, item_id) VALUES (?, ?)",
                        whereArgs(id));
            }
        });
    }

    public boolean deleteId(final int id) {
        return writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                db.delete(TABLE, whereClause, whereArgs(id));
            }
        });
    }
}
