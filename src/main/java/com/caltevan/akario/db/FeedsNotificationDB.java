/*
 * Keeps received feed notifications as raw JSON strings in a single-table SQLite database opened
 * through SQLiteOpenHelper. Inserts store the JSON text of a notification. Reads parse every row
 * back with NotificationsParser, and the like-duplicate check builds on that full read. Each
 * method gets its own handle from getReadableDatabase or getWritableDatabase, and SQL calls go
 * through the instrumentation helper when the handle is an android SQLiteDatabase.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.caltevan.models.FeedNotificationModel;
import com.caltevan.network.parsers.NotificationsParser;
import com.caltevan.utils.MLog;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsNotificationDB extends SQLiteOpenHelper{

	private static String TAG = FeedsNotificationDB.class.getSimpleName();
	public static final String LIKE = "like";
	public static final String DB_TABLE_FEEDS_NOTIFICATIONS = "feeds_notifications";
	public static final String DB_TABLE_FEEDS_NOTIFICATIONS_COLUMN_ITEM_NAME = "object";
	/**
	 * Database file name, opened at version 1; a higher version passed to the helper would trigger
	 * onUpgrade.
	 */
	public static final String DB_FEEDS_NOTIFICATIONS = "SandboxFeedsNotification.db";

	public FeedsNotificationDB(Context context) {
		super(context, DB_FEEDS_NOTIFICATIONS, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an integer primary key, so SQLite assigns it on insert. The object column has no
		// declared type and holds the JSON text.
		if (db instanceof  android.database.sqlite.SQLiteDatabase){
			NBSSQLiteInstrumentation.execSQL(db,
					"create table " + DB_TABLE_FEEDS_NOTIFICATIONS + " " +
							"(id integer primary key, " + DB_TABLE_FEEDS_NOTIFICATIONS_COLUMN_ITEM_NAME + ")"
			);
		}else{
			db.execSQL(
					"create table " + DB_TABLE_FEEDS_NOTIFICATIONS + " " +
							"(id integer primary key, " + DB_TABLE_FEEDS_NOTIFICATIONS_COLUMN_ITEM_NAME + ")"
			);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db instanceof  android.database.sqlite.SQLiteDatabase){
			NBSSQLiteInstrumentation.execSQL(db,
					"DROP TABLE IF EXISTS " + DB_TABLE_FEEDS_NOTIFICATIONS);
		}else{

			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_FEEDS_NOTIFICATIONS);
		}
		// Drops and recreates the table, so an upgrade discards every stored notification.
		onCreate(db);
	}

	public int getCount(){
		SQLiteDatabase db = this.getReadableDatabase();
		// queryNumEntries returns a long, which is narrowed to int here.
		int count = (int) DatabaseUtils.queryNumEntries(db, DB_TABLE_FEEDS_NOTIFICATIONS);
		return count;
	}

	public boolean insertFeedsNotification(JSONObject data){
		if (data == null){
			return false;
		}
		// Each call adds a new row and nothing here checks for an existing copy;
		// containtsLikeFromSameUserOnSameFeed is the separate duplicate check.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// The stored text is the JSONObject's string form, which getAllFeedsNotifications parses
		// back.
		contentValues.put(DB_TABLE_FEEDS_NOTIFICATIONS_COLUMN_ITEM_NAME,
				!(data instanceof JSONObject)?data.toString():NBSJSONObjectInstrumentation.toString(data));
		if (db instanceof  android.database.sqlite.SQLiteDatabase){
			NBSSQLiteInstrumentation.insert(db,
					DB_TABLE_FEEDS_NOTIFICATIONS, null, contentValues);
		}else{
			db.insert(DB_TABLE_FEEDS_NOTIFICATIONS, null, contentValues);
		}
		return true;
	}

	/**
	 * True only when a stored notification has the same author id, feed id and action and the
	 * action contains "like". A null model, an empty action or an author id of 0 or less gives false.
	 * Every call loads and parses the whole table.
	 */
	public boolean containtsLikeFromSameUserOnSameFeed(FeedNotificationModel feedNotificationModel){
		boolean result = false;
		if (feedNotificationModel == null){
			return result;
		}

		String action = feedNotificationModel.getAction();

		if (TextUtils.isEmpty(action)){
			return result;
		}
		int authorId = feedNotificationModel.getAuthorId();
		int feedId = feedNotificationModel.getFeedId();

		if (authorId <= 0){
			return result;
		}

		List<FeedNotificationModel> feedNotificationModelList = getAllFeedsNotifications();
		if (feedNotificationModelList == null || feedNotificationModelList.isEmpty()){
			return result;
		}

		// Example: a stored row with author 7, feed 12 and action "like" matches a new model with
		// those same three values. With action "comment" the same values pass the equality test
		// but fail the like test.
		for (FeedNotificationModel existingModel : feedNotificationModelList){
			String existingAction = existingModel.getAction();
			int existingAuthorId = existingModel.getAuthorId();
			if (existingAuthorId == authorId && existingModel.getFeedId() == feedId
					&& existingAction.equals(action) && action.contains(LIKE)){
				result = true;
				break;
			}
		}

		return result;
	}

	public List<FeedNotificationModel> getAllFeedsNotifications(){

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res;
		if (db instanceof  android.database.sqlite.SQLiteDatabase){
			res = NBSSQLiteInstrumentation.rawQuery(db,
					"select * from " + DB_TABLE_FEEDS_NOTIFICATIONS, null);
		}else{

			res = db.rawQuery( "select * from " + DB_TABLE_FEEDS_NOTIFICATIONS, null );
		}
		List<FeedNotificationModel> feedNotificationModelList = new ArrayList<>();
		// On an empty table isAfterLast is true right after moveToFirst, so the loop body never
		// runs and an empty list is returned.
		res.moveToFirst();

		while(!res.isAfterLast()){
			String feedString = res.getString(res.getColumnIndex(DB_TABLE_FEEDS_NOTIFICATIONS_COLUMN_ITEM_NAME));
			// A row whose text is not valid JSON is logged and left out, and the list keeps the
			// remaining rows in cursor order.
			try {
				feedNotificationModelList.add(NotificationsParser.parseFeedNotification(NBSJSONObjectInstrumentation.init(feedString)));
			} catch (JSONException e) {
				MLog.e(TAG, e);
			}
			res.moveToNext();
		}
		res.close();
		return feedNotificationModelList;
	}

	/**
	 * Deletes all rows but keeps the table; the int returned is the value reported by delete.
	 */
	public int clearDB(){
		SQLiteDatabase db = this.getWritableDatabase();
		int result;
		if (db instanceof SQLiteDatabase){
			result = NBSSQLiteInstrumentation.delete(db, DB_TABLE_FEEDS_NOTIFICATIONS, null, null);
		}else{

			result = db.delete(DB_TABLE_FEEDS_NOTIFICATIONS, null, null);
		}
		return result;
	}
}
