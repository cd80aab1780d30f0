/*
 * The service's entry point is handleClientMessage: client requests arrive through IncomingHandler
 * on the main thread, and listeners or tasks call it directly on their own threads. Loading is a
 * chain of two tasks, loadingTask then loginTask. The fields keep the last task of each kind, and
 * isLoading reads them so that only one chain runs at a time. The clients list and
 * CurrentSession's current client together decide where answers go. reconnectRunnable, the
 * keep-alive intent and onCreate all restart the chain through startLoading. Network and database
 * work runs on AsyncTask's shared pool, not on the main thread.
 */
package com.caltevan.akario;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.caltevan.akario.asynctasks.ChatTask;
import com.caltevan.akario.asynctasks.LoadingTask;
import com.caltevan.akario.asynctasks.LoginSuccessTask;
import com.caltevan.akario.asynctasks.LogoutTask;
import com.caltevan.akario.asynctasks.MultiUserChatTask;
import com.caltevan.akario.asynctasks.RequestChatHistoryTask;
import com.caltevan.akario.controller.AsyncTaskController;
import com.caltevan.akario.controller.AuthController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.group_chats.asynctasks.RequestGroupChatInfo;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.akario.xmpp.listeners.XMPPConnectionListener;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.NotificationModel;
import com.caltevan.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * The chat service. Activities bind to it and talk through Messengers: each sends its own
 * Messenger with 1 (bind; it becomes the current client) and 2 (unbind), and what-coded requests
 * that handleClientMessage turns into tasks. Answers and pushed events go to the current client.
 * With stored credentials it loads the session (group chats over REST, then XMPP login), on a
 * client's check (160), on a later start and on reconnect. Subclasses show the notifications and
 * run the keep-alive alarm, whose intent (ACTION_KEEP_ALIVE) pings the server or logs in again.
 */
public abstract class XMPPService extends Service {

    private static final String ACTION_KEEP_ALIVE = "com.caltevan.akario.XMPPService.KEEP_ALIVE";
    /**
     * Five seconds: the wait before a requested reconnect, and the re-check interval while a login
     * is still running.
     */
    private static final long RECONNECT_DELAY = 5 * 1000L;
    /**
     * One day, 86,400,000 ms. As a long it makes days * DAY a long product. For example, 30 days
     * gives 2,592,000,000 ms, which is beyond int range.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Its binder is what onBind hands to clients. Messages sent to it reach handleClientMessage
     * through IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    protected PendingIntent pi;
    protected AlarmManager alarmMgr;
    protected long keepaliveInterval = 5 * 60 * 1000L;

    /**
     * Kept in binding order, so the last element is the most recently bound client. Copy-on-write
     * lets handleClientMessage change it from the main thread and from task threads.
     */
    private final List<Messenger> clients = new CopyOnWriteArrayList<>();
    /**
     * Posts go to the main looper, so reconnectRunnable and its reschedules run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last loading task started. It stays set after it finishes, and isRunning treats a
     * FINISHED status as idle.
     */
    private LoadingTask loadingTask;
    private LoginSuccessTask loginTask;

    /**
     * Retries until no load or login is running, then starts one only if the service is logged off
     * with stored credentials. In any other case it ends without rescheduling.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLoading()) {
                // a login still running may fail too: look again later
                handler.postDelayed(this, RECONNECT_DELAY);
            } else if (!ConnectionController.isServiceLogOn()
                    && AuthController.isAuthorized(XMPPService.this)) {
                startLoading(null);
            }
        }
    };

    /**
     * The caller must set replyTo to its own Messenger before sending. addClient ignores a null
     * replyTo, and removeClient matches on it.
     */
    public static Message getBindServiceMessage() {
        return Message.obtain(null, XMPPConstants.CMD_BIND_SERVICE);
    }

