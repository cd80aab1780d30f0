/*
 * Keeps NotificationModel rows in a local SQLite table, each row tagged with the username it
 * belongs to. Each query, insert, remove and clear operation has two overloads: one takes an
 * explicit username, and the other fills in the current session's user and forwards to it. Rows go
 * in through insertItem, which writes each model field to its own column, and come back through
 * parseCursorToItem, which rebuilds a model from those columns. The SQLiteOpenHelper base opens
 * the file when a database is first requested and runs onCreate or onUpgrade as needed.
 */
package com.caltevan.modules.alerts.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltevan.common.CurrentSession;
import com.caltevan.models.NotificationModel;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("Duplicates")
public class NotificationModelDB extends SQLiteOpenHelper implements NotificationModelStorage {
	private Context context;

	private static String TAG = NotificationModelDB.class.getSimpleName();
	public static final String DB_SANDBOX = "SandboxService.db";
	public static final String TABLE_NOTIFICATION_MODELS = "sandbox_notification_models";
	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_USERNAME = "username";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_TAG = "tag";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_ORDER_NUMBER = "order_number";
	public static final String PROPERTY_ACTION = "action";
	public static final String PROPERTY_TIMESTAMP = "timestamp";
	public static final String PROPERTY_AUTHOR_ID = "author_id";
	public static final String PROPERTY_AUTHOR_XMPP_USERNAME = "author_xmpp_username";
	public static final String PROPERTY_NOTIFICATION_TYPE = "notification_type";
	public static final String PROPERTY_ALERT_EN = "alert_en";
	public static final String PROPERTY_ALERT_ZH = "alert_zh";

	public NotificationModelDB(Context context) {
		// Version 3: a device holding a database with a lower version runs onUpgrade the next time
		// it is opened.
		super(context, DB_SANDBOX, null, 3);
		this.context = context;
	}

