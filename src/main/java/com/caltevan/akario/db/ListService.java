/*
 * Stores and reads string collections in the list_data table, one row per current user and list
 * id, with the collection kept as JSON text. Public methods pass to private ones that wrap each
 * SQL step in a TableOperator and hand it to ListDB's read or write runner while holding a lock on
 * that ListDB object. Every query, insert and delete is scoped by the current session user's bare
 * JID, so a user must be set in CurrentSession before any call.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.ListDB;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ListService {
    /**
     * Delete filter whose two placeholders take the current user's bare JID and then the list id,
     * in that order.
     */
    static final String whereClauseRemoveList =
            "localuser_jid = ? AND listId = ?";

    static final String getSavedListQuery = "SELECT * FROM list_data" +
            " WHERE localuser_jid = ? AND listId = ?";

    /**
     * The ListDB object also serves as the lock that each read and write of this class takes
     * first.
     */
    private ListDB mListDB = null;

    public ListService(Context context) {
        mListDB = ListDB.getInstance(context);
    }

    /**
     * Returns the ids from every matching row merged together, or an empty collection when no row
     * matches.
     */
    public Collection<String> loadListFromDB(String node_id) {
        Collection<String> feedIDList = getSavedList(node_id);
        return feedIDList;
    }

    /**
     * A null list is refused with false before any database work, while an empty list is still
     * saved, as "[]".
     */
    public boolean saveListToDB(String listId, Collection<String> list) {
        if (list == null)
            return false;
        else {
            return saveList(listId, list);
        }
    }

    public boolean removeListFromDB(String listId) {
        return removeList(listId);
    }

    /**
     * Builds the row from the session user, the list id and the JSON text of the ids, so ids a and
     * b are stored as ["a","b"].
     */
    private void insertList(SQLiteDatabase db, Collection<String> listIds, String listId) {
        String localUser = CurrentSession.getCurrentUser().getBareJIDString();

        ContentValues cv = new ContentValues();
        cv.put("localuser_jid", localUser);
        cv.put("listId", listId);

        String listString = "";

        if (listIds != null) {
            Gson gson = new Gson();
            listString = gson.toJson(listIds);
        }

        cv.put("list", listString);

        // REPLACE means a row that clashes with an existing one on a unique key overwrites it
        // instead of failing.
        db.insertWithOnConflict("list_data", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private boolean saveList(final String listId, final Collection<String> list) {
        synchronized (mListDB) {
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    insertList(db, list, listId);
                }
            };
            XMPPServiceController.showLog("Insert ListDB Model");
            return mListDB.writeOperator(insertOperator);
        }
    }

    public Collection<String> getSavedList(final String listId) {
        synchronized (mListDB) {
            final Collection<String> list = new ArrayList<String>();

            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String localUser = CurrentSession.getCurrentUser().getBareJIDString();

                    Cursor cursor = db.rawQuery( getSavedListQuery, new String[] {localUser, listId} );

                    if (cursor.moveToFirst()) {
                        do {
                            String listString;

                            // Each row is parsed in its own try, so a row that fails is logged and
                            // skipped while later rows are still read.
                            try {
                                listString = cursor.getString(cursor.getColumnIndex("list"));

                                if (StringUtil.notNull(listString)) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<Collection<String>>() {}.getType();
                                    // The TypeToken keeps the generic element type, so Gson
                                    // returns a collection of strings that is appended to the
                                    // result.
                                    Collection<String> listIds = gson.fromJson(listString, type);

                                    list.addAll(listIds);
                                }
                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };
            mListDB.readOperator(readOperator);
            return list;
        }
    }

    private boolean removeList(final String listId){
        synchronized (mListDB) {
            TableOperator removeOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String localUser = CurrentSession.getCurrentUser().getBareJIDString();

                    // Removes only the current user's row for this id, and a missing row deletes
                    // nothing.
                    db.delete("list_data", whereClauseRemoveList, new String[]{localUser, listId});
                }
            };
            XMPPServiceController.showLog("Remove List");
            return mListDB.writeOperator(removeOperator);
        }
    }

}