    public static Message getUnBindServiceMessage() {
        return Message.obtain(null, XMPPConstants.CMD_UNBIND_SERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this instance so that tasks and listeners can reach it through CurrentSession.
        CurrentSession.setService(this);
        // The session's instance is set by the REST login; a later start takes the app's.
        if (InstanceModel.getInstance() != null) {
            CurrentSession.setInstanceModel(InstanceModel.getInstance());
        }
        // Without stored credentials nothing loads until a client asks through CMD_CHECK_LOAD.
        if (AuthController.isAuthorized(this)) {
            startLoading(null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. That case and any other action are ignored
        // here.
        if (intent != null && ACTION_KEEP_ALIVE.equals(intent.getAction())) {
            keepAlive();
        }
        // START_STICKY has the system recreate the service after it is killed, and onCreate then
        // starts the load again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending reconnect and the reconnect flag are cleared before disconnecting, so the
        // disconnect below is not answered by a new login.
        handler.removeCallbacks(reconnectRunnable);
        XMPPConnectionListener.getInstance().setReconnect(false);
        try {
            ConnectionController.disconnect(this);
        } catch (JaxmppException e) {
            XMPPServiceController.printStackTrace(e);
        }
        // Clears the reference only if it still points here, so a newer instance registered in its
        // own onCreate is not wiped out.
        if (CurrentSession.getService() == this) {
            CurrentSession.setService(null);
        }
        super.onDestroy();
    }

    /**
     * Runs one request from a client (through the Messenger, on the main thread) or from a
     * listener or task (called directly, on its thread).
     */
    public void handleClientMessage(Message msg) {
        // Message.getData creates an empty Bundle when none is attached, so data is never null.
        // Missing keys then read as null, 0 or false.
        Bundle data = msg.getData();
        switch (msg.what) {
            case XMPPConstants.CMD_BIND_SERVICE:
                addClient(msg.replyTo);
                break;
            case XMPPConstants.CMD_UNBIND_SERVICE:
                removeClient(msg.replyTo);
                break;
            case XMPPConstants.CMD_CHECK_LOAD:
                checkLoad(msg.replyTo);
                break;
            case XMPPConstants.CMD_CHECK_LOGIN:
                sendToCallbackMessenger(Message.obtain(null, ConnectionController.isServiceLogOn() ? XMPPConstants.CMD_LOGIN_ALREADY_ACTIVE : XMPPConstants.CMD_LOGIN_NOT_ACTIVE),
                        msg.replyTo);
                break;
            case XMPPConstants.CMD_CONNECTION_RECONNECT:
                // Removing before posting collapses repeated reconnect requests into one run, five
                // seconds after the last request.
                handler.removeCallbacks(reconnectRunnable);
                handler.postDelayed(reconnectRunnable, RECONNECT_DELAY);
                break;
            case XMPPConstants.CMD_LOGOUT:
                // The pending reconnect and the keep-alive alarm are stopped first, so neither one
                // starts a new login while the logout runs.
                handler.removeCallbacks(reconnectRunnable);
                stopKeepAlive();
                AsyncTaskController.startTask(new LogoutTask(), msg.replyTo, msg.arg1);
                break;
            case XMPPConstants.CMD_OUTGOING_CHAT:
                ConnectionController.sendChatMessage(msg);
                break;
            case XMPPConstants.CMD_OUTGOING_GROUPCHAT:
                // The argument order matches MultiUserChatTask.doInBackground: reply messenger,
                // room bare JID, ChatMessage.
                AsyncTaskController.startTask(new MultiUserChatTask(), msg.replyTo, data.getString("CHATROOM"), msg.obj);
                break;
            case XMPPConstants.UPDATE_MESSAGE_RECEIVE_STATUS:
                answerMessage(data.getString("PARTICIPANT"), data.getString("MESSAGE_STATUS"),
                        data.getString("MESSAGE_ID"), data.getString("MESSAGE_TIME"),
                        data.getString("ORIGINAL_BODY"), (ChatMessage) msg.obj);
                break;
            case XMPPConstants.UPDATE_CHAT_RECEIVE_STATUS:
                answerUnreadMessages((JID) data.getSerializable("PARTICIPANT"), data.getString("MESSAGE_STATUS"));
                break;
            case XMPPConstants.CMD_REQUEST_CHAT_HISTORY:
                // arg1 holds the number of days to look back, which only the bare-JID form uses.
                requestChatHistory(msg.replyTo, data, msg.arg1);
                break;
            case XMPPConstants.CMD_REQUEST_GROUP_CHAT_INFO:
                AsyncTaskController.startTask(new RequestGroupChatInfo(msg.replyTo, (GroupChatModel) msg.obj));
                break;
            default:
                XMPPServiceController.showLog("Unhandled client message: " + msg.what);
                break;
        }
    }

    public void sendToCurrentClient(Message msg) {
        send(CurrentSession.getCurrentClient(), msg);
    }

    /**
     * Without a callback Messenger the answer goes to the current client.
     */
    public void sendToCallbackMessenger(Message msg, Messenger callbackMessenger) {
        if (callbackMessenger == null) {
            sendToCurrentClient(msg);
        } else {
            send(callbackMessenger, msg);
        }
    }

    private void send(Messenger client, Message msg) {
        // With no bound client, or no callback, the answer is dropped silently.
        if (client == null) {
            return;
        }
        try {
            client.send(msg);
        } catch (RemoteException e) {
            // A RemoteException means the client's Messenger is gone. Dropping it lets the latest
            // remaining client become current.
            removeClient(client);
        }
    }

    private void addClient(Messenger client) {
        if (client != null) {
            // Remove-then-add moves a client that binds again to the end without creating a
            // duplicate entry.
            clients.remove(client);
            clients.add(client);
            CurrentSession.setCurrentClient(client);
        }
    }

    /**
     * The latest bound client that is left takes over as current client.
     */
    private void removeClient(Messenger client) {
        clients.remove(client);
        Messenger current = CurrentSession.getCurrentClient();
        // Example: A binds, then B binds, so B is current. Unbinding B makes A current. Unbinding
        // A while B is current leaves B as the current client.
        if (current == null || current.equals(client)) {
            CurrentSession.setCurrentClient(clients.isEmpty() ? null : clients.get(clients.size() - 1));
        }
    }

    /**
     * Load state: 157 loading, 163 loaded (logged in, or logging in), 166 nothing to load (no stored
     * credentials); otherwise the load starts and answers 149 or 150.
     */
    private void checkLoad(Messenger replyTo) {
        int state;
        // A running load is checked first, so a client asking mid-load is told it is loading
        // rather than starting a second load.
        if (isRunning(loadingTask)) {
            state = 157;
        } else if (XMPPServiceController.isServiceLoaded()
                && (ConnectionController.isServiceLogOn() || isRunning(loginTask))) {
            state = 163;
        } else if (AuthController.isAuthorized(this)) {
            startLoading(replyTo);
            // startLoading hands replyTo to the LoadingTask, which answers instead of this method.
            return;
        } else {
            state = 166;
        }
        sendToCallbackMessenger(Message.obtain(null, state), replyTo);
    }

    private boolean isLoading() {
        return isRunning(loadingTask) || isRunning(loginTask);
    }

    private static boolean isRunning(AsyncTask<?, ?, ?> task) {
        // A task that is PENDING or RUNNING counts as running. A null task means none was ever
        // started.
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * A fresh connection and current user, the group chats from the backend (or the local store),
     * then the XMPP login.
     */
    private void startLoading(Messenger callback) {
        // A call made while either task is still active is dropped, not queued.
        if (isLoading()) {
            return;
        }
        loadingTask = new LoadingTask(callback) {
            @Override
            protected Integer doInBackground(Object... params) {
                loadingInProgress.set(true);
                loginInProgress.set(true);
                try {
                    // Each load builds a new connection before the user and group chats are set
                    // up.
                    XMPPServiceController.initConnection();
                    // If the user cannot be set up, the group chats are not loaded and no login
                    // follows.
                    if (!AuthController.initCurrentUser(getService())) {
                        return getFailResult();
                    }
                    addGroupChatModels();
                    return getSuccessResult();
                } catch (Exception e) {
                    XMPPServiceController.printStackTrace(e);
                }
                return getFailResult();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Only a successful load goes on to the XMPP login. A failure schedules no retry
                // here.
                if (result == getSuccessResult()) {
                    login();
                }
            }
        };
        AsyncTaskController.startTask(loadingTask);
    }

    private void login() {
        // With a null callback Messenger, the task's answers go to the current client.
        loginTask = new LoginSuccessTask(null) {
            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);
                // A logout can clear the credentials while the login is still running. In that
                // case the new connection is closed instead of being used.
                if (res && !AuthController.isAuthorized(XMPPService.this)) {
                    // logged out while this login ran
                    XMPPServiceController.disConnectConnection(XMPPService.this);
                } else if (res) {
                    onLoggedIn();
                }
            }
        };
        AsyncTaskController.startTask(loginTask);
    }

    /**
     * Joins the rooms of the group chats and starts the keep-alive alarm.
     */
    private void onLoggedIn() {
        startKeepAlive();
        // The copy is taken on the main thread, so the background loop walks a fixed snapshot
        // while the session's collection may change.
        final Collection<GroupChatModel> groupChats = new ArrayList<>(CurrentSession.getGroupChatModels());
        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (GroupChatModel groupChatModel : groupChats) {
                    // Each room has its own try, so one failed join does not stop the remaining
                    // rooms.
                    try {
                        MultiUserChatTask.joinRoom(groupChatModel);
                    } catch (Exception e) {
                        XMPPServiceController.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * Pings the server (XEP-0199) while logged in; a broken connection then drops and reconnects.
     * Logged out with stored credentials, it logs in again.
     */
    private void keepAlive() {
        if (ConnectionController.isServiceLogOn()) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        IQ ping = IQ.create();
                        ping.setType(StanzaType.get);
                        // The ping is addressed to the server domain itself rather than to a user
                        // JID.
                        ping.setTo(JID.jidInstance(XMPPServiceController.getDomainString()));
                        ping.addChild(new DefaultElement("ping", null, "urn:xmpp:ping"));
                        ConnectionController.sendPacket(ping);
                    } catch (Exception e) {
                        XMPPServiceController.printStackTrace(e);
                    }
                }
            });
        } else if (!isLoading() && AuthController.isAuthorized(this)) {
            startLoading(null);
        }
    }

