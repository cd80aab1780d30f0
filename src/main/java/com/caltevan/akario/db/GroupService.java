/*
 * Persists the signed-in user's group chat models in the group_core_data table and loads them
 * back. Every write and read is limited to the current user's bare JID, which is read from
 * CurrentSession when the operation runs. Each public method hands off to a private helper. The
 * helper wraps the SQL in a TableOperator, holds the GroupDB instance's monitor, and passes the
 * operator to that instance's writeOperator or readOperator. Writes are replace-on-conflict
 * inserts and parameterised deletes, and reads rebuild one GroupChatModel per row.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.GroupDB;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Collection;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tigase.jaxmpp.core.client.JID;

public class GroupService
{
    private GroupDB mGroupDB;
    /**
     * Static, so one buffer is shared by every GroupService instance, and each insert clears and
     * refills it before use.
     */
    private static final ContentValues contentValues = new ContentValues();

    static final String getSavedGroupModelsQuery = "SELECT * FROM group_core_data WHERE user_bare_jid = ? ";

    static final String clearClauseRemove = "user_bare_jid = ?";

    /**
     * Arguments bind in order: the group's bare JID first, then the owner's bare JID, which is how
     * removeGroupModel builds them.
     */
    static final String whereClauseRemove = "jid = ? AND user_bare_jid = ?";

    /**
     * Writes whatever CurrentSession holds as group chat models at call time. See
     * insertGroupModels for why the result is always true.
     */
    public boolean saveGroupChatModelsToDB() {
        return insertGroupModels(CurrentSession.getGroupChatModels());
    }

    public boolean saveGroupChatModelToDB(GroupChatModel gpModel) {
        return insertGroupModel(gpModel);
    }

    public boolean removeGroupModelFromDB(GroupChatModel gpModel) {
        return removeGroupModel(gpModel);
    }

    public boolean removeGroupModelFromDB(String JID) {
        return removeGroupModel(JID);
    }

    public Collection<GroupChatModel> loadGroupModelsFromDB() {
        XMPPServiceController.showLog("LOADING GROUP MODELS FROM DB");
        return getSavedGroupChatModels();
    }

    public GroupService(Context context) {
        mGroupDB = GroupDB.getInstance(context);
    }

    /**
     * Writes one row per element, each through its own write operation. The per-element results
     * are discarded, so this returns true even if some writes fail. An element that is not a
     * GroupChatModel makes the cast throw ClassCastException, and later elements are then not
     * written. Entering the same monitor again in insertGroupModel is allowed because Java
     * monitors are reentrant.
     */
    private boolean insertGroupModels(Collection<?> list) {
        synchronized (mGroupDB) {
            for (Object gpModel : list) {
                insertGroupModel((GroupChatModel) gpModel);
            }
            return true;
        }
    }

    private boolean insertGroupModel(final GroupChatModel groupChatModel) {
        synchronized (mGroupDB) {
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    // The owner is read when the operator runs, so the row belongs to whoever is
                    // signed in at that moment.
                    String ownerJID = CurrentSession.getCurrentUser().getBareJIDString();
                    // Cleared so that keys left by the previous model, notably avatar when this
                    // model has none, are not written into this row.
                    contentValues.clear();
                    contentValues.put("jid", groupChatModel.getBareJIDString());
                    contentValues.put("displayname", groupChatModel.getName());
                    String strAvatar = groupChatModel.getBase64Avatar();
                    // The avatar is written only when present. If the new row conflicts with a
                    // stored one, CONFLICT_REPLACE deletes the old row first, so a previously
                    // stored avatar is not carried over.
                    if (StringUtil.notNull(strAvatar)) {
                        contentValues.put("avatar", groupChatModel.getBase64Avatar());
                    }
                    // The room id is stored as text and turned back into an int by
                    // convertStringToInt when loading.
                    contentValues.put("roomid", StringUtil.convertIntToString(groupChatModel.getRoomId()));
                    contentValues.put("title", groupChatModel.getTitle());
                    contentValues.put("user_bare_jid", ownerJID);
                    XMPPServiceController.showLog("SAVE TO DB: " + groupChatModel.getName());
                    // When the handle is also an Android SQLiteDatabase, the insert goes through
                    // NBSSQLiteInstrumentation; otherwise the SQLCipher database is called
                    // directly. Both paths perform the same replace-on-conflict insert.
                    if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
                        NBSSQLiteInstrumentation.insertWithOnConflict((android.database.sqlite.SQLiteDatabase) (Object) db, "group_core_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    } else {
                        db.insertWithOnConflict("group_core_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            };
            XMPPServiceController.showLog("Insert Group Model");
            // The result is whatever writeOperator reports for running this operator.
            return mGroupDB.writeOperator(insertOperator);
        }
    }

    private boolean removeGroupModel(GroupChatModel gpModel) {
        // Removal goes by bare JID, so it deletes that group's row for the current user only.
        return removeGroupModel(gpModel.getBareJIDString());
    }

    private boolean removeGroupModel(final String JID) {
        synchronized (mGroupDB) {
            // A JID that StringUtil.isNull rejects returns false before any database work.
            if(StringUtil.isNull(JID)) return false;
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String ownerJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String[] args = new String[]{JID, ownerJID};
                    if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
                        NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) db, "group_core_data", whereClauseRemove, args);
                    } else {
                        db.delete("group_core_data", whereClauseRemove, args);
                    }
                }
            };
            XMPPServiceController.showLog("Remove Group Model");
            return mGroupDB.writeOperator(insertOperator);
        }
    }

    /**
     * Deletes every group row owned by the signed-in user and leaves other users' rows in place.
     */
    public boolean clearGroupModels() {
        synchronized (mGroupDB) {
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String ownerJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String[] args = new String[]{ownerJID};
                    if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
                        NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) db, "group_core_data", clearClauseRemove, args);
                    } else {
                        db.delete("group_core_data", clearClauseRemove, args);
                    }
                }
            };
            XMPPServiceController.showLog("Clear Group Models");
            return mGroupDB.writeOperator(insertOperator);
        }
    }

    private Collection<GroupChatModel> getSavedGroupChatModels() {
        synchronized (mGroupDB) {
            // Keyed by bare JID, so when several rows share a JID only the last one read survives.
            final HashMap<String, GroupChatModel> groupChatModels = new HashMap<String, GroupChatModel>();
            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    Cursor cursor;
                    String ownerJID = CurrentSession.getCurrentUser().getBareJIDString();
                    cursor = db.rawQuery(getSavedGroupModelsQuery,
                            new String[]{ownerJID});
                    GroupChatModel groupChatModel;
                    // moveToFirst is false for an empty result, so no models are built and an
                    // empty collection is returned.
                    if (cursor.moveToFirst()) {
                        do {
                            // A row that fails to parse, such as one with a malformed JID, is
                            // logged and skipped, and the remaining rows still load.
                            try {
                                groupChatModel = new GroupChatModel();
                                String user_bare_jid = cursor.getString(cursor.getColumnIndex("jid"));
                                JID JID = tigase.jaxmpp.core.client.JID.jidInstance(user_bare_jid);
                                groupChatModel.setJID(JID);
                                groupChatModel.setName(cursor.getString(cursor.getColumnIndex("displayname")));
                                groupChatModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                                groupChatModel.setBase64Avatar(cursor.getString(cursor.getColumnIndex("avatar")));
                                groupChatModel.setRoomId(StringUtil.convertStringToInt(cursor.getString(cursor.getColumnIndex("roomid"))));
                                XMPPServiceController.showLog("LOADED FROM DB: " + groupChatModel.getName());
                                groupChatModels.put(groupChatModel.getBareJIDString(), groupChatModel);
                            } catch (Exception ex) {
                                XMPPServiceController.printStackTrace(ex);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };
            mGroupDB.readOperator(readOperator);
            // Returns the map's values view, filled by the time readOperator has run the read.
            return groupChatModels.values();
        }
    }
}
