package com.tordabex.sandbox.modules.rooms.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordabex.sandbox.modules.rooms.models.RoomTypeModel;
import com.tordabex.sandbox.storage.SandboxDB;

import java.util.List;

/**
 * Local copy of the room types, keyed by type: the service refreshes it when it starts and the
 * room views read descriptions from it.
 */
public class RoomTypeDB extends SandboxDB {
    private static final String DB_NAME = "Xiehe-Room-Types.db";
    private static final String TABLE = "xiehe_room_types";
    private static final String PROPERTY_ID = "id";
    private static final String PROPERTY_TYPE = "type";
    private static final String PROPERTY_NAME = "name";
    private static final String PROPERTY_DESCRIPTION = "description";

    public RoomTypeDB(Context context) {
        super(context, DB_NAME, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + PROPERTY_TYPE + " VARCHAR(32) PRIMARY KEY, "
                + PROPERTY_ID + " INTEGER, "
                + PROPERTY_NAME + " VARCHAR(64), "
                + PROPERTY_DESCRIPTION + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the types, replacing a stored type with the same key; false for a null list.
     */
    public boolean insertItemArray(List<RoomTypeModel> roomTypes) {
        if (roomTypes == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (RoomTypeModel roomType : roomTypes) {
                ContentValues values = new ContentValues();
                values.put(PROPERTY_TYPE, roomType.getType());
                values.put(PROPERTY_ID, roomType.getId());
                values.put(PROPERTY_NAME, roomType.getName());
                values.put(PROPERTY_DESCRIPTION, roomType.getDescription());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // the syncing helper is thrown away; a later query opens the database again
            close();
        }
        return true;
    }

    /**
     * The stored type with this key, or null (also for a null key).
     */
    public RoomTypeModel queryItem(String type) {
        if (type == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, null, PROPERTY_TYPE + "=?",
                new String[]{type}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            RoomTypeModel roomType = new RoomTypeModel();
            roomType.setType(type);
            roomType.setId(cursor.getInt(cursor.getColumnIndex(PROPERTY_ID)));
            roomType.setName(cursor.getString(cursor.getColumnIndex(PROPERTY_NAME)));
            roomType.setDescription(cursor.getString(cursor.getColumnIndex(PROPERTY_DESCRIPTION)));
            return roomType;
        } finally {
            cursor.close();
        }
    }
}