    /**
     * Sends a receipt ("received", or "read" when the chat is open) for a message just received;
     * the local copy takes the same status before the listener stores it.
     */
    private void answerMessage(final String participant, final String status, final String messageId,
                               final String messageTime, final String originalBody, ChatMessage chatMessage) {
        int deliveryStatus = deliveryStatusOf(status);
        // The status is only raised, never lowered. For example, a copy already at read stays read
        // when a received answer comes in.
        if (chatMessage != null && chatMessage.getDeliveryStatus() < deliveryStatus) {
            chatMessage.setDeliveryStatus(deliveryStatus);
        }
        // No receipt is sent for an empty participant or for the user's own messages. The local
        // status change above still applies in those cases.
        if (StringUtil.isNull(participant) || CurrentSessionController.isMe(BareJID.bareJIDInstance(participant))) {
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                sendReceipt(JID.jidInstance(participant), status, messageId, messageTime, originalBody);
            }
        });
    }

    /**
     * The chat with participant was read (or received): every unread message from there takes
     * that status and its sender gets a receipt; the client recounts (209).
     */
    private void answerUnreadMessages(final JID participant, final String status) {
        final int deliveryStatus = deliveryStatusOf(status);
        // An unknown status word returns early, so the database is left unchanged and the client
        // gets no list update.
        if (participant == null || deliveryStatus == XMPPConstants.MESSAGE_STATUS_NONE) {
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Collection<ChatMessage> unread = MessageDBController.getUnreadMessagesByRemoteJid(XMPPService.this, participant);
                if (unread != null) {
                    for (ChatMessage chatMessage : unread) {
                        // Messages already at or above the status are skipped. A repeated read
                        // request therefore sends no duplicate receipts.
                        if (chatMessage.getDeliveryStatus() >= deliveryStatus) {
                            continue;
                        }
                        chatMessage.setDeliveryStatus(deliveryStatus);
                        MessageDBController.saveMessageToDB(XMPPService.this, chatMessage);
                        // Group messages get their status stored, but no receipt is sent for them.
                        if (!chatMessage.isGroupMessage()) {
                            // The word is derived from the number, so a request made with "6"
                            // still sends "read".
                            sendReceipt(JID.jidInstance(chatMessage.getRemoteUserBareJID()), deliveryStatus == XMPPConstants.MESSAGE_STATUS_READED ? "read" : "received",
                                    chatMessage.getMessageID(), String.valueOf(chatMessage.getTimeStampValue()),
                                    chatMessage.getContentDataString());
                        }
                    }
                }
                // The list-updated message is sent even when the database returns no unread
                // collection.
                sendToCurrentClient(Message.obtain(null, XMPPConstants.CMD_MESSAGE_LIST_UPDATED));
            }
        });
    }

    /**
     * The receipt carries the answered message's content as body and as originalbody, so the
     * other side can rebuild its own copy from it.
     */
    private void sendReceipt(JID to, String status, String messageId, String messageTime, String originalBody) {
        try {
            // If originalBody is empty, the body text falls back to the status word, such as
            // "read". createMessage leaves out the originalbody attribute when it is null.
            ConnectionController.sendPacket(ChatTask.createMessage(to, StanzaType.chat, status, messageId,
                    messageTime, originalBody, StringUtil.isNull(originalBody) ? status : originalBody));
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
    }

    /**
     * Accepts either the words, in any case, or the digit strings. null or anything else maps to
     * MESSAGE_STATUS_NONE.
     */
    private static int deliveryStatusOf(String status) {
        if ("read".equalsIgnoreCase(status) || "6".equals(status)) {
            return XMPPConstants.MESSAGE_STATUS_READED;
        } else if ("received".equalsIgnoreCase(status) || "5".equals(status)) {
            return XMPPConstants.MESSAGE_STATUS_RECEIVED;
        }
        return XMPPConstants.MESSAGE_STATUS_NONE;
    }

    /**
     * Two forms: start/end times, refresh, count and paging ids with USERJID a JID; or USERJID a
     * bare JID String with the days to look back in arg1, as a refresh.
     */
    private void requestChatHistory(Messenger replyTo, Bundle data, int days) {
        Object user = data.get("USERJID");
        // Any other type, or a missing key, gives a null participant. In that case the query
        // carries neither a room nor a with filter.
        JID participant = user instanceof JID ? (JID) user
                : user instanceof String ? JID.jidInstance((String) user) : null;
        RequestChatHistoryTask task;
        // The presence of the start_time key alone selects the detailed form. Its missing keys
        // read as 0, false or null.
        if (data.containsKey("start_time")) {
            task = new RequestChatHistoryTask(replyTo, participant, data.getLong("start_time"), data.getLong("end_time"),
                    data.getBoolean("refresh"), data.getInt("count"), data.getString("after"),
                    data.getString("before"), null);
        } else {
            // Example: days = 7 gives now minus 604,800,000 ms. A value of 0 or less gives 0,
            // which leaves the start of the range open.
            long startTime = days > 0 ? System.currentTimeMillis() - days * DAY : 0;
            // The end time of 0 leaves the range's end open, and a count of 0 sets no message
            // limit.
            task = new RequestChatHistoryTask(replyTo, participant, startTime, 0, true, 0, null, null, null);
        }
        AsyncTaskController.startTask(task);
    }

    private static void runInBackground(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    // Notification hooks and the keep-alive alarm, provided by the app's service.

    public abstract void showSubscribeNotification(Presence presence, RosterModel rosterModel);

    public abstract void showChatNotification(ChatMessage message);

    public abstract void showOrderNotification(NotificationModel notificationModel);

    public abstract void showShopOrderNotification(NotificationModel notificationModel);

    public abstract void showMessageEventNotification(String nodeID, String itemID, ContentData contentData,
                                                      String action, JIDObject actor);

    public abstract void showInvitationRemoveToGroupChatNotification(JIDObject actor, String roomJid, String roomName,
                                                                     boolean isYouAdded, boolean isRemove);

    public abstract void showInvitationRemoveToGroupNotification(JIDObject actor, String groupId, String groupName,
                                                                 boolean isYouAdded, boolean isRemove);

    /**
     * Called from onLoggedIn after each successful login.
     */
    protected abstract void startKeepAlive();

    /**
     * Called when a logout is requested, before the LogoutTask starts.
     */
    protected abstract void stopKeepAlive();

    /**
     * Static and weakly linked, so the handler does not keep a destroyed service alive. A message
     * that arrives after the service is collected is dropped.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<XMPPService> service;

        IncomingHandler(XMPPService service) {
            // Bound to the main looper, so every request from a client is handled on the main
            // thread.
            super(Looper.getMainLooper());
            this.service = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            XMPPService xmppService = service.get();
            if (xmppService != null) {
                xmppService.handleClientMessage(msg);
            }
        }
    }
}
