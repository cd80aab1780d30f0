/*
 * Wraps the shared MessageService for chat-message storage: each method fetches the service
 * through DBController, returns a fallback value (false, null, 0, 0L or -1) when no service
 * exists, and otherwise forwards the call. Most calls run inside a synchronized block on the
 * service instance, which serialises them against one another because DBController gives every
 * caller of the app the same instance. Eight of the methods call the service without that lock.
 * Operations scoped to the signed-in account read its bare JID from CurrentSession.
 */
package com.caltevan.akario.db.controller;

import android.content.Context;

import com.caltevan.akario.db.MessageService;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.common.CurrentSession;

import java.util.Collection;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

public class MessageDBController {

    /**
     * Asks the service to drop its in-memory message cache; unlike most methods here it runs
     * without the service lock.
     */
    public static void clearMemoryCache (Context context) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return;
        }
        messageService.clearChatMessagesMemoryCache ();
    }

    public static void clearDatabase (Context context) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return;
        }
        // CurrentSession must already hold a current user, since its bare JID is read with no null
        // check before the service is called.
        synchronized(messageService) {
            messageService.clearDataBase (CurrentSession.getCurrentUser().getBareJID());
        }
    }

    public static boolean saveMessageToDB (Context context, ChatMessage chatMessageModel) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return false;
        }
        // Locking on the shared service instance serialises this insert with every other locked
        // call in this class.
        synchronized(messageService) {
            return messageService.insertMessage(chatMessageModel);
        }
    }

    public static boolean markAllSendingMessageToUnSend (Context context) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return false;
        }
        synchronized(messageService) {
            return messageService.markAllSendingMessageToUnSend();
        }
    }

    public static boolean updateLastMessageToGepMessage (Context context, JID opponent, int kind) {
        MessageService messageService = DBController.getDbMessageModels(context);
        // A null opponent is rejected before the lock is taken; kind is passed through unchanged
        // to updateLatMessageToGepMessage.
        if (messageService == null || opponent == null) {
            return false;
        }
        synchronized(messageService) {
            return messageService.updateLatMessageToGepMessage(opponent, kind);
        }
    }

    public static boolean saveHistoryMessageToDB(Context context, ChatMessage chatMessageModel) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return false;
        }
        synchronized(messageService) {
            return messageService.insertHistoryMessage(chatMessageModel);
        }
    }

    /**
     * Returns false with no service, otherwise the result of clearnHistoryMessage under the
     * service lock.
     */
    public static boolean clearHistoryMessage(Context context) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return false;
        }
        synchronized(messageService) {
            return messageService.clearnHistoryMessage();
        }
    }

    public static int removeMessageOfUser(Context context, JID remoteJIDModel) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            // -1 marks a missing service, apart from the value the service returns; the local side
            // of the removal is the current session user.
            return -1;
        }
        synchronized(messageService) {
            return messageService.removeMessageOfUserJID (CurrentSession.getCurrentUser().getBareJID(), remoteJIDModel);
        }
    }

    public static ChatMessage getMessageByPacketID(Context context, String packetID) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return null;
        }
        synchronized(messageService) {
            return messageService.fetchMessageByPacketID(packetID);
        }
    }

    public static ChatMessage getLastMessageByRemoteuser(Context context, JID remoteJIDModel) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return null;
        }
        synchronized(messageService) {
            return messageService.getLastMessage(remoteJIDModel);
        }
    }

    /**
     * The service takes the time first and the JID second, the reverse of this method's parameter
     * order.
     */
    public static Collection<ChatMessage> getTopChatMessagesByReceiver(Context context, JID remoteJIDModel, Long lastTime) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return null;
        }
        synchronized(messageService) {
            return messageService.getLastTimeByTopChatMessages(lastTime, remoteJIDModel);
        }
    }

    /**
     * Same shape as the method above, but forwards topTime to getTopTimeByTopChatMessages.
     */
    public static Collection<ChatMessage> getNextChatMessagesByReceiver(Context context, JID remoteJIDModel, Long topTime) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return null;
        }
        synchronized(messageService) {
            return messageService.getTopTimeByTopChatMessages(topTime, remoteJIDModel);
        }
    }

    public static int getUnreadMessageCountByReceiver(Context context, JID remoteJIDModel) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            // 0 comes back both when there is no service and when the service reports no unread
            // messages, so callers cannot tell the two apart.
            return 0;
        }
        synchronized(messageService) {
            return messageService.getUreadMessageCount(remoteJIDModel);
        }
    }

    public static int getAllUnreadMessageCount(Context context) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return 0;
        }
        synchronized(messageService) {
            return messageService.getAllUreadMessageCount();
        }
    }

    /**
     * Runs outside the service lock, so it is not serialised against the locked reads and writes
     * above.
     */
    public static boolean markMessageStatus (Context context, JID jid, Integer status) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return false;
        }
        return messageService.markMessageStatus(jid, status);
    }

    public static Collection<ChatMessage> getUnreadMessagesByRemoteJid(Context context, JID jid) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return null;
        }
        return messageService.getUnreadMessagesByRemoteJid(jid);
    }

    /**
     * Returns null with no service, while getLastMessageTimeByLocalRemote below returns 0L in the
     * same case.
     */
    public static Long getLastMessageTime(Context context) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return null;
        }
        return messageService.getLastMessageTime();
    }

    public static Collection<ChatMessage> getAllUnSendMessage(Context context, BareJID localJid) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return null;
        }
        return messageService.getAllUnSendMessage(localJid);
    }

    /**
     * Reads the messages for one local and remote JID pair without taking the service lock.
     */
    public static Collection<ChatMessage>
    getMessagesByLocalRemoteJid(Context context, BareJID localJId, JID remoteJid) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return null;
        }
        return messageService.getMessagesByLocalRemoteJid(localJId, remoteJid);
    }

    public static int getAllMessageCountByRemoveJid(Context context, JID opponent) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return 0;
        }
        return messageService.getAllMessageCount (opponent);
    }

    public static Long getLastMessageTimeByLocalRemote(Context context, BareJID localJId, JID remoteJid) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            // 0L rather than null is the no-service fallback here, so the boxed result is non-null
            // in that case.
            return 0L;
        }
        return messageService.getLastMessageTimeByLocalRemote(localJId, remoteJid);
    }

    /**
     * Reports false with no service; otherwise asks the service under its lock whether its
     * database is initialised.
     */
    public static boolean isDBInit(Context context) {
        MessageService messageService = DBController.getDbMessageModels(context);
        if (messageService == null) {
            return false;
        }

        synchronized (messageService) {
            return messageService.isDBInit();
        }
    }

}
