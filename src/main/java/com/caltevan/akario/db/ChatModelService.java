/*
 * Persists and loads the signed-in user's chat partners in the sing_chat_core_data table, one row
 * per partner bare JID paired with the current user's bare JID. Each public method forwards to a
 * private helper. That helper builds a TableOperator and hands it to the shared ChatModelDB's
 * writeOperator or readOperator, which runs its doWork against the database. Every helper holds
 * the ChatModelDB instance's monitor while doing so, and the static ContentValues is refilled
 * inside that lock. The current user is read from CurrentSession when doWork runs, so a session
 * must be active before any call.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.ChatModelDB;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Collection;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tigase.jaxmpp.core.client.JID;

@SuppressWarnings("FieldCanBeLocal") public class ChatModelService {

	/**
	 * Shared by every instance and refilled for each insert; clear() runs before filling so keys
	 * from the previous row never leak into the next one.
	 */
	private static final ContentValues contentValues = new ContentValues();
	private ChatModelDB mChatModelDB;

	public boolean saveChatModelToDB(ChatModel chatModel) {
		return insertChatModel(chatModel);
	}

	public boolean removeChatModelFromDB(ChatModel chatModel) {
		return removeChatModel(chatModel);
	}

	public boolean removeChatModelFromDB(String JID) {
		return removeChatModel(JID);
	}

	public Collection<ChatModel> loadChatModelsFromDB() {

		XMPPServiceController.showLog("LOADING CHAT MODELS FROM DB");
		return getSavedChatModels();
	}

	/**
	 * Deletes match both the partner JID and the current user, so one user's removals never touch
	 * rows stored for another user.
	 */
	static final String whereClauseRemove = "jid = ? AND user_bare_jid = ?";
	static final String getSavedChatModelsQuery
			= "SELECT * FROM sing_chat_core_data WHERE user_bare_jid=?";

	public ChatModelService(Context context) {
		mChatModelDB = ChatModelDB.getInstance(context);
	}

	/**
	 * Each element is cast to ChatModel, so an element of another type throws ClassCastException
	 * partway, after the earlier elements are already stored. The results of the single inserts
	 * are ignored and true is returned.
	 */
	public boolean insertChatModels(Collection<?> chatModelList) {

		synchronized (mChatModelDB) {

			for (Object object : chatModelList) {
				ChatModel chatModel = (ChatModel) object;

				insertChatModel(chatModel);

			}

			return true;
		}
	}

	private boolean insertChatModel(final ChatModel chatModel) {

		synchronized (mChatModelDB) {

			TableOperator insertOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {
					String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
					contentValues.clear();
					contentValues.put("jid", chatModel.getBareJIDString());
					contentValues.put("user_bare_jid", currentUserBareJID);
					XMPPServiceController.showLog("SAVE TO DB: " + chatModel.getName());
					// An android SQLiteDatabase goes through the instrumentation helper, and any
					// other handle takes the direct insert. CONFLICT_REPLACE makes saving an
					// existing partner replace its row instead of failing.
					if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
						NBSSQLiteInstrumentation.insertWithOnConflict((android.database.sqlite.SQLiteDatabase) (Object) db,
								"sing_chat_core_data", null, contentValues,
								SQLiteDatabase.CONFLICT_REPLACE);
					} else {
						db.insertWithOnConflict("sing_chat_core_data", null, contentValues,
								SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
			};

			XMPPServiceController.showLog("Insert Chat Model");
			// The returned boolean is whatever writeOperator reports for this run.
			return mChatModelDB.writeOperator(insertOperator);
		}
	}

	private boolean removeChatModel(ChatModel chatModel) {
		String sullyFormattedMrfUserBareJID = chatModel.getBareJIDString();
		return removeChatModel(sullyFormattedMrfUserBareJID);
	}

	private boolean removeChatModel(final String JID) {
		synchronized (mChatModelDB) {
			// A JID rejected by StringUtil.isNull returns false without touching the database.
			if (StringUtil.isNull(JID))
				return false;
			TableOperator insertOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {
					String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
					String[] args = {JID, currentUserBareJID};
					if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
						NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) db,
								"sing_chat_core_data", whereClauseRemove, args);
					} else {
						db.delete("sing_chat_core_data", whereClauseRemove, args);
					}
				}
			};

			XMPPServiceController.showLog("Remove Group Model");

			return mChatModelDB.writeOperator(insertOperator);
		}
	}

	private Collection<ChatModel> getSavedChatModels() {

		synchronized (mChatModelDB) {

			// Keyed by bare JID, so rows that resolve to the same bare JID collapse into one entry
			// and the later row wins.
			final HashMap<String, ChatModel> chatModels = new HashMap<String, ChatModel>();

			TableOperator readOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {

					String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
					Cursor cursor = db.rawQuery(getSavedChatModelsQuery, new
							String[] {currentUserBareJID});

					if (cursor.moveToFirst()) {
						do {

							// A row whose JID fails to parse is logged and skipped, and loading
							// continues with the next row.
							try {

								ChatModel _chatModel = new ChatModel();
								String chatJID = cursor.getString(cursor.getColumnIndex("jid"));
								JID jid = JID.jidInstance(chatJID);
								_chatModel.setJID(jid);
								XMPPServiceController.showLog("LOADED FROM DB: " + _chatModel.getName());
								chatModels.put(_chatModel.getBareJIDString(), _chatModel);
							} catch (Exception exp) {
								XMPPServiceController.printStackTrace(exp);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			};
			mChatModelDB.readOperator(readOperator);

			// Returns the map's values view, which is empty when the user has no stored partners.
			return chatModels.values();

		}

	}

}
