/*
 * Persists chat messages for an XMPP client in the message_data table of an SQLCipher database and
 * reads them back as ChatMessage objects. Each database call is wrapped in a TableOperator whose
 * doWork is handed to the MessageDB readOperator or writeOperator while the caller holds the
 * mMessageDB monitor. Results are gathered into final local collections inside doWork and read out
 * after the operator returns. Every query is scoped by a local user's bare JID, usually the
 * CurrentSession user, and per-conversation calls also by a remote bare JID, with a conference
 * check choosing between group and single query variants. An in-memory cache of messages by ID
 * sits in front of ID lookups, and history messages are buffered in a list and written in batches.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.controller.ChatMessageController;
import com.caltevan.akario.db.models.MessageDB;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.common.ChatMessagesCache;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

public class MessageService {
    /**
     * Because it is static, every MessageService instance shares this object; each method that
     * fills it clears it first and does so from a doWork started under the mMessageDB monitor.
     */
    private static final ContentValues contentValues = new ContentValues();
    private MessageDB mMessageDB;
    /**
     * Messages keyed by message ID; getLastMessage and fetchMessageByPacketID fill it from the
     * database on a miss, insertMessage puts every message it is given, and isDBInit reads its
     * size.
     */
    private ChatMessagesCache chatMessagesCache = new ChatMessagesCache(50);
    /**
     * Buffer for insertHistoryMessage; insertMessageListModel writes and empties it once it
     * reaches 500 entries or when clearnHistoryMessage is called.
     */
    private Collection<ChatMessage> insertHistoryMessagesCatch = new ArrayList<ChatMessage>();

    /**
     * MessageDB.getInstance supplies the database helper, and that object is also the lock that
     * every database method here synchronizes on.
     */
    public MessageService(Context context) {
        mMessageDB = MessageDB.getInstance(context);
    }

    /**
     * Each statement binds the local user's bare JID as its first argument; remote bare JID,
     * message ID, timestamp or excluded type follow in placeholder order.
     */
    static final String removeMessageByLocaluserId = "DELETE FROM message_data WHERE localuser_jid=?";
    static final String removeSingleChatMessageByLocaluserIdRemoteUserid = "DELETE FROM message_data WHERE localuser_jid=? and remoteuser_jid=?";
    static final String removeGroupChatMessageByLocaluserIdRemoteUserid = "DELETE FROM message_data WHERE localuser_jid=? and remoteuser_jid=?";
    static final String getSavedChatMessagesQueryByMessageId = "SELECT * FROM message_data WHERE localuser_jid =? and messageid=?";
    /**
     * Newest row of one conversation; getChatLastMessageId reads only its messageid column.
     */
    static final String getSingleChatLastChatMessagesQuery = "SELECT * FROM message_data WHERE localuser_jid=? and remoteuser_jid=? order by timestamp desc limit 1";
    static final String getGroupChatLastChatMessagesQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid= ? order by timestamp desc limit 1";
    /**
     * The "next" queries return every row at or after the given timestamp with no limit, and the
     * "top" queries return the 20 rows just before it; both sort newest first.
     */
    static final String getNextSavedSingleChatMessagesQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid=? and timestamp>=? order by timestamp desc";
    static final String getNextSavedGroupChatMessagesQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid= ? and timestamp>=? order by timestamp desc";
    static final String getTopSavedSingeleChatMessagesQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid=? and timestamp<? order by timestamp desc limit 20";
    static final String getTopSavedGroupChatChatMessagesQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid= ? and timestamp<? order by timestamp desc limit 20";
    static final String getAllSingleChatMessagesByLocalRemoteQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid=? order by timestamp desc";
    static final String getAllGroupChatMessagesByLocalRemoteQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid= ? order by timestamp desc";
    /**
     * Unread rows are those with fromme=1 and delivery_status 0, 1, 4 or 5; the count queries
     * below repeat this filter.
     */
    static final String getUnreadSingleChatMessagesQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid = ? and fromme=1 and delivery_status in(0,1,4,5)";
    static final String getUnreadGroupChatMessagesQuery = "SELECT * FROM message_data WHERE localuser_jid = ? and remoteuser_jid= ? and fromme=1 and delivery_status in(0,1,4,5)";
    static final String getSingleChatUnreadMessageCountByRemoteQuery = "SELECT count(*) FROM message_data WHERE localuser_jid = ? and remoteuser_jid = ? and fromme=1 and delivery_status in(0,1,4,5)";
    /**
     * The extra placeholder excludes one message_type; callers bind "event", so rows of that type
     * are not counted.
     */
    static final String getGroupChatUnreadMessageCountByRemoteQuery = "SELECT count(*) FROM message_data WHERE localuser_jid = ? and remoteuser_jid= ? and fromme=1 and delivery_status in(0,1,4,5) and message_type !=?";
    static final String getAllUnreadMessageCountByRemoteQuery = "SELECT count(*) FROM message_data WHERE localuser_jid = ? and fromme=1 and delivery_status in(0,1,4,5) and message_type !=?";
    static final String getSingleChatMessageCountFromRemoteJid = "SELECT count(*) FROM message_data WHERE localuser_jid= ? and remoteuser_jid=?";
    static final String getGroupChatMessageCountFromRemoteJid = "SELECT count(*) FROM message_data WHERE localuser_jid= ? and remoteuser_jid=?";
    /**
     * Newest timestamp of the local user across all of its conversations.
     */
    static final String getLastMessagesTimeQuery = "SELECT timestamp FROM message_data WHERE localuser_jid=? order by timestamp desc limit 1";
    static final String getLastSingleMessagesTimeQueryByLocalRemote = "SELECT timestamp FROM message_data WHERE localuser_jid=? and remoteuser_jid=? order by timestamp desc limit 1";
    static final String getLastGroupChatMessagesTimeQueryByLocalRemote = "SELECT timestamp FROM message_data WHERE localuser_jid=? and remoteuser_jid=? order by timestamp desc limit 1";
    /**
     * Matches rows with fromme=0 whose delivery_status is 2, since the literal 02 is read as the
     * integer 2.
     */
    static final String getUnSendMessageQuery = "SELECT * FROM message_data WHERE localuser_jid= ? and delivery_status in(02) and fromme=0";


    /**
     * Returns whatever markSavedAllSendingMessageToUnSend returns, which is always true.
     */
    public boolean markAllSendingMessageToUnSend() {
        return markSavedAllSendingMessageToUnSend();
    }

    /**
     * 保存数据库消息
     */
    public boolean saveChatMessagesToDB(HashMap<String, ChatMessage> chatMessagesMap) {
        // Only the map's values are written, each as its own insert, under one hold of the
        // mMessageDB monitor.
        return inserMessages(chatMessagesMap.values());
    }

    public boolean saveChatMessageModelToDB(ChatMessage messageModel) {
        return insertMessageModel(messageModel);
    }

    public boolean removeChatMessageFromDB(String uniqueID) {
        // A null or empty ID, as StringUtil.isNull judges it, returns false without touching the
        // database; otherwise the delete operation's result is returned.
        if (StringUtil.isNull(uniqueID))
            return false;
        return removeMessageModel(uniqueID);
    }

    public boolean removeChatMessageFromDB(ChatMessage messageModel) {
        if (messageModel == null)
            return false;
        // The delete matches the message ID only among rows of the current session's user, because
        // removeMessageModel scopes by that user.
        return removeChatMessageFromDB(messageModel.getMessageID());
    }

    public boolean removeChatMessagesFromDB(Collection<ChatMessage> chatMessages) {
        // Holding the monitor across the loop keeps other database calls of this class waiting
        // until every delete has run; Java monitors are reentrant, so each removal's nested
        // synchronized block does not block. True is returned whatever each removal reported.
        synchronized (mMessageDB) {
            for (ChatMessage chatMessage : chatMessages) {
                removeChatMessageFromDB(chatMessage);
            }
            return true;
        }
    }

    /**
     * Each message goes through insertMessageModel as a separate write operation, and a failed
     * insert does not change the returned true.
     */
    private boolean inserMessages(final Collection<ChatMessage> chatMessages) {
        synchronized (mMessageDB) {
            for (final ChatMessage chatMessage : chatMessages) {
                insertMessageModel(chatMessage);
            }
            return true;
        }
    }

    /**
     * Returns the writeOperator result for one replace-insert of the message.
     */
    private boolean insertMessageModel(final ChatMessage chatMessage) {
        synchronized (mMessageDB) {
            final TableOperator insertOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    insertMessage(db, chatMessage);
                }
            };
            XMPPServiceController.showLog("Insert Chat Message Model");
            return mMessageDB.writeOperator(insertOperator);
        }
    }

    /**
     * Writes a whole list inside one write operation, skipping stale status updates, then empties
     * the list so a shared buffer such as insertHistoryMessagesCatch can be refilled.
     */
    public boolean insertMessageListModel(final Collection<ChatMessage> chatMessageList) {
        synchronized (mMessageDB) {
            final TableOperator insertOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    for (ChatMessage chatMessage : chatMessageList) {
                        // Looks up the stored row by message ID for each entry from inside the
                        // write operation; the lookup is scoped to the current session user.
                        ChatMessage savedChatMessage = getSavedMessagesByMessageId(chatMessage.getMessageID());
                        // Without a stored row, the status to compare against is
                        // MESSAGE_STATUS_NONE and the stored local JID stays null.
                        int deliveryStatus = XMPPConstants.MESSAGE_STATUS_NONE;
                        BareJID savedLocalBareJID = null;
                        if (savedChatMessage != null) {
                            deliveryStatus = savedChatMessage.getDeliveryStatus();
                            savedLocalBareJID = savedChatMessage.getLocalUserBareJID();
                        }

                        // Keep the stored copy of the current user if it already has a higher delivery status
                        if ((chatMessage.getDeliveryStatus() < deliveryStatus) && (CurrentSessionController.isMe(savedLocalBareJID))) {
                            continue;
                        }
                        insertMessage(db, chatMessage);
                    }

                    // The list is emptied only when the operator actually runs doWork, and a
                    // caller passing its own list loses its contents.
                    chatMessageList.clear();
                }
            };
            XMPPServiceController.showLog("Insert Chat Message Model");
            return mMessageDB.writeOperator(insertOperator);
        }
    }

    /**
     * Delete condition for one message of one local user, bound as local bare JID then message ID.
     */
    static final String whereClauseRemove = "localuser_jid = ? AND messageid = ? ";

    /**
     * Builds one row from the message in the shared contentValues and inserts it with
     * CONFLICT_REPLACE; a null db or message returns without writing.
     */
    private void insertMessage(SQLiteDatabase db, final ChatMessage chatMessage) {
        if (db == null || chatMessage == null)
            return;
        XMPPServiceController.showLog("Saving Message: " + chatMessage.getContentData() + ", ID: " + chatMessage.getMessageID() + ", STATUS: " + chatMessage.getDeliveryStatus());
        // Clearing first drops keys left over from the previous row, such as file_path, which is
        // only set when a file is attached.
        contentValues.clear();
        contentValues.put("localuser_jid", chatMessage.getLocalUserBareJID().toString());
        BareJID remoteJid = chatMessage.getRemoteUserBareJID();
        contentValues.put("remoteuser_jid", remoteJid.toString());
        // Guest-chat remotes are stored with the fixed type "guestchat" instead of the message's
        // own type string.
        if (StringUtil.isGuestChat(remoteJid))
            contentValues.put("message_type", "guestchat");
        else
            contentValues.put("message_type", chatMessage.getMessageStrType());
        contentValues.put("senderuser_jid", chatMessage.getSenderBareJID().toString());
        contentValues.put("body", chatMessage.getContentDataString());
        contentValues.put("delivery_status", chatMessage.getDeliveryStatus());
        contentValues.put("timestamp", chatMessage.getTimeStamp());
        contentValues.put("messageid", chatMessage.getMessageID());
        contentValues.put("fromme", chatMessage.getFromMeStatus());
        contentValues.put("isgep", chatMessage.getIsGepMessage());
        FileModel fileModel = chatMessage.getFileModel();
        // Without a file model, file_path is absent from the values, so the inserted row gets that
        // column's default.
        if (fileModel != null) {
            contentValues.put("file_path", fileModel.getFilePath());
        }
        // With CONFLICT_REPLACE, a row that clashes with a unique constraint of message_data is
        // deleted before the new one goes in, so stored columns not supplied here do not survive.
        // The platform SQLiteDatabase check routes the call through the instrumentation helper;
        // the SQLCipher database takes the direct call.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.insertWithOnConflict("message_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            NBSSQLiteInstrumentation.insertWithOnConflict((android.database.sqlite.SQLiteDatabase) (Object) db, "message_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }

    }

    /**
     * Deletes one row by current session user and message ID; the message cache is not touched, so
     * fetchMessageByPacketID can still return the message from memory if it was cached.
     */
    private boolean removeMessageModel(final String uniqueID) {
        synchronized (mMessageDB) {
            final TableOperator insertOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    // The user comes from CurrentSession when doWork runs, not from the message,
                    // so the delete only hits rows of whoever is logged in at that moment.
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String[] whereArgs = {currentUserBareJID, uniqueID};
                    if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                        db.delete("message_data", whereClauseRemove, whereArgs);
                    } else {
                        NBSSQLiteInstrumentation.delete((android.database.sqlite.SQLiteDatabase) (Object) db, "message_data", whereClauseRemove, whereArgs);
                    }
                }
            };
            XMPPServiceController.showLog("Remove Message Model");
            return mMessageDB.writeOperator(insertOperator);
        }
    }

    /**
     * Returns the ID of the newest message in one conversation, or null when the conversation has
     * no rows; the ID leaves doWork through the messageIds list.
     */
    private String getChatLastMessageId(final JID remoteJIDModel) {
        synchronized (mMessageDB) {
            final Collection<String> messageIds = new ArrayList<String>();
            final TableOperator readOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    Cursor cursor;
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String remoteJidString = remoteJIDModel.getBareJid().toString();
                    String sql;
                    // A conference JID picks the group variant of the query; the bound arguments
                    // are the same either way.
                    if (StringUtil.isConferenceJid(remoteJIDModel)) {
                        sql = getGroupChatLastChatMessagesQuery;
                    } else {
                        sql = getSingleChatLastChatMessagesQuery;
                    }
                    cursor = db.rawQuery(sql, new String[]{currentUserBareJID, remoteJidString});
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String messageID = cursor.getString(cursor.getColumnIndex("messageid"));
                                messageIds.add(messageID);
                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };
            mMessageDB.readOperator(readOperator);
            // The query has limit 1, so the list holds at most one ID.
            String messageId = (messageIds.size() <= 0) ? null : messageIds.iterator().next();
            return messageId;
        }
    }

    /**
     * Finds the newest message's ID first, then prefers the cached object so callers share the
     * instance held in the cache; on a miss it reads the row and caches it. A null remote or an
     * empty conversation yields null.
     */
    public ChatMessage getLastMessage(JID remoteJID) {
        ChatMessage sessionChatMessage = null;
        if (remoteJID != null) {
            String lastMessageId = getChatLastMessageId(remoteJID);
            if (!StringUtil.isNull(lastMessageId)) {
                sessionChatMessage = chatMessagesCache.get(lastMessageId);
                if (sessionChatMessage == null) {
                    ChatMessage dbChatMessage = getSavedMessagesByMessageId(lastMessageId);
                    if (dbChatMessage != null) {
                        chatMessagesCache.put(lastMessageId, dbChatMessage);
                    }
                    sessionChatMessage = dbChatMessage;
                }
            }
        }
        return sessionChatMessage;
    }

    /**
     * Reads the current user's row with this message ID and maps it through
     * ChatMessageController.createMessageChat; returns null when there is no row.
     */
    private ChatMessage getSavedMessagesByMessageId(final String messageId) {
        synchronized (mMessageDB) {
            final Collection<ChatMessage> messageModels = new ArrayList<>();
            final TableOperator readOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    JIDObject currentJidObject = CurrentSession.getCurrentUser();
                    String encryptMessageId = messageId;
                    String encryptLocalUserBareJidString = currentJidObject.getBareJIDString();
                    Cursor cursor = db.rawQuery(getSavedChatMessagesQueryByMessageId, new String[]{encryptLocalUserBareJidString, encryptMessageId});
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String localUser = cursor.getString(cursor.getColumnIndex("localuser_jid"));
                                String remoteUser = cursor.getString(cursor.getColumnIndex("remoteuser_jid"));
                                String senderUser = cursor.getString(cursor.getColumnIndex("senderuser_jid"));
                                String content = cursor.getString(cursor.getColumnIndex("body"));
                                int deliveryStatus = cursor.getInt(cursor.getColumnIndex("delivery_status"));
                                String messageID = cursor.getString(cursor.getColumnIndex("messageid"));
                                long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                                int isGepMessage = cursor.getInt(cursor.getColumnIndex("isgep"));
                                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                                String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                                ChatMessage chatMessage = ChatMessageController.createMessageChat(localUser, remoteUser, senderUser, content, deliveryStatus, messageID, timeStamp, filePath, messageType);
                                if (chatMessage != null) {
                                    chatMessage.setIsGepMessage(isGepMessage);
                                }
                                // Unlike the other readers, a null result from createMessageChat
                                // is still added, so this lookup can return null even when a row
                                // exists.
                                messageModels.add(chatMessage);
                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };
            mMessageDB.readOperator(readOperator);
            // Only the first row is returned if several rows share the ID.
            ChatMessage message = (messageModels.size() <= 0) ? null : messageModels.iterator().next();
            return message;
        }
    }

    /**
     * Loads up to 20 messages strictly older than lastTime, the page before the oldest one shown.
     */
    public Collection<ChatMessage> getLastTimeByTopChatMessages(Long lastTime, JID
            remoteJIDModel) {
        return getSavedMessages(remoteJIDModel, lastTime, true);
    }

    /**
     * Loads every message at or after lastTime, with no limit.
     */
    public Collection<ChatMessage> getTopTimeByTopChatMessages(Long lastTime, JID
            remoteJIDModel) {
        return getSavedMessages(remoteJIDModel, lastTime, false);

    }


    /**
     * The local user is passed in instead of being taken from CurrentSession.
     */
    public Collection<ChatMessage> getMessagesByLocalRemoteJid(BareJID localBareJID, JID
            remoteJIDModel) {
        return getSavedMessagesByLocalRemoteJid(localBareJID, remoteJIDModel);
    }

    /**
     * Returns every stored message of one local/remote pair. Values are keyed by message ID in a
     * ConcurrentHashMap, so duplicate IDs collapse to one entry and the newest-first order of the
     * query is not kept in the returned collection.
     */
    private Collection<ChatMessage> getSavedMessagesByLocalRemoteJid(final BareJID localBareJID, final JID remoteJIDModel) {
        synchronized (mMessageDB) {
            final ConcurrentHashMap<String, ChatMessage> messageModels = new ConcurrentHashMap<>();
            final TableOperator readOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    // localBareJID is used as given, so this can read a user other than the
                    // current session's.
                    String currentUserBareJID = localBareJID.toString();
                    String remoteString = remoteJIDModel.getBareJid().toString();
                    String sql;
                    if (StringUtil.isConferenceJid(remoteJIDModel)) {
                        sql = getAllGroupChatMessagesByLocalRemoteQuery;
                    } else {
                        sql = getAllSingleChatMessagesByLocalRemoteQuery;
                    }
                    Cursor cursor = db.rawQuery(sql, new String[]{currentUserBareJID, remoteString});
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String localUser = cursor.getString(cursor.getColumnIndex("localuser_jid"));
                                String remoteUser = cursor.getString(cursor.getColumnIndex("remoteuser_jid"));
                                String senderUser = cursor.getString(cursor.getColumnIndex("senderuser_jid"));
                                String content = cursor.getString(cursor.getColumnIndex("body"));
                                int deliveryStatus = cursor.getInt(cursor.getColumnIndex("delivery_status"));
                                String messageID = cursor.getString(cursor.getColumnIndex("messageid"));
                                long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                                int isGepMessage = cursor.getInt(cursor.getColumnIndex("isgep"));
                                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                                String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                                ChatMessage chatMessage = ChatMessageController.createMessageChat(localUser, remoteUser, senderUser, content, deliveryStatus, messageID, timeStamp, filePath, messageType);
                                if (chatMessage != null) {
                                    chatMessage.setIsGepMessage(isGepMessage);
                                    messageModels.put(chatMessage.getMessageID(), chatMessage);
                                }
                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };
            mMessageDB.readOperator(readOperator);
            return messageModels.values();
        }
    }

    /**
     * isGetTop chooses the direction around lastTime and the conference check chooses group or
     * single, giving four queries. Example: lastTime 5000 with rows at 3000, 4000, 5000 and 6000
     * yields 3000 and 4000 when isGetTop is true, and 5000 and 6000 when it is false. As with the
     * other map-based readers, the result is keyed by ID and not in query order.
     */
    private Collection<ChatMessage> getSavedMessages(final JID remoteJIDModel, final Long lastTime,
                                                     final boolean isGetTop) {
        synchronized (mMessageDB) {
            final ConcurrentHashMap<String, ChatMessage> messageModels = new ConcurrentHashMap<>();
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    Cursor cursor;
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String remoteString = remoteJIDModel.getBareJid().toString();
                    boolean isGroupChat = StringUtil.isConferenceJid(remoteJIDModel);
                    String searchSql = null;
                    if (isGetTop && !isGroupChat) {
                        searchSql = getTopSavedSingeleChatMessagesQuery;
                    } else if (isGetTop && isGroupChat) {
                        searchSql = getTopSavedGroupChatChatMessagesQuery;
                    } else if (!isGetTop && !isGroupChat) {
                        searchSql = getNextSavedSingleChatMessagesQuery;
                    } else if (!isGetTop && isGroupChat) {
                        searchSql = getNextSavedGroupChatMessagesQuery;
                    }
                    // rawQuery takes only String arguments, so lastTime is bound as its decimal
                    // string.
                    cursor = db.rawQuery(searchSql, new String[]{currentUserBareJID, remoteString, lastTime.toString()});
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String localUser = cursor.getString(cursor.getColumnIndex("localuser_jid"));
                                String remoteUser = cursor.getString(cursor.getColumnIndex("remoteuser_jid"));
                                String senderUser = cursor.getString(cursor.getColumnIndex("senderuser_jid"));
                                String content = cursor.getString(cursor.getColumnIndex("body"));
                                int deliveryStatus = cursor.getInt(cursor.getColumnIndex("delivery_status"));
                                String messageID = cursor.getString(cursor.getColumnIndex("messageid"));
                                long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                                int isGepMessage = cursor.getInt(cursor.getColumnIndex("isgep"));
                                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                                String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                                ChatMessage chatMessage = ChatMessageController.createMessageChat(localUser, remoteUser, senderUser, content, deliveryStatus, messageID, timeStamp, filePath, messageType);
                                if (chatMessage != null) {
                                    chatMessage.setIsGepMessage(isGepMessage);
                                    messageModels.put(chatMessage.getMessageID(), chatMessage);
                                }
                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };
            mMessageDB.readOperator(readOperator);
            return messageModels.values();
        }

    }

    /**
     * Returns the unread rows (fromme=1, status 0, 1, 4 or 5) of one conversation, keyed by
     * message ID so duplicates collapse.
     */
    public Collection<ChatMessage> getUnreadMessagesByRemoteJid(JID remoteJID) {
        return getUnreadSavedMessagesByRemoteJid(remoteJID);
    }

    private Collection<ChatMessage> getUnreadSavedMessagesByRemoteJid(final JID remoteJID) {
        synchronized (mMessageDB) {
            final ConcurrentHashMap<String, ChatMessage> unreadMessageModels = new ConcurrentHashMap<>();
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    Cursor cursor;
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String remoteString = remoteJID.getBareJid().toString();
                    String sql;
                    if (StringUtil.isConferenceJid(remoteJID)) {
                        sql = getUnreadGroupChatMessagesQuery;
                    } else {
                        sql = getUnreadSingleChatMessagesQuery;
                    }
                    cursor = db.rawQuery(sql, new String[]{currentUserBareJID, remoteString});
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String localUser = cursor.getString(cursor.getColumnIndex("localuser_jid"));
                                String remoteUser = cursor.getString(cursor.getColumnIndex("remoteuser_jid"));
                                String senderUser = cursor.getString(cursor.getColumnIndex("senderuser_jid"));
                                String content = cursor.getString(cursor.getColumnIndex("body"));
                                int deliveryStatus = cursor.getInt(cursor.getColumnIndex("delivery_status"));
                                String messageID = cursor.getString(cursor.getColumnIndex("messageid"));
                                long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                                int isGepMessage = cursor.getInt(cursor.getColumnIndex("isgep"));
                                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                                String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                                ChatMessage chatMessage = ChatMessageController.createMessageChat(localUser, remoteUser, senderUser, content, deliveryStatus, messageID, timeStamp, filePath, messageType);
                                if (chatMessage != null) {
                                    chatMessage.setIsGepMessage(isGepMessage);
                                    unreadMessageModels.put(chatMessage.getMessageID(), chatMessage);
                                }
                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            };
            mMessageDB.readOperator(readOperator);
            return unreadMessageModels.values();
        }
    }

    /**
     * Synchronized on this object, which is a separate lock from mMessageDB. Each call buffers one
     * message; the 500th buffered message triggers a batch write that also empties the buffer, so
     * the next flush comes after another 500. Messages below the threshold stay in memory until
     * clearnHistoryMessage runs. Always returns true.
     */
    synchronized public boolean insertHistoryMessage(ChatMessage messageModel) {
        insertHistoryMessagesCatch.add(messageModel);
        if (insertHistoryMessagesCatch.size() == 500) {
            insertMessageListModel(insertHistoryMessagesCatch);
        }
        return true;
    }

    synchronized public boolean clearnHistoryMessage() {
        // Writes whatever is buffered, even an empty list, and empties the buffer; true is
        // returned whatever the write reports.
        insertMessageListModel(insertHistoryMessagesCatch);
        return true;
    }

    /**
     * Merges with a cached copy of the same ID before saving. Returns true only when the put into
     * the cache yields null; otherwise returns false, still saving the merged message unless its
     * status is negative.
     */
    public boolean insertMessage(final ChatMessage messageModel) {
        ChatMessage sessionMessage = chatMessagesCache.put(messageModel.getMessageID(), messageModel);
        // Locks the message so its status and timestamp change together for threads that also
        // synchronize on it.
        synchronized (messageModel) {
            if (sessionMessage != null) {
                // Example: cached status 3 at time 1000 and incoming status 1 at time 1200 end as
                // status 3 at time 1000 before saving, so a late update cannot lower the status or
                // move the time forward.
                if (sessionMessage.getDeliveryStatus() > messageModel.getDeliveryStatus()) {
                    messageModel.setDeliveryStatus(sessionMessage.getDeliveryStatus());
                }
                messageModel.setTimeStamp(Math.min(messageModel.getTimeStampValue(), sessionMessage.getTimeStampValue()));
                // A negative status after the merge skips the database write, although the cache
                // already holds the incoming object.
                if (messageModel.getDeliveryStatus() < 0)
                    return false;
                saveChatMessageModelToDB(messageModel);
                return false;
            }
        }
        saveChatMessageModelToDB(messageModel);
        return true;
    }

    /**
     * Checks the cache first, then the current user's row by this ID, and caches any row found;
     * returns null when neither has it.
     */
    public ChatMessage fetchMessageByPacketID(String messageId) {
        ChatMessage sessionChatMessage = chatMessagesCache.get(messageId);
        if (sessionChatMessage == null) {
            ChatMessage dbChatMessage = getSavedMessagesByMessageId(messageId);
            if (dbChatMessage != null) {
                chatMessagesCache.put(messageId, dbChatMessage);
            }
            sessionChatMessage = dbChatMessage;
        }
        return sessionChatMessage;
    }

    /**
     * Counts unread messages of one conversation for the current user. Group chats also leave out
     * rows typed "event", while single chats count every type. The long count is narrowed to int.
     */
    public int getUreadMessageCount(final JID remoteJIDModel) {
        synchronized (mMessageDB) {
            final Collection<Integer> resultCount = new ArrayList<>();
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    Cursor cursor;
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String remoteString = remoteJIDModel.getBareJid().toString();
                    if (StringUtil.isConferenceJid(remoteJIDModel)) {
                        cursor = db.rawQuery(getGroupChatUnreadMessageCountByRemoteQuery, new String[]{currentUserBareJID, remoteString, "event"});
                    } else {
                        cursor = db.rawQuery(getSingleChatUnreadMessageCountByRemoteQuery, new String[]{currentUserBareJID, remoteString});
                    }
                    // count(*) always returns exactly one row, so moveToFirst succeeds even when
                    // nothing matches.
                    cursor.moveToFirst();
                    resultCount.add((int) cursor.getLong(0));
                    cursor.close();
                }
            };
            mMessageDB.readOperator(readOperator);
            // Falls back to 0 if doWork added no count.
            int count = (resultCount.size() <= 0) ? 0 : resultCount.iterator().next();
            return count;
        }
    }

    /**
     * A null remote returns 0 without a query; otherwise every row of the conversation is counted,
     * whatever its status or direction.
     */
    public int getAllMessageCount(final JID remoteJIDModel) {
        int count = 0;
        if (remoteJIDModel != null) {
            synchronized (mMessageDB) {
                final Collection<Integer> resultCount = new ArrayList<>();
                final TableOperator readOperator = new TableOperator() {
                    @Override
                    public void doWork(SQLiteDatabase db) {
                        Cursor cursor;
                        String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                        String remoteString = remoteJIDModel.getBareJid().toString();
                        String sql;
                        if (StringUtil.isConferenceJid(remoteJIDModel)) {
                            sql = getGroupChatMessageCountFromRemoteJid;
                        } else {
                            sql = getSingleChatMessageCountFromRemoteJid;
                        }
                        cursor = db.rawQuery(sql, new String[]{currentUserBareJID, remoteString});
                        cursor.moveToFirst();
                        resultCount.add((int) cursor.getLong(0));
                        cursor.close();
                    }
                };
                mMessageDB.readOperator(readOperator);
                count = (resultCount.size() <= 0) ? 0 : resultCount.iterator().next();
            }
        }
        return count;
    }

    /**
     * Counts unread rows across all conversations of the current user, excluding type "event".
     */
    public int getAllUreadMessageCount() {
        synchronized (mMessageDB) {
            final Collection<Integer> resultCount = new ArrayList<>();
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    Cursor cursor;
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    cursor = db.rawQuery(getAllUnreadMessageCountByRemoteQuery, new String[]{currentUserBareJID, "event"});
                    cursor.moveToFirst();
                    resultCount.add((int) cursor.getLong(0));
                    cursor.close();
                }
            };
            mMessageDB.readOperator(readOperator);
            int count = (resultCount.size() <= 0) ? 0 : resultCount.iterator().next();
            return count;
        }
    }

    /**
     * Returns the same unread set as getUnreadMessagesByRemoteJid for this remote.
     */
    public Collection<ChatMessage> getUnreadChatMessagesByRemoteJid
            (Long lastTime, JID remoteJIDModel) {
        return getUnreadSavedMessagesByRemoteJid(remoteJIDModel);
    }

    public boolean markMessageStatus(JID remoteJIDModel, Integer receivedStatus) {
        return markSaveMessageStatus(remoteJIDModel, receivedStatus);
    }

    /**
     * Sets delivery_status on every row of the conversation regardless of direction or current
     * status; for example, passing 3 moves every row of that pair to 3. Returns true whatever the
     * update does.
     */
    private boolean markSaveMessageStatus(final JID remoteJIDModel, final Integer receivedStatus) {
        synchronized (mMessageDB) {
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String remoteJidString = remoteJIDModel.getBareJid().toString();
                    contentValues.clear();
                    // The status is put as its string form into the shared values.
                    contentValues.put("delivery_status", receivedStatus.toString());
                    String remoteColumString = "remoteuser_jid";
                    String whereClause = "localuser_jid=? and " + remoteColumString + "=?";
                    String[] whereArgs = {currentUserBareJID, remoteJidString};
                    if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                        db.update("message_data", contentValues, whereClause, whereArgs);
                    } else {
                        NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) db, "message_data", contentValues, whereClause, whereArgs);
                    }
                }
            };
            mMessageDB.writeOperator(readOperator);
            return true;
        }

    }

    /**
     * Moves the current user's rows that have fromme=0 and delivery_status 0 to
     * MESSAGE_STATUS_UNSENDED; rows in any other status or direction are left alone. Returns true
     * whatever the update does.
     */
    private boolean markSavedAllSendingMessageToUnSend() {
        synchronized (mMessageDB) {
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    contentValues.clear();
                    contentValues.put("delivery_status", XMPPConstants.MESSAGE_STATUS_UNSENDED);
                    String whereClause = "localuser_jid=? and delivery_status=0 and fromme=0";
                    String[] whereArgs = {currentUserBareJID};
                    if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                        db.update("message_data", contentValues, whereClause, whereArgs);
                    } else {
                        NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) db, "message_data", contentValues, whereClause, whereArgs);
                    }
                }
            };
            mMessageDB.writeOperator(readOperator);
            return true;
        }
    }

    public Long getLastMessageTime() {
        return getSaveLastMessageTime();
    }

    /**
     * Reads the newest timestamp of the current user across every conversation, mapping an empty
     * result list to 0. The helper is closed through mMessageDB.close() after the read and before
     * the result is returned.
     */
    private Long getSaveLastMessageTime() {
        synchronized (mMessageDB) {
            Long lastTime;
            final Collection<Long> mesasgeTime = new ArrayList<>();
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    Cursor cursor = db.rawQuery(getLastMessagesTimeQuery, new String[]{currentUserBareJID});
                    try {
                        cursor.moveToFirst();
                        long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        mesasgeTime.add(time);
                    } finally {
                        cursor.close();
                    }
                }
            };
            mMessageDB.readOperator(readOperator);
            mMessageDB.close();
            if (mesasgeTime == null || mesasgeTime.size() <= 0)
                lastTime = (long) 0;
            else
                lastTime = mesasgeTime.iterator().next();
            return lastTime;
        }
    }

    /**
     * Returns 0 without a query when the local JID is null or empty per StringUtil.isNull, or the
     * remote is null; otherwise it reads the newest timestamp of that pair.
     */
    public Long getLastMessageTimeByLocalRemote(BareJID localBareJID, JID remoteJIDModel) {
        Long lastTime;
        if (StringUtil.isNull(localBareJID)) {
            lastTime = Long.valueOf(0);
        } else if (remoteJIDModel == null) {
            lastTime = Long.valueOf(0);
        } else {
            String localString = localBareJID.toString();
            String remoteString = remoteJIDModel.getBareJid().toString();
            lastTime = getSaveLastMessageTimeByLocalRemote
                    (localString, remoteString, StringUtil.isConferenceJid(remoteJIDModel));
        }
        return lastTime;
    }

    /**
     * Reads the newest timestamp of one pair and maps an empty result list to 0; called by
     * getLastMessageTimeByLocalRemote and from inside updateSaveLastMessageToGepMessage's write
     * operation.
     */
    private Long getSaveLastMessageTimeByLocalRemote(final String localBareString, final String remoteBareJIDString, final boolean isGroupChat) {
        synchronized (mMessageDB) {
            Long lastTime;
            final Collection<Long> mesasgeTime = new ArrayList<>();
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String sql;
                    Cursor cursor;
                    if (isGroupChat) {
                        sql = getLastGroupChatMessagesTimeQueryByLocalRemote;
                    } else {
                        sql = getLastSingleMessagesTimeQueryByLocalRemote;
                    }
                    cursor = db.rawQuery(sql, new String[]{localBareString, remoteBareJIDString});
                    // The finally block closes the cursor even when reading the first row throws.
                    try {
                        cursor.moveToFirst();
                        long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        mesasgeTime.add(time);
                    } finally {
                        cursor.close();
                    }
                }
            };
            mMessageDB.readOperator(readOperator);
            if (mesasgeTime == null || mesasgeTime.size() <= 0)
                lastTime = (long) 0;
            else
                lastTime = mesasgeTime.iterator().next();
            return lastTime;
        }
    }

    /**
     * Deletes every row of the given local user across all conversations. Returns -1 for a null or
     * empty JID, and 0 once the write operation returns, whatever it reported.
     */
    public int clearDataBase(final BareJID localUserJid) {
        if (StringUtil.isNull(localUserJid))
            return -1;
        synchronized (mMessageDB) {
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserBareJID = localUserJid.toString();
                    // The JID is bound as a parameter of the statement, not joined into the SQL
                    // text.
                    db.execSQL(removeMessageByLocaluserId, new Object[]{currentUserBareJID});
                }
            };
            mMessageDB.writeOperator(readOperator);
            return 0;
        }
    }

    /**
     * Returns null, not an empty collection, for a null or empty JID.
     */
    public Collection<ChatMessage> getAllUnSendMessage(BareJID userBareJID) {
        return StringUtil.isNull(userBareJID) ? null : getAllSaveUnSendMessage(userBareJID);
    }

    /**
     * Reads the given user's rows with fromme=0 and status 2; unlike the map-based readers it
     * collects them in a list, so rows sharing an ID are all kept.
     */
    public Collection<ChatMessage> getAllSaveUnSendMessage(final BareJID userBareJID) {
        final Collection<ChatMessage> unSendChatMessages = new ArrayList<>();
        synchronized (mMessageDB) {
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserBareJID = userBareJID.toString();
                    Cursor cursor = db.rawQuery(getUnSendMessageQuery, new String[]{currentUserBareJID});
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String localUser = cursor.getString(cursor.getColumnIndex("localuser_jid"));
                                String remoteUser = cursor.getString(cursor.getColumnIndex("remoteuser_jid"));
                                String senderUser = cursor.getString(cursor.getColumnIndex("senderuser_jid"));
                                String content = cursor.getString(cursor.getColumnIndex("body"));
                                int deliveryStatus = cursor.getInt(cursor.getColumnIndex("delivery_status"));
                                String messageID = cursor.getString(cursor.getColumnIndex("messageid"));
                                long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                                int isGepMessage = cursor.getInt(cursor.getColumnIndex("isgep"));
                                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                                String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                                ChatMessage chatMessage = ChatMessageController.createMessageChat(localUser, remoteUser, senderUser, content, deliveryStatus, messageID, timeStamp, filePath, messageType);
                                if (chatMessage != null) {
                                    chatMessage.setIsGepMessage(isGepMessage);
                                    unSendChatMessages.add(chatMessage);
                                }
                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                }
            };
            mMessageDB.writeOperator(readOperator);
            return unSendChatMessages;
        }
    }

    public boolean updateLatMessageToGepMessage(JID remoteJIDModel, int gepStatus) {
        return updateSaveLastMessageToGepMessage(remoteJIDModel, gepStatus);
    }

    /**
     * Finds the newest timestamp of the conversation first, then sets isgep on every row of that
     * pair with exactly that timestamp, so two messages sharing the newest time both change.
     * Returns true whatever the update does.
     */
    private boolean updateSaveLastMessageToGepMessage(final JID remoteJIDModel, final int gepStatus) {
        synchronized (mMessageDB) {
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserBareJID = CurrentSession.getCurrentUser().getBareJIDString();
                    String cryptRemoteBareJIDString = remoteJIDModel.getBareJid().toString();
                    boolean isGroupChat = StringUtil.isConferenceJid(remoteJIDModel);
                    // The lookup must run before the update because its result is bound into the
                    // where clause.
                    Long lastTime = getSaveLastMessageTimeByLocalRemote
                            (currentUserBareJID, cryptRemoteBareJIDString, isGroupChat);
                    contentValues.clear();
                    contentValues.put("isgep", gepStatus);
                    String remoteColumString = "remoteuser_jid";
                    String whereClause = "localuser_jid=? and " + remoteColumString + "=? and timestamp=?";
                    String[] whereArgs = {currentUserBareJID, cryptRemoteBareJIDString, lastTime.toString()};
                    if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                        db.update("message_data", contentValues, whereClause, whereArgs);
                    } else {
                        NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) db, "message_data", contentValues, whereClause, whereArgs);
                    }
                }
            };
            mMessageDB.writeOperator(readOperator);
            return true;
        }
    }

    /**
     * Deletes the whole conversation between the given local user and remote. Returns -1 when
     * either side is missing, and 0 once the write operation returns.
     */
    public int removeMessageOfUserJID(final BareJID currentJID, final JID
            remoteJIDModel) {
        if (StringUtil.isNull(currentJID) || (remoteJIDModel == null))
            return -1;
        synchronized (mMessageDB) {
            final TableOperator readOperator = new TableOperator() {
                @Override
                public void doWork(SQLiteDatabase db) {
                    String currentUserBareJID = currentJID.toString();
                    String receiverJidString = remoteJIDModel.getBareJid().toString();
                    String sql;
                    if (StringUtil.isConferenceJid(remoteJIDModel)) {
                        sql = removeGroupChatMessageByLocaluserIdRemoteUserid;
                    } else {
                        sql = removeSingleChatMessageByLocaluserIdRemoteUserid;
                    }
                    db.execSQL(sql, new Object[]{currentUserBareJID, receiverJidString});
                }
            };
            mMessageDB.writeOperator(readOperator);
            return 0;
        }
    }

    /**
     * Empties the message cache only; stored rows are unaffected, so later lookups read from the
     * database again.
     */
    public void clearChatMessagesMemoryCache() {
        if (chatMessagesCache != null) {
            chatMessagesCache.evictAll();
        }
    }

    /**
     * Reports true only when the message cache holds at least one entry; the database itself is
     * not queried.
     */
    public boolean isDBInit() {
        return (chatMessagesCache == null || chatMessagesCache.size() == 0) ? false : true;
    }



}
