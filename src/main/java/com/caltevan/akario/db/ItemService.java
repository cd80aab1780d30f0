/*
 * Stores arbitrary objects as Gson JSON in item_data. Each row is keyed by the signed-in user's
 * bare JID, an item type and an item id, and also records the object's class name so the object
 * can be rebuilt. Public methods wrap the SQL in a TableOperator, hold the ItemDB instance's
 * monitor, and run it through that instance's writeOperator or readOperator. saveItemModel and
 * getSavedItem take a database that is already open, which lets saveDirectionNameList read and
 * write many rows inside a single operation. Loading reverses saving by resolving the stored class
 * name and deserialising the JSON into that class.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.ItemDB;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ItemService
{
    private ItemDB mItemDB;
    /**
     * Static, so one buffer is shared by every ItemService instance, and saveItemModel clears and
     * refills it for each row.
     */
    private static final ContentValues contentValues = new ContentValues();

    /**
     * Arguments bind in order owner, type, id, matching the array getSavedItem builds.
     */
    static final String getSavedItemModelQuery = "SELECT * FROM item_data WHERE localuser_jid = ?  AND item_type = ? AND itemId = ?";

    /**
     * Arguments bind in order owner, id, type. This differs from the select queries, so
     * removeItemModel must keep this order.
     */
    static final String whereClauseRemove = "localuser_jid = ? AND itemId = ? AND item_type = ?";

    static final String getSavedItemModelsQuery = "SELECT * FROM item_data WHERE localuser_jid = ?  AND item_type = ?";

    /**
     * Merges roster entries into stored items of the given type, one row per bare JID. A null
     * collection returns false. The whole loop runs inside one write operation, and the method
     * returns true whatever writeOperator reports.
     */
    public boolean saveDirectionNameList(final Collection<RosterModel> directionJidObjects, final String type) {
        if(directionJidObjects == null) return false;
        synchronized (mItemDB) {
            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    for(RosterModel directionRosterModel : directionJidObjects) {
                        String itemId = directionRosterModel.getBareJIDString();
                        Object obj = getSavedItem(db, type, itemId);
                        // When there is no stored row, or the stored object is of another class,
                        // the incoming model is saved whole. Otherwise the stored RosterModel is
                        // kept and only its name is replaced with the incoming display name, so
                        // fields saved earlier survive. Example: a stored entry for a@b named Old,
                        // with incoming display name New, is saved again with its old fields and
                        // the name New.
                        if(!(obj instanceof RosterModel)) {
                            saveItemModel(db, directionRosterModel, itemId, type);
                        } else {
                            RosterModel dirRosModel = (RosterModel) obj;
                            dirRosModel.setName(directionRosterModel.getDisplayName());
                            saveItemModel(db, dirRosModel, itemId, type);
                        }
                    }
                }
            };
            mItemDB.writeOperator(readOperator);
            return true;
        }
    }

    public boolean saveItemToDB(Object object, String type, String itemId) {
        return insertItemModel(object, type, itemId);
    }

    public boolean removeItemFromDB(String itemId, String type) {
        return removeItemModel(itemId, type);
    }

    public Object loadItemFromDB(String itemId, String type) {
        XMPPServiceController.showLog("LOADING ITEM MODEL FROM DB");
        return getSavedItemModel(itemId, type);
    }

    public Collection<Object> loadItemsFromDB(String type) {
        XMPPServiceController.showLog("LOADING ITEM MODELS FROM DB");
        return getSavedItemModels(type);
    }

    public ItemService(Context context) {
        mItemDB = ItemDB.getInstance(context);
    }

    private boolean insertItemModel(final Object object, final String type, final String itemId) {
        synchronized (mItemDB) {
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    saveItemModel(db, object, itemId, type);
                }
            };
            XMPPServiceController.showLog("Insert Item Model");
            return mItemDB.writeOperator(insertOperator);
        }
    }

    /**
     * Serialises the object with Gson by its runtime class and records that class's name for
     * loading. A null object writes an empty item_value and no class_name. Always returns true,
     * because the insert's own result is not checked.
     */
    protected boolean saveItemModel(SQLiteDatabase db, Object object, String itemId, String type) {
        String ownerJID = CurrentSession.getCurrentUser().getBareJIDString();
        contentValues.clear();
        contentValues.put("localuser_jid", ownerJID);
        contentValues.put("itemId", itemId);
        String strObject = "";
        if(object != null) {
            Gson gson = new Gson();
            Class objClass = object.getClass();
            Object itemObj = objClass.cast(object);
            strObject = NBSGsonInstrumentation.toJson(gson, itemObj);
            contentValues.put("class_name", objClass.getName());
        }
        contentValues.put("item_value", strObject);
        contentValues.put("item_type", type);
        // When the handle is also an Android SQLiteDatabase, the insert goes through
        // NBSSQLiteInstrumentation; otherwise the SQLCipher database is called directly.
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            NBSSQLiteInstrumentation.insertWithOnConflict((android.database.sqlite.SQLiteDatabase) (Object) db, "item_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.insertWithOnConflict("item_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return true;
    }

    private boolean removeItemModel(final String itemId, final String type) {
        synchronized (mItemDB) {
            // An id that StringUtil.isNull rejects returns false without touching the database.
            if(StringUtil.isNull(itemId)) return false;
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String ownerJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String[] args = new String[]{ownerJID, itemId, type};
                    if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
                        NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) db, "item_data", whereClauseRemove, args);
                    } else {
                        db.delete("item_data", whereClauseRemove, args);
                    }
                }
            };
            XMPPServiceController.showLog("Remove Group Model");
            return mItemDB.writeOperator(insertOperator);
        }
    }

    private Collection<Object> getSavedItemModels(final String type){
        synchronized (mItemDB) {
            // Keyed by item id, so duplicate rows for one id collapse to the last one read.
            final HashMap<String, Object> itemModels = new HashMap<>();
            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    Cursor cursor;
                    String ownerJID = CurrentSession.getCurrentUser().getBareJIDString();
                    cursor = db.rawQuery(getSavedItemModelsQuery,
                            new String[]{ownerJID, type});
                    Object object;
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                object = null;
                                String objectStr = cursor.getString(cursor.getColumnIndex("item_value"));
                                String className = cursor.getString(cursor.getColumnIndex("class_name"));
                                String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
                                Gson gson = new Gson();
                                // Rows with null JSON or a class name that StringUtil rejects
                                // leave object null and are not added.
                                if(objectStr != null && StringUtil.notNull(className)) {
                                    // An unknown class name makes Class.forName throw. The catch
                                    // logs it and skips that row.
                                    Class objClass = Class.forName(className);
                                    if(objClass != null) {
                                        object = NBSGsonInstrumentation.fromJson(gson, objectStr, objClass);
                                    }
                                }
                                if(object != null) {
                                    itemModels.put(itemId, object);
                                }
                            } catch (Exception ex) {
                                XMPPServiceController.printStackTrace(ex);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };
            mItemDB.readOperator(readOperator);
            // Returns the map's values view once the read has run. It is empty when nothing
            // matched or could be rebuilt.
            return itemModels.values();
        }
    }

    private Object getSavedItemModel(final String itemId, final String type){
        synchronized (mItemDB) {
            final List<Object> result = new ArrayList<>();
            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    Object obj = getSavedItem(db, type, itemId);
                    if(obj != null) {
                        result.add(obj);
                    }
                }
            };
            mItemDB.readOperator(readOperator);
            // Null when no row matched or the stored object could not be rebuilt.
            return (result.size() <= 0) ? null : result.get(0);
        }
    }

    private Object getSavedItem(SQLiteDatabase db, String type, String itemId){
        Cursor cursor;
        String ownerJID = CurrentSession.getCurrentUser().getBareJIDString();
        Object object = null;
        cursor = db.rawQuery(getSavedItemModelQuery,
                new String[]{ownerJID, type, itemId});
        // Every matching row is parsed, and the last one that succeeds wins. A row that throws or
        // lacks a usable class name leaves the earlier value in place. The result stays null when
        // nothing is found.
        if (cursor.moveToFirst()) {
            do {
                try {
                    String objectStr = cursor.getString(cursor.getColumnIndex("item_value"));
                    String className = cursor.getString(cursor.getColumnIndex("class_name"));
                    Gson gson = new Gson();
                    if(objectStr != null && StringUtil.notNull(className)) {
                        Class objClass = Class.forName(className);
                        if(objClass != null) {
                            object = NBSGsonInstrumentation.fromJson(gson, objectStr, objClass);
                        }
                    }
                } catch (Exception ex) {
                    XMPPServiceController.printStackTrace(ex);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop; the per-row catch keeps parse failures from
        // skipping this close.
        cursor.close();
        return object;
    }
}