	// Get the default username
	private String getDefaultUsername() {
		return CurrentSession.getCurrentUserUsername();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(!(db instanceof SQLiteDatabase)){
			// The id column is the sole primary key, so rows for different usernames still cannot
			// share an id; notification_type is the only column besides id that refuses null.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION_MODELS + " ("
					+ PROPERTY_ID + " INTEGER PRIMARY KEY NOT NULL, "
					+ PROPERTY_USERNAME + " VARCHAR(64), "
					+ PROPERTY_TYPE + " INTEGER, "
					+ PROPERTY_TAG + " VARCHAR(64), "
					+ PROPERTY_NAME + " VARCHAR(64), "
					+ PROPERTY_ORDER_NUMBER + " VARCHAR(64), "
					+ PROPERTY_ACTION + " VARCHAR(64), "
					+ PROPERTY_TIMESTAMP + " VARCHAR(64), "
					+ PROPERTY_AUTHOR_ID + " INTEGER, "
					+ PROPERTY_AUTHOR_XMPP_USERNAME + " VARCHAR(64), "
					+ PROPERTY_NOTIFICATION_TYPE + " VARCHAR(64) NOT NULL, "
					+ PROPERTY_ALERT_EN + " VARCHAR(64), "
					+ PROPERTY_ALERT_ZH + " VARCHAR(64))"
			);
		}else {
			// Same statement as the other branch, routed through NBSSQLiteInstrumentation, which
			// takes the database as its first argument.
			NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION_MODELS + " ("
					+ PROPERTY_ID + " INTEGER PRIMARY KEY NOT NULL, "
					+ PROPERTY_USERNAME + " VARCHAR(64), "
					+ PROPERTY_TYPE + " INTEGER, "
					+ PROPERTY_TAG + " VARCHAR(64), "
					+ PROPERTY_NAME + " VARCHAR(64), "
					+ PROPERTY_ORDER_NUMBER + " VARCHAR(64), "
					+ PROPERTY_ACTION + " VARCHAR(64), "
					+ PROPERTY_TIMESTAMP + " VARCHAR(64), "
					+ PROPERTY_AUTHOR_ID + " INTEGER, "
					+ PROPERTY_AUTHOR_XMPP_USERNAME + " VARCHAR(64), "
					+ PROPERTY_NOTIFICATION_TYPE + " VARCHAR(64) NOT NULL, "
					+ PROPERTY_ALERT_EN + " VARCHAR(64), "
					+ PROPERTY_ALERT_ZH + " VARCHAR(64))"
			);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(!(db instanceof SQLiteDatabase)){
			// Dropping and then recreating keeps the schema in step at the cost of every stored
			// notification, for all users.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_MODELS);
		}else{
			NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_MODELS);
		}
		onCreate(db);
	}

	//	Get the total count of records
	public int getCount() {
		// Counts rows for every username, unlike the other queries, which filter by user;
		// queryNumEntries returns a long, which is cast to int here.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NOTIFICATION_MODELS);
	}

	//	Insert an NotificationModel array
	public boolean insertItemArray(List<NotificationModel> items) {
		return insertItemArray(items, getDefaultUsername());
	}

	public boolean insertItemArray(List<NotificationModel> items, String username) {
		// A null or empty list reports false, the same result as a failed insert.
		if(null == items || items.isEmpty()) {
			return false;
		}
		boolean result = true;
		// Keeps inserting after a failure, so one bad item does not stop the rest; the result is
		// false if any single insert failed, e.g. three items with the second failing store two
		// rows and return false.
		for(int i = 0; i < items.size(); ++i) {
			NotificationModel item = items.get(i);
			if(!insertItem(item, username)) {
				result = false;
			}
		}
		return result;
	}

	//	Insert an NotificationModel
	public boolean insertItem(NotificationModel item) {
		return insertItem(item, getDefaultUsername());
	}

	//	Insert an NotificationModel with username
	public boolean insertItem(NotificationModel item, String username) {
		if(null == item) {
			return false;
		}
		// Each call asks the helper for the writable database and inserts one row outside any
		// transaction, so an array insert that fails partway keeps the rows already written.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(PROPERTY_ID, item.getId());
		// The username comes from the argument, not from the model, so the same model can be filed
		// under any user.
		contentValues.put(PROPERTY_USERNAME, username);
		contentValues.put(PROPERTY_TYPE, item.getType());
		contentValues.put(PROPERTY_TAG, item.getTag());
		contentValues.put(PROPERTY_NAME, item.getName());
		contentValues.put(PROPERTY_ORDER_NUMBER, item.getOrder_number());
		// Action is stored by name and read back through setActionByName, so the two must agree on
		// the form of the name.
		contentValues.put(PROPERTY_ACTION, item.getActionName());
		contentValues.put(PROPERTY_TIMESTAMP, item.getTimestamp());
		contentValues.put(PROPERTY_AUTHOR_ID, item.getAuthor_id());
		contentValues.put(PROPERTY_AUTHOR_XMPP_USERNAME, item.getAuthor_xmpp_username());
		contentValues.put(PROPERTY_NOTIFICATION_TYPE, item.getNotification_type());
		contentValues.put(PROPERTY_ALERT_EN, item.getAlert_en());
		contentValues.put(PROPERTY_ALERT_ZH, item.getAlert_zh());
		long rowId;
		if(!(db instanceof SQLiteDatabase)){
			// CONFLICT_REPLACE makes a repeated id overwrite the existing row, including one filed
			// under another username, instead of failing.
			rowId = db.insertWithOnConflict(TABLE_NOTIFICATION_MODELS, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		}else{
			rowId = NBSSQLiteInstrumentation.insertWithOnConflict(db,TABLE_NOTIFICATION_MODELS, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		}
		// insertWithOnConflict signals failure by returning -1, so false means the row was not stored.
		return rowId != -1;
	}

	//	Return all the NotificationModel bound to the current user
	@Override
	public List<NotificationModel> queryItems() {
		return queryItems(getDefaultUsername());
	}

	/**
	 * Reads the current cursor row by column name, so the query must select all columns (both
	 * callers pass null for the column list) and the cursor must be positioned on a row.
	 */
	private NotificationModel parseCursorToItem(Cursor res) {
		int id = res.getInt(res.getColumnIndex(PROPERTY_ID));
		int type = res.getInt(res.getColumnIndex(PROPERTY_TYPE));
		String tag = res.getString(res.getColumnIndex(PROPERTY_TAG));
		String name = res.getString(res.getColumnIndex(PROPERTY_NAME));
		String order_number = res.getString(res.getColumnIndex(PROPERTY_ORDER_NUMBER));
		String action = res.getString(res.getColumnIndex(PROPERTY_ACTION));
		String timestamp = res.getString(res.getColumnIndex(PROPERTY_TIMESTAMP));
		int author_id = res.getInt(res.getColumnIndex(PROPERTY_AUTHOR_ID));
		String author_xmpp_username = res.getString(res.getColumnIndex(PROPERTY_AUTHOR_XMPP_USERNAME));
		String notification_type = res.getString(res.getColumnIndex(PROPERTY_NOTIFICATION_TYPE));
		String alert_en = res.getString(res.getColumnIndex(PROPERTY_ALERT_EN));
		String alert_zh = res.getString(res.getColumnIndex(PROPERTY_ALERT_ZH));
		NotificationModel item = new NotificationModel();
		item.setId(id);
		item.setType(type);
		item.setTag(tag);
		item.setName(name);
		item.setOrder_number(order_number);
		item.setActionByName(action);
		item.setTimestamp(timestamp);
		item.setAuthor_id(author_id);
		item.setAuthor_xmpp_username(author_xmpp_username);
		item.setNotification_type(notification_type);
		item.setAlert_en(alert_en);
		item.setAlert_zh(alert_zh);
		return item;
	}

	//	Return all the NotificationModel bound to the specific username
	public List<NotificationModel> queryItems(String username) {
		SQLiteDatabase db = getReadableDatabase();
		String[] selectionArgs = { username };
		Cursor res;
		if(!(db instanceof SQLiteDatabase)){
			// Orders the user's rows by name; a username that matches nothing yields an empty
			// list, not null.
			res = db.query(TABLE_NOTIFICATION_MODELS, null, PROPERTY_USERNAME + "=?", selectionArgs, null, null, PROPERTY_NAME);
		}else{
			res = NBSSQLiteInstrumentation.query(db,TABLE_NOTIFICATION_MODELS, null, PROPERTY_USERNAME + "=?", selectionArgs, null, null, PROPERTY_NAME);
		}
		List<NotificationModel> items = new ArrayList<NotificationModel>();
		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body never
		// runs.
		res.moveToFirst();
		while(!res.isAfterLast()) {
			NotificationModel item = parseCursorToItem(res);
			items.add(item);
			res.moveToNext();
		}
		// Closed once every row is copied into a model, since the returned list does not depend on
		// the cursor.
		res.close();
		return items;
	}

	//	Return the NotificationModel by name
	@Override
	public NotificationModel queryItem(String name) {
		return queryItem(getDefaultUsername(), name);
	}

	//	Return the NotificationModel by name
	@Override
	public NotificationModel queryItem(String username, String name) {
		SQLiteDatabase db = getReadableDatabase();
		String[] selectionArgs = { username, name };
		Cursor res;
		if(!(db instanceof SQLiteDatabase)){
			// There is no ORDER BY, so when several rows share a username and name, which one
			// comes back is not fixed.
			res = db.query(TABLE_NOTIFICATION_MODELS, null, PROPERTY_USERNAME + "=? AND " + PROPERTY_NAME + "=?", selectionArgs, null, null, null);
		}else{
			res = NBSSQLiteInstrumentation.query(db,TABLE_NOTIFICATION_MODELS, null, PROPERTY_USERNAME + "=? AND " + PROPERTY_NAME + "=?", selectionArgs, null, null, null);
		}
		res.moveToFirst();
		// Only the first row is read; an empty result closes the cursor and returns null.
		if(!res.isAfterLast()) {
			NotificationModel item = parseCursorToItem(res);
			res.close();
			return item;
		}
		res.close();
		return null;
	}

	@Override
	public int removeItem(int id) {
		return removeItem(id, getDefaultUsername());
	}

	@Override
	public int removeItem(int id, String username) {
		SQLiteDatabase db = getWritableDatabase();
		// Both id and username must match, so an id filed under another user is left alone and the
		// returned count is 0.
		String[] whereArgs = { String.valueOf(id), username };
		if(!(db instanceof SQLiteDatabase)){
			return db.delete(TABLE_NOTIFICATION_MODELS, PROPERTY_ID + "=? AND " + PROPERTY_USERNAME + "=?", whereArgs);
		}else{
			return NBSSQLiteInstrumentation.delete(db,TABLE_NOTIFICATION_MODELS, PROPERTY_ID + "=? AND " + PROPERTY_USERNAME + "=?", whereArgs);
		}
	}

	@Override
	public int clear() {
		return clear(getDefaultUsername());
	}

	@Override
	public int clear(String username) {
		// Deletes every row for that username and returns how many were removed; other users' rows
		// stay.
		SQLiteDatabase db = getWritableDatabase();
		String[] selectionArgs = { username };
		if(!(db instanceof SQLiteDatabase)){
			return db.delete(TABLE_NOTIFICATION_MODELS, PROPERTY_USERNAME + "=?", selectionArgs);
		}else{
			return NBSSQLiteInstrumentation.delete(db,TABLE_NOTIFICATION_MODELS, PROPERTY_USERNAME + "=?", selectionArgs);
		}
	}
}
