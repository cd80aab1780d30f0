/*
 * Saves, reads and deletes a completion flag per conversation in history_record_label_data, keyed
 * by the signed-in user's bare JID and a peer id. Each public method hands off to a private
 * helper. The helper wraps the SQL in a TableOperator, holds the HistoryrecordlabelDB instance's
 * monitor, and runs it through that instance's writeOperator or readOperator. The flag is stored
 * as text and parsed back into a boolean on read.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.HistoryrecordlabelDB;
import com.caltevan.akario.group_chats.model.HistoryRecordLabel;
import com.caltevan.common.CurrentSession;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class HistoryrecordlabelService
{
    private HistoryrecordlabelDB mHistoryrecordlabelDB = null;

    static final String getSavedHistoryrecordQuery = "SELECT * FROM history_record_label_data WHERE localuser_jid = ? AND with_id = ?";

    static final String deleteSavedHistoryrecordQuery = "DELETE FROM history_record_label_data WHERE localuser_jid = ? AND with_id = ?";

    public HistoryrecordlabelService(Context context) {
        mHistoryrecordlabelDB =  HistoryrecordlabelDB.getInstance(context);
    }

    public boolean saveHistoryrecordLabelToDB(HistoryRecordLabel record) {
        return saveHistoryrecordlabel(record);
    }

    public HistoryRecordLabel getHistoryrecordlabel(String withJIDString) {
        return getSavedHistoryrecordLabel(withJIDString);
    }

    public boolean deleteHistoryrecordLabel(String withJIDString) {
        return deleteSavedHistoryrecordLabel(withJIDString);
    }

    /**
     * Builds a fresh ContentValues on every call, so no buffer is shared between inserts. With
     * replace-on-conflict, saving the same owner and peer again overwrites the stored flag
     * whenever the table's constraints make the rows conflict.
     */
    private void insertHistoryrecordlabel(SQLiteDatabase db, HistoryRecordLabel record) {
        String currentUserJIDString = CurrentSession.getCurrentUser().getBareJIDString();

        ContentValues contentValues = new ContentValues();
        contentValues.put("localuser_jid", currentUserJIDString);
        contentValues.put("with_id", record.getWithJidString());
        // Stored as the text true or false. Boolean.parseBoolean reads it back and yields false
        // for anything other than true, ignoring case.
        contentValues.put("complete", Boolean.toString(record.isCompleted()));
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            NBSSQLiteInstrumentation.insertWithOnConflict((android.database.sqlite.SQLiteDatabase) (Object) db, "history_record_label_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.insertWithOnConflict("history_record_label_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The operator only inserts, so the result reflects whatever writeOperator reports for that
     * insert.
     */
    private boolean saveHistoryrecordlabel(final HistoryRecordLabel record) {
        synchronized (mHistoryrecordlabelDB) {
            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    insertHistoryrecordlabel(db, record);
                }
            };

            XMPPServiceController.showLog("Insert FeedDB Model");
            return mHistoryrecordlabelDB.writeOperator(readOperator);
        }
    }

    private HistoryRecordLabel getSavedHistoryrecordLabel(final String withJidString) {
        synchronized (mHistoryrecordlabelDB) {
            final List<HistoryRecordLabel> result = new ArrayList<>();
            // Collects every row for this owner and peer, although only the first one is returned.
            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserJIDString = CurrentSession.getCurrentUser().getBareJIDString();
                    Cursor cursor;
                    cursor = db.rawQuery(getSavedHistoryrecordQuery,
                            new String[]{currentUserJIDString, withJidString});
                    if (cursor.moveToFirst()) {
                        do {
                            // A row that fails to read is logged and skipped, and the remaining
                            // rows are still collected.
                            try {
                                String withId = cursor.getString(cursor.getColumnIndex("with_id"));
                                boolean complete = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("complete")));
                                result.add(new HistoryRecordLabel(withId, complete));
                            } catch (Exception ex) {
                                XMPPServiceController.printStackTrace(ex);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };

            mHistoryrecordlabelDB.readOperator(readOperator);
            HistoryRecordLabel historyRecordLabel = null;
            // Returns null when no row matched or none could be read; otherwise the first row in
            // cursor order wins.
            if (result.size() != 0) {
                historyRecordLabel = result.get(0);
            }

            return historyRecordLabel;
        }
    }

    private boolean deleteSavedHistoryrecordLabel(final String withJidString) {
        synchronized (mHistoryrecordlabelDB) {
            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserJIDString = CurrentSession.getCurrentUser().getBareJIDString();
                    // A raw DELETE whose bound arguments follow the order of
                    // deleteSavedHistoryrecordQuery: owner, then peer id. It removes every
                    // matching row.
                    db.execSQL(deleteSavedHistoryrecordQuery, new Object[]{currentUserJIDString, withJidString});
                }
            };

            return mHistoryrecordlabelDB.writeOperator(readOperator);
        }
    }
}
