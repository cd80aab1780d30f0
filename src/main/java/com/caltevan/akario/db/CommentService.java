/*
 * Caches feed comments per signed-in user in the comments_data table and rebuilds them as
 * FeedCommentItem objects. Writes serialise the item's ContentData to JSON with Gson and store the
 * concrete class name and the content type beside it, so a read can pick the subtype to
 * deserialise into. Each operation wraps its SQL in a TableOperator and runs it through the shared
 * CommentDB's writeOperator or readOperator while holding that CommentDB's monitor. Rows are
 * scoped by localuser_jid, taken from CurrentSession when the work runs, and then by feed id or
 * item id.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.CommentDB;
import com.caltevan.akario.model.FeedCommentItem;
import com.caltevan.akario.model.contentdata.ApprovalContentData;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.LocationContentData;
import com.caltevan.akario.model.contentdata.PushToTalkContentData;
import com.caltevan.akario.model.contentdata.TaskContentData;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tigase.jaxmpp.core.client.JID;

public class CommentService {

	/**
	 * Static and reused for every row. saveComment clears it first, so a content_class_name from
	 * an earlier comment that had content is not written for a later comment without content.
	 */
	private static final ContentValues contentValues = new ContentValues();
	private CommentDB mCommentDB;

	public boolean saveComment(final FeedCommentItem feedCommentItemModel, Integer fid) {
		return insertComment(feedCommentItemModel, fid);
	}

	public boolean removeCommentsByFid(Integer fid) {
		// True whenever the id passes the null check, because the helper returns 0 regardless of
		// what the delete did.
		return removeSavedCommentFromFid(fid) != -1;
	}

	public boolean removeCommentsByCommentId(Integer commentId) {
		return removeSavedCommentFromItemid(commentId) != -1;
	}

	/**
	 * A null collection gives false. Otherwise each item is saved by its own write, the single
	 * results are ignored, and true is returned.
	 */
	public boolean saveFeedCommentItemsToDB(Collection<FeedCommentItem> arrayList, Integer fid) {
		if (arrayList == null) {
			return false;
		}
		for (FeedCommentItem feedItemModel : arrayList) {
			saveComment(feedItemModel, fid);
		}

		return true;
	}
	public Collection<FeedCommentItem> loadItemsFromDB(Integer fid) {

		XMPPServiceController.showLog("LOADING COMMENTS MODELS FROM DB");
		return getSavedCommentsByFeedId(fid);
	}

	static final String removeCommentsByCommentId
			= "DELETE FROM comments_data WHERE localuser_jid=? and itemId=?";
	static final String getSavedCommentsByFidQuery
			= "SELECT * FROM comments_data WHERE localuser_jid = ?  AND fId = ?";

	static final String removeCommentsByFid
			= "DELETE FROM comments_data WHERE localuser_jid=? and fId=?";

	public CommentService(Context context) {
		mCommentDB = CommentDB.getInstance(context);
	}

	/**
	 * Runs the row write inside one writeOperator call. The returned boolean is writeOperator's
	 * result, not the one from saveComment(db, ...).
	 */
	private boolean insertComment(final FeedCommentItem feedCommentItemModel, final Integer fid) {

		synchronized (mCommentDB) {

			TableOperator insertOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {

					saveComment(db, feedCommentItemModel, fid);

				}
			};

			XMPPServiceController.showLog("Insert Comment Model");
			return mCommentDB.writeOperator(insertOperator);
		}
	}

	/**
	 * Builds one comments_data row and inserts it with CONFLICT_REPLACE, so saving the same
	 * comment again overwrites its row. Returns false only for a null item and true otherwise.
	 */
	protected boolean saveComment(SQLiteDatabase db, FeedCommentItem feedCommentItemModel, Integer fid) {

		if (feedCommentItemModel == null)
			return false;

		String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
		contentValues.clear();
		contentValues.put("localuser_jid", currentUserBareJID);
		contentValues.put("itemId", feedCommentItemModel.getSinceGrowthId());
		// fid is stored as text, and the read converts the requested fid the same way so the
		// placeholder comparison matches.
		contentValues.put("fId", StringUtil.convertIntToString(fid));
		contentValues.put("ownerJId", feedCommentItemModel.getBareJIDString());
		// The creation time is boxed to Long so the column gets an integer value, which the read
		// gets back with getLong.
		contentValues.put("createtiondate", Long.valueOf(feedCommentItemModel.getCreateTime()));

		ContentData contentData = feedCommentItemModel.getContent();
		// A comment without content keeps an empty content_value, a null content_type and no
		// content_class_name.
		String strContent = "";
		String strContentType = null;
		if (contentData != null) {

			Gson gson = new Gson();
			Class<?> contentClassName = contentData.getClass();
			// Gson serialises by the runtime class, so the subtype's fields are kept, and that
			// class's name is stored for the read.
			Object castObject = contentClassName.cast(contentData);
			if (gson instanceof Gson) {
				strContent = NBSGsonInstrumentation.toJson(gson, castObject);
			} else {
				strContent = gson.toJson(castObject);
			}

			ContentData.ContentType contentType = contentData.getContentType();
			if (contentType != null)
				strContentType = contentType.toString();

			contentValues.put("content_class_name", contentClassName.getName());

		}

		contentValues.put("content_value", strContent);
		contentValues.put("content_type", strContentType);

		if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
			NBSSQLiteInstrumentation.insertWithOnConflict((android.database.sqlite.SQLiteDatabase) (Object) db,
					"comments_data", null, contentValues,
					SQLiteDatabase.CONFLICT_REPLACE);
		}else{
			db.insertWithOnConflict("comments_data", null, contentValues,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
		return true;
	}

	/**
	 * Returns the current user's comments for one feed in cursor order. Rows that fail to rebuild
	 * are logged and skipped, so the list can be shorter than the row count.
	 */
	private Collection<FeedCommentItem> getSavedCommentsByFeedId(final Integer fId) {

		synchronized (mCommentDB) {
			final Collection<FeedCommentItem> arrayList = new ArrayList<FeedCommentItem>();

			TableOperator readOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {
					String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
					Cursor cursor = db.rawQuery(getSavedCommentsByFidQuery, new String[] {currentUserBareJID,
							StringUtil.convertIntToString(fId)});
					if (cursor.moveToFirst()) {
						do {

							try {

								String contentSerializedObject = cursor.getString(cursor.getColumnIndex("content_value"));
								String contentClassName = cursor.getString(cursor.getColumnIndex("content_class_name"));
								Integer itemId = cursor.getInt(cursor.getColumnIndex("itemId"));
								String contentType = cursor.getString(cursor.getColumnIndex("content_type"));
								JID ownerJId = JID.jidInstance(cursor.getString(cursor.getColumnIndex("ownerJId")));
								long creationTime = cursor.getLong(cursor.getColumnIndex("createtiondate"));
								// Location and target are not stored in the table, so every
								// rebuilt item has them null.
								JID location = null;
								JID target = null;
								Type baseClass = null;
								// The type to deserialise into comes from content_type. A null or
								// unrecognised type leaves baseClass null, and the stored class
								// name is used instead.
								if (ContentData.ContentType.TYPE_APPROVAL.toString().equals(contentType)) {
									baseClass = ApprovalContentData.class;
								} else if (ContentData.ContentType.TYPE_TASK.toString().equals(contentType)) {
									baseClass = TaskContentData.class;
								} else if (ContentData.ContentType.TYPE_FILE.toString().equals(contentType)) {
									baseClass = FileContentData.class;
								} else if (ContentData.ContentType.TYPE_LOCATION.toString().equals(contentType)) {
									baseClass = LocationContentData.class;
								} else if (ContentData.ContentType.TYPE_MESSAGE.toString().equals(contentType)) {
									baseClass = ContentData.class;
								} else if (ContentData.ContentType.TYPE_PUSH_TO_TALK.toString().equals(contentType)) {
									baseClass = PushToTalkContentData.class;
								}

								Gson gson = new Gson();
								ContentData contentData = null;
								// Content is parsed only when both the JSON and a class name are
								// present. Class.forName throws for an unknown name, and the catch
								// below then drops the whole row.
								if (contentSerializedObject != null && StringUtil.notNull(contentClassName)) {
									Class<?> contentClass = Class.forName(contentClassName);
									if (contentClass != null) {
										// When baseClass is still null, for example for a row with
										// a null content_type, Gson parses into the stored class
										// itself.
										if (baseClass == null)
											baseClass = contentClass;
										Object parsed;
										if (gson instanceof Gson) {
											parsed = NBSGsonInstrumentation.fromJson(gson, contentSerializedObject, baseClass);
										} else {
											parsed = gson.fromJson(contentSerializedObject, baseClass);
										}
										// If the parsed object is not a ContentData, this cast
										// throws and the row is skipped.
										contentData = (ContentData) parsed;
									}
								}

								FeedCommentItem feedCommentItemModel = new FeedCommentItem(itemId, ownerJId, location, target, creationTime, contentData);

								arrayList.add(feedCommentItemModel);

							} catch (Exception exp) {
								XMPPServiceController.printStackTrace(exp);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			};
			mCommentDB.readOperator(readOperator);

			return arrayList;

		}

	}

	/**
	 * Returns -1 when StringUtil.isNull rejects the id and 0 otherwise; the write's own result is
	 * not checked.
	 */
	private int removeSavedCommentFromFid(final Integer fid) {

		if (StringUtil.isNull(fid))
			return -1;

		synchronized (mCommentDB) {
			TableOperator readOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {

					String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
					// execSQL binds the Object arguments to the placeholders in order: the user
					// JID, then the fid as text.
					db.execSQL(removeCommentsByFid, new Object[] {currentUserBareJID,
							StringUtil.convertIntToString(fid)});

				}
			};
			mCommentDB.writeOperator(readOperator);

			return 0;

		}

	}

	/**
	 * Follows the same pattern as the fid removal, deleting the current user's rows with this
	 * itemId; -1 means the id was rejected.
	 */
	private int removeSavedCommentFromItemid(final Integer commentId) {

		if (StringUtil.isNull(commentId))
			return -1;

		synchronized (mCommentDB) {
			TableOperator readOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {

					String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
					db.execSQL(removeCommentsByCommentId, new Object[] {currentUserBareJID,
							StringUtil.convertIntToString(commentId)});

				}
			};
			mCommentDB.writeOperator(readOperator);

			return 0;

		}

	}

}
