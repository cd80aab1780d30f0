/*
 * Keeps a local SQLite store of event notifications, with one JSON text per row. Callers can
 * insert raw JSONObjects, read the whole table back as NotificationModel objects parsed by
 * NotificationsParser, count the rows or clear the table. Each method gets the database on demand
 * through SQLiteOpenHelper.
 */
package com.tordabex.sandbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltevan.models.NotificationModel;
import com.caltevan.network.parsers.NotificationsParser;
import com.caltevan.utils.MLog;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsNotificationDB extends SQLiteOpenHelper {


    private static String TAG = EventsNotificationDB.class.getSimpleName();

    public static final String DB_EVENTS_NOTIFICATIONS = "Sandbox_Events_Notification.db";
    public static final String DB_TABLE_EVENTS_NOTIFICATIONS = "Events_notifications";
    public static final String DB_TABLE_EVENTS_NOTIFICATIONS_COLUMN_ITEM_NAME = "object";


    public EventsNotificationDB(Context context) {
        // Schema version 1. Raising this number runs onUpgrade, which throws away every stored
        // event.
        super(context, DB_EVENTS_NOTIFICATIONS, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The object column has no declared type, so it holds the JSON text as given. id is an
        // integer primary key, which SQLite fills in on each insert.
        String creationQ = "create table " + DB_TABLE_EVENTS_NOTIFICATIONS + " (id integer primary key, "
                + DB_TABLE_EVENTS_NOTIFICATIONS_COLUMN_ITEM_NAME + ")";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(
                    creationQ);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, creationQ);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String persistentItemDel = "DROP TABLE IF EXISTS " + DB_TABLE_EVENTS_NOTIFICATIONS;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(
                    persistentItemDel);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, persistentItemDel);
        }
        // Creating the table again right after the drop leaves an empty table with the current
        // schema.
        onCreate(db);
    }

    public int getCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is cut down to int here.
        return (int) DatabaseUtils.queryNumEntries(db, DB_TABLE_EVENTS_NOTIFICATIONS);

    }


    public boolean insertEvent(JSONObject EVENT) {
        if (EVENT == null) {
            // Null input stores nothing and returns false. Any other input returns true without
            // checking the insert's result.
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        String jsonObject = EVENT instanceof JSONObject?NBSJSONObjectInstrumentation.toString(EVENT): EVENT.toString();
        contentValues.put(DB_TABLE_EVENTS_NOTIFICATIONS_COLUMN_ITEM_NAME, jsonObject);
        if (!(db instanceof SQLiteDatabase)) {
            db.insert(DB_TABLE_EVENTS_NOTIFICATIONS, null, contentValues);
        } else {
            NBSSQLiteInstrumentation.insert(db,DB_TABLE_EVENTS_NOTIFICATIONS, null, contentValues);
        }
        return true;
    }

    public List<NotificationModel> getAllEvents() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        String sql = "select * from " + DB_TABLE_EVENTS_NOTIFICATIONS;
        if(!(db instanceof SQLiteDatabase)) {
            res =  db.rawQuery( sql, null );
        } else {
            res = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        }
        List<NotificationModel> NotificationModelList = new ArrayList<>();
        String EVENTString;
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        res.moveToFirst();
        NotificationModel notificationModel;
        while (!res.isAfterLast()) {
            EVENTString = res.getString(res.getColumnIndex(DB_TABLE_EVENTS_NOTIFICATIONS_COLUMN_ITEM_NAME));
            try {
                // A row whose text is not valid JSON is logged and skipped, so the list can be
                // shorter than getCount.
                notificationModel = NotificationsParser.parseEvents(NBSJSONObjectInstrumentation.init(EVENTString));
                NotificationModelList.add(notificationModel);
            } catch (JSONException e) {
                MLog.e(TAG, e);
            }

            res.moveToNext();
        }
        // The cursor is closed only after every row has been read.
        res.close();
        return NotificationModelList;
    }


    public int clearDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            // There is no where clause, so every row is removed; whatever the delete call returns
            // is passed back to the caller.
            return db.delete(DB_TABLE_EVENTS_NOTIFICATIONS, null, null);
        } else {
            return NBSSQLiteInstrumentation.delete(db, DB_TABLE_EVENTS_NOTIFICATIONS, null, null);
        }
    }

}
