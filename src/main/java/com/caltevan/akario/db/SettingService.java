/*
 * Saves and loads settings in the setting_data table, one row per room service string, holding
 * either a JSON-encoded form string or a JSON array of GroupChatModel objects, plus a time stamp.
 * Both insert overloads fill one static ContentValues and run their work through SettingsDB's
 * writeOperator. The read rebuilds Setting objects from matching rows and returns them keyed by
 * room_service. Every public path takes the lock on the SettingsDB object before building its
 * operator, and rows here are matched by room service only, not by user.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.SettingsDB;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.Setting;
import com.caltevan.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SettingService {

    /**
     * One placeholder, bound to the room service string, so this filter matches every row with
     * that value.
     */
    static final String whereClauseRemove =
            "room_service = ?  ";

    static final String getSavedSettingModelsQuery = "SELECT * FROM setting_data" +
            " WHERE room_service = ? ";

    /**
     * Shared by every instance of this class, so each insert clears it first, keeping columns from
     * an earlier row, such as form or hosted_rom, out of the next one.
     */
    private static final ContentValues cv = new ContentValues();

    private SettingsDB mSettingDB = null;

    public SettingService(Context context){
        mSettingDB = SettingsDB.getInstance(context);
    }

    public boolean saveSettingModelToDB(String roomService, String form, String timeStamp) {
        return insertSettingModel(roomService, form, timeStamp);
    }

    /**
     * Uses the search name as the room_service key and the current epoch milliseconds, as decimal
     * text, as the time stamp. The write's own result is not passed back, and true is returned
     * once the insert has run.
     */
    public boolean saveGroupChatModelsToDB(String serachName, Collection<GroupChatModel> groupChatModels, int groupType){
        synchronized (mSettingDB) {
            String roomService = serachName;
            long currentTime = System.currentTimeMillis();
            insertSettingModel(roomService, groupChatModels, String.valueOf(currentTime),groupType);
            return true;
        }
    }

    public boolean saveSettingModelToDB(Setting setting) {
        return insertSettingModel(setting.getmRoomService(), setting.getmForm(), setting.getTimeStamp());
    }

    public boolean removeSettingModelFromDB(String roomService){
        return removeSettingModel(roomService);
    }

    public HashMap<String, Setting> loadSettingModelsFromDB(String roomService, int groupType){
        return getSavedSettings(roomService, groupType);
    }

    /**
     * Fills room_service, form and time_stamp, and leaves hosted_rom out of the row.
     */
    private boolean insertSettingModel(final String roomService, final String form, final String timeStamp) {
        synchronized (mSettingDB) {
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    cv.clear();
                    cv.put("room_service", roomService);

                    String formString = "";

                    if (form != null) {
                        Gson gson = new Gson();
                        // Gson encodes the string as a JSON string literal, so the form abc is
                        // stored as "abc" with the quotes, and the reader undoes this with
                        // fromJson(..., String.class).
                        formString = gson.toJson(form);
                    }

                    cv.put("form", formString);
                    cv.put("time_stamp", timeStamp);

                    // SQLite's REPLACE deletes any row that clashes on a unique key and then
                    // inserts this one, so columns not put here fall back to their defaults in the
                    // new row.
                    db.insertWithOnConflict("setting_data", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            };
            XMPPServiceController.showLog("Insert SettingDB Model");
            return mSettingDB.writeOperator(insertOperator);
        }
    }

    /**
     * Fills room_service, hosted_rom and time_stamp, and leaves form out of the row.
     */
    private boolean insertSettingModel(final String roomService, final Collection<GroupChatModel> groupChatModels, final String timeStamp, final int groupType) {
        synchronized (mSettingDB) {
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    cv.clear();
                    cv.put("room_service", roomService != null ? roomService : null);

                    String formString = "";

                    if (groupChatModels != null) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type, so Gson writes
                        // each element as a GroupChatModel.
                        Type type = new TypeToken<Collection<GroupChatModel>>() {
                        }.getType();
                        formString = gson.toJson(groupChatModels, type);
                    }

                    cv.put("hosted_rom", formString);
                    cv.put("time_stamp", timeStamp);

                    db.insertWithOnConflict("setting_data", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            };
            XMPPServiceController.showLog("Insert SettingDB Model");
            return mSettingDB.writeOperator(insertOperator);
        }
    }

    /**
     * Maps each row's room_service value to a rebuilt Setting. Because the query filters on
     * equality, all rows share one key, and a later row replaces an earlier one in the map.
     */
    private HashMap<String, Setting> getSavedSettings(final String roomService, final int groupType){
        synchronized (mSettingDB) {
            final HashMap<String, Setting> settingModles = new HashMap<>();

            TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    Cursor cursor = db.rawQuery(getSavedSettingModelsQuery, new String[]{roomService});
                    if (cursor.moveToFirst()) {
                        do {
                            Setting smodel = null;
                            // Each row is parsed in its own try, so a failure is logged and that
                            // row skipped without stopping the loop.
                            try {
                                smodel = new Setting();
                                String formString = cursor.getString(cursor.getColumnIndex("form"));
                                String roomService1 = cursor.getString(cursor.getColumnIndex("room_service"));
                                String groupChatModelsJSON = cursor.getString(cursor.getColumnIndex("hosted_rom"));
                                String timeStamp = cursor.getString(cursor.getColumnIndex("time_stamp"));

                                Gson gson = new Gson();
                                // TextUtils.isEmpty is true for both null and "", so a row with no
                                // stored form leaves the Setting's form unset.
                                if (!TextUtils.isEmpty(formString)){
                                    String form = gson.fromJson(formString, String.class);
                                    smodel.setmForm(form);
                                }

                                // The group chat JSON is decoded only when StringUtil.notNull
                                // accepts it, so a form-only row gets no group chat models.
                                if (StringUtil.notNull(groupChatModelsJSON)){
                                    Type type = new TypeToken<Collection<GroupChatModel>>() {}.getType();
                                    Collection<GroupChatModel> groupChatModels = gson.fromJson(groupChatModelsJSON, type);
                                    smodel.setGroupChatModels(groupChatModels);
                                }

                                smodel.setmRoomService(roomService1);
                                smodel.setTimeStamp(timeStamp);

                                settingModles.put(roomService1, smodel);

                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }

                        } while (cursor.moveToNext());
                    }
                    // Closed after the loop, including when no row matched.
                    cursor.close();
                }
            };
            // Returns the map the read operator filled, which is empty when no row matched.
            mSettingDB.readOperator(readOperator);
            return settingModles;
        }
    }

    private boolean removeSettingModel(final String roomService){
        synchronized (mSettingDB) {
            TableOperator insertOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    // Deletes every row for this room service, and the caller receives
                    // writeOperator's result.
                    db.delete("setting_data", whereClauseRemove, new String[]{roomService});
                }
            };
            XMPPServiceController.showLog("Remove Setting Model");
            return mSettingDB.writeOperator(insertOperator);
        }
    }

}
