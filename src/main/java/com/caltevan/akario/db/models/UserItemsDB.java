/*
 * Stores pairs of current user and item id. Each subclass has its own table in a database file
 * named after that table, so a subclass only supplies the table name and typed wrappers. Every
 * statement binds the current user's bare JID and the id as text, so the same id is kept
 * separately for each user. The unique pair makes a repeated insert a no-op.
 */
package com.caltevan.akario.db.models;

import android.content.Context;

import com.caltevan.akario.db.TableOperator;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * A set of item ids per current user, in a database of its own: the base of the muted and reviewed
 * stores.
 */
abstract class UserItemsDB extends DBModel {

    /**
     * Shared by the count query and the delete, so both match exactly one user-and-item pair.
     */
    private static final String whereClause = "user_bare_jid = ? AND item_id = ?";

    private final String table;

    UserItemsDB(Context context, String table) {
        // For example, "muted_group_chats" gives the file "muted_group_chats.db" at version 1.
        super(context, table + ".db", null, 1);
        this.table = table;
    }

    @Override
    protected String getReadLogKey() {
        return getClass().getSimpleName() + " Read Operator:";
    }

    @Override
    protected String getWriteLogKey() {
        return getClass().getSimpleName() + " Write Operator:";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" +
                "user_bare_jid varchar(100), " +
                "item_id varchar(100), " +
                "UNIQUE (user_bare_jid, item_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    private static String[] whereArgs(Object id) {
        RosterModel currentUser = CurrentSession.getCurrentUser();
        // The id is bound as text, so an int 7 and the String "7" match the same row. The insert
        // reuses this array as its values, in the same column order.
        return new String[]{currentUser == null ? "" : currentUser.getBareJIDString(), String.valueOf(id)};
    }

    protected boolean existItem(final Object id) {
        // A one-element array lets the anonymous operator set the result, because captured locals
        // must be final.
        final boolean[] found = {false};
        readOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table + " WHERE " + whereClause, whereArgs(id));
                // An empty cursor makes moveToFirst false, leaving found false.
                found[0] = cursor.moveToFirst() && cursor.getInt(0) > 0;
                cursor.close();
            }
        });
        // If the read throws, readOperator logs it and found stays false, so an error reads as
        // absent.
        return found[0];
    }

    protected boolean insertItem(final Object id) {
        return writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                // OR IGNORE: inserting a pair that is already present leaves the row as it is and
                // still returns true.
                db.execSQL("INSERT OR IGNORE INTO " + table + " (user_bare_jid, item_id) VALUES (?, ?)",
                        whereArgs(id));
            }
        });
    }

    protected boolean deleteItem(final Object id) {
        return writeOperator(new TableOperator() {
            @Override
            public void doWork(SQLiteDatabase db) {
                // Deleting a pair that is not present removes nothing and still counts as success.
                db.delete(table, whereClause, whereArgs(id));
            }
        });
    }
}
