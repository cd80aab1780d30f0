/*
 * An Android service, built on an XMPP base service, that turns incoming chat messages, order
 * pushes, task and approval events, and group invitations or removals into system notifications.
 * On creation it also requests room types from the server and stores the parsed result in a local
 * database. Every show method builds a Notification and wraps it in a NotificationModel. It puts
 * the model into notificationMap under the model's toString and then calls startNotifications.
 * That call restarts a one-second delayed runnable, so a burst of events is posted together by
 * pushNotifications. The keep-alive overrides schedule a repeating wake-up alarm that starts this
 * service again with the keep-alive action.
 */
package com.tordabex.sandbox.network;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.caltevan.akario.XMPPService;
import com.caltevan.akario.controller.RosterModelController;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.controller.contentdata.TaskModelController;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.StatusType;
import com.caltevan.akario.model.contentdata.TaskContentData;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.MemberModel;
import com.caltevan.models.NotificationModel;
import com.caltevan.utils.BitmapUtils;
import com.caltevan.utils.BstXMPPPreferences;
import com.caltevan.utils.SandboxPreferences;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.InstanceController;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.modules.rooms.models.RoomTypeModel;
import com.tordabex.sandbox.modules.rooms.parsers.RoomTypeParser;
import com.tordabex.sandbox.modules.rooms.requests.GetRoomTypesRequest;
import com.tordabex.sandbox.modules.rooms.storage.RoomTypeDB;
import com.tordabex.sandbox.modules.shop.controllers.ShopOrdersUrlsUtils;
import com.tordabex.sandbox.network.networkUtils.LanguageController;
import com.tordabex.sandbox.network.serverRequests.OrdersRequests;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.activities.MainActivity;
import com.tordabex.sandbox.ui.fragments.FragmentWebView;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class SandboxXMPPService extends XMPPService implements NetworkResponseInterface {
    public static final String TAG = SandboxXMPPService.class.getSimpleName();
    private NotificationManager notificationManager;
    /**
     * Queue of notifications waiting for the next push, keyed by NotificationModel.toString(). A
     * second model with the same string replaces the first before it is ever shown. The show
     * methods fill it, and pushNotifications empties it.
     */
    private HashMap<String, NotificationModel> notificationMap = new HashMap();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the service.
     */
    private Handler handlerPushNotifications = new Handler();
    /**
     * Posts the whole queue, then drops any copy of itself that is still pending, so one scheduled
     * run covers everything queued so far.
     */
    private Runnable pushNotificationsRunnable = new Runnable() {
        public void run() {
            SandboxXMPPService.this.pushNotifications();
            SandboxXMPPService.this.handlerPushNotifications.removeCallbacks(SandboxXMPPService.this.pushNotificationsRunnable);
        }
    };
    /**
     * Bit mask of sound, vibrate and lights. Only the two group invitation builders pass it to
     * setDefaults.
     */
    private final int defaults;
    private Context mContext;

    public SandboxXMPPService() {
        this.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
    }

    /**
     * The instance check runs before super.onCreate. mContext is kept for the roster lookup in
     * getRosterAvatar. The room type request is sent last, once the service is set up.
     */
    public void onCreate() {
        InstanceController.assertIntance();
        super.onCreate();
        this.mContext = this;
        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        syncDataTables();
    }

    private void syncDataTables() {
        // The service is passed both as the context and as the response listener, so the reply
        // arrives in onSuccess(JSONArray) or onError below.
        GetRoomTypesRequest.makeRequest(this, this);
    }

    /**
     * Stores the PendingIntent and AlarmManager in the inherited pi and alarmMgr fields, which
     * stopKeepAlive needs later. With request code 0 and flags 0, a matching PendingIntent that
     * already exists is reused rather than duplicated. The first alarm fires keepaliveInterval
     * milliseconds from now and then repeats at roughly that period. RTC_WAKEUP wakes the device
     * so the service is started with the keep-alive action even while asleep.
     */
    protected void startKeepAlive() {
        Intent i = new Intent();
        i.setClass(this, SandboxXMPPService.class);
        i.setAction("com.caltevan.akario.XMPPService.KEEP_ALIVE");
        this.pi = PendingIntent.getService(this, 0, i, 0);
        this.alarmMgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        this.alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + this.keepaliveInterval,
                this.keepaliveInterval, pi);
    }

    /**
     * Cancels the alarm through the stored PendingIntent. The check skips the cancel when no
     * PendingIntent has been stored in pi.
     */
    protected void stopKeepAlive() {
        if (this.pi != null) {
            Intent i = new Intent();
            i.setClass(this, SandboxXMPPService.class);
            i.setAction("com.caltevan.akario.XMPPService.KEEP_ALIVE");
            this.alarmMgr.cancel(pi);
        }
    }

    /**
     * Left empty, so subscription presences never produce a notification here.
     */
    @Override
    public void showSubscribeNotification(Presence presence, RosterModel rosterModel) {

    }

    /**
     * Builds a chat notification under the fixed id 3. Nothing is shown for null messages or for
     * group chat event messages.
     */
    public void showChatNotification(ChatMessage message) {
        if (message != null && !message.isGroupChatEventMessage()) {
            BareJID jid = message.getRemoteUserBareJID();
            BareJID chatRoomJid = message.getRemoteUserBareJID();
            // Requires a logged-in user, a message from someone else and a non-null sender JID.
            // The message is also skipped when its sender is the user currently open in a chat, so
            // the open conversation does not raise its own alert.
            if (CurrentSession.getCurrentUser() != null && !message.getIsFromMe() && !StringUtil.isNull(jid) && !(CurrentSession.getCurrentChatTo() != null && jid.equals(CurrentSession.getCurrentChatTo().getBareJID()))) {
                String title = null;
                // A friend's name is used only when neither the remote JID nor the message's own
                // bare JID is a conference JID and the friend is found. Every other case gets the
                // "Group Chat" title.
                if (!StringUtil.isConferenceJid(jid) && !StringUtil.isConferenceJid(message.getBareJID())) {
                    MemberModel friendModel = CurrentSession.getFriendByJID(jid.toString());
                    if (friendModel != null) {
                        title = friendModel.getName();
                    } else {
                        title = "Group Chat";
                    }
                } else {
                    title = "Group Chat";
                }

                // "NO NAME" can only appear when a friend is found but getName() returns null.
                android.support.v4.app.NotificationCompat.Builder mNotifyBuilder =
                        (new NotificationCompat.Builder(this.getApplicationContext()))
                        .setContentTitle(title != null ? title : "NO NAME")
                        .setContentText(message.getMessage())
                        .setTicker("")
                        .setSmallIcon(R.mipmap.ic_launcher);
                Notification n = mNotifyBuilder.build();
                // The same id goes into the intent extras as notification_type, so MainActivity
                // can tell a chat tap from other notification taps.
                int notificationID = 3;
                Intent notificationIntent = new Intent(this.getApplicationContext(), MainActivity.class);
                notificationIntent.putExtra("CHATROOM", chatRoomJid.toString());
                notificationIntent.putExtra("fromNotification", true);
                notificationIntent.putExtra("notification_type", notificationID);

                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought forward and
                // gets the intent through onNewIntent, instead of a new copy being stacked.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code is taken from the chat room, so each room keeps its own
                // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras for that room only.
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                        this.getApplicationContext(), chatRoomJid.toString().hashCode(), notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The notification goes away when tapped. DEFAULT_ALL then asks for the system
                // sound, vibration and lights.
                n.flags |= Notification.FLAG_AUTO_CANCEL;
                n.contentIntent = pendingNotificationIntent;
                n.defaults = Notification.DEFAULT_ALL;
                NotificationModel notificationModel = new NotificationModel(n, notificationID,
                        title != null ? title : "NO NAME");
                // Only queued here. The NotificationManager call happens at least one second
                // later, in pushNotifications.
                this.notificationMap.put(notificationModel.toString(), notificationModel);
                this.startNotifications();

            }
        }
    }

    /**
     * Builds an order notification that, when tapped, opens DetailActivityNoCollapsing hosting
     * FragmentWebView on the order detail URL, with the order number passed alongside.
     */
    public void showOrderNotification(NotificationModel notificationModel) {
        // Prepare intent which is triggered if the
        // notification is selected

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.ic_launcher));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(getString(R.string.app_name));
        String msg = "";
        // The alert text follows the app language: "zh" takes the Chinese alert, and "en" or any
        // other value falls back to the English one.
        switch (LanguageController.getStrLanguage(this)) {
            case "en":
                msg = notificationModel.getAlert_en();
                break;
            case "zh":
                msg = notificationModel.getAlert_zh();
                break;
            default:
                msg = notificationModel.getAlert_en();
                break;
        }
        mBuilder.setContentText(msg);
        mBuilder.setTicker(msg);
        Intent intent = DetailActivityNoCollapsing.makeIntent(
                this,
                FragmentWebView.class.getName(),
                FragmentWebView.makeArguments(OrdersRequests.getOrderDetailUrl(notificationModel.getId()), notificationModel.getOrder_number(), false, null)
                ,
                true
        );

        // The order id is both the PendingIntent request code and the notification id, so
        // different orders get separate notifications and one-shot intents.
        int id = notificationModel.getId();
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once, so a second tap on the same
        // intent does nothing.
        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(pIntent);
        Notification notification = mBuilder.build();
        // Plain assignment, so only FLAG_AUTO_CANCEL is left of whatever flags the builder set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        // A null name becomes "NO NAME" before it is given to the NotificationModel constructor.
        String name = notificationModel.getName();
        if (name == null) {
            name = "NO NAME";
        }
        NotificationModel nModel = new NotificationModel(notification, id, name);

        notificationMap.put(nModel.toString(), nModel);
        this.startNotifications();
    }

    /**
     * Same flow as showOrderNotification. The only difference is the detail URL, which is built
     * from the current user's SandboxPreferences and the order id.
     */
    public void showShopOrderNotification(NotificationModel notificationModel) {
        // Prepare intent which is triggered if the
        // notification is selected

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.ic_launcher));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(getString(R.string.app_name));
        String msg = "";
        // Language choice matches the order notification: Chinese only for "zh", English
        // otherwise.
        switch (LanguageController.getStrLanguage(this)) {
            case "en":
                msg = notificationModel.getAlert_en();
                break;
            case "zh":
                msg = notificationModel.getAlert_zh();
                break;
            default:
                msg = notificationModel.getAlert_en();
                break;
        }
        mBuilder.setContentText(msg);
        mBuilder.setTicker(msg);
        Intent intent = DetailActivityNoCollapsing.makeIntent(
                this,
                FragmentWebView.class.getName(),
                FragmentWebView.makeArguments(ShopOrdersUrlsUtils.getShopOrderDetailUrl(this,
                        SandboxPreferences.getInstance(this, CurrentSession.getCurrentUserUsername())
                        , notificationModel.getId())
                        , notificationModel.getOrder_number(), false, null)
                ,
                true
        );

        // Same id derivation as showOrderNotification. The id is also what builds the shop
        // order URL above.
        int id = notificationModel.getId();
        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(pIntent);
        Notification notification = mBuilder.build();
        // As with order notifications, this assignment replaces the builder's flags with
        // auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        String name = notificationModel.getName();
        if (name == null) {
            name = "NO NAME";
        }
        NotificationModel nModel = new NotificationModel(notification, id, name);

        notificationMap.put(nModel.toString(), nModel);
        this.startNotifications();
    }

    /**
     * Debounce: each call removes the pending run and posts it again, so the push fires one second
     * after the last queued notification. For example, calls at 0 ms and 700 ms lead to a single
     * push at about 1700 ms.
     */
    private void startNotifications() {
        this.handlerPushNotifications.removeCallbacks(this.pushNotificationsRunnable);
        this.handlerPushNotifications.postDelayed(this.pushNotificationsRunnable, 1000L);
    }

    /**
     * Synchronized on the service. When the user has turned notifications off, it returns without
     * clearing the map, so queued models stay there and are posted by a later push once
     * notifications are allowed. Each model is posted with its tag and type id, so a later notify
     * with the same pair replaces the one shown.
     */
    private synchronized void pushNotifications() {
        if (!this.isCloseNotification()) {
            // The manager is fetched again from the application context on every push instead of
            // relying on the one stored in onCreate.
            this.notificationManager = (NotificationManager) this.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Iterator<NotificationModel> iterator = this.notificationMap.values().iterator();

            while (iterator.hasNext()) {
                NotificationModel notificationModel = iterator.next();
                this.notificationManager.notify(notificationModel.getTag(), notificationModel.getType().intValue(), notificationModel.getNotification());
            }

            this.notificationMap.clear();
        }
    }

    /**
     * Handles task and approval events sent by other users. Feed counters are updated first, even
     * for content types that then return without a notification.
     */
    public void showMessageEventNotification(String nodeID, String nodeName, ContentData contentData, String type, JIDObject responseJidObject) {
        if (contentData != null && contentData instanceof TaskContentData && !CurrentSessionController.isMe(responseJidObject.getBareJID())) {
            this.showCreateFeedsCounter(contentData, type, responseJidObject);
            // Notification id 5 is used for approvals and 4 for tasks. The PendingIntent request
            // code is taken from the task id, so each task keeps its own intent.
            Integer id = Integer.valueOf(0);
            // Approvals take id 5 and tasks take id 4. Any other content type leaves after the
            // counter update.
            if (contentData.getContentType() == ContentData.ContentType.TYPE_APPROVAL) {
                id = Integer.valueOf(5);
            } else {
                if (contentData.getContentType() != ContentData.ContentType.TYPE_TASK) {
                    return;
                }

                id = Integer.valueOf(4);
            }

            TaskContentData message = (TaskContentData) contentData;
            ContentData.ContentType serviceType = message.getContentType();
            StatusType currentStatusType = message.getStatus();
            String sender = this.getRosterName(responseJidObject);
            String taskTitle = message.getTitle();
            // Observer is simply "not assignee", so exactly one of the two flags is true.
            boolean isAssignee = ContentDataController.isAssignee(message);
            boolean isObserver = !isAssignee;
            String[] notificationTiltleBody = new String[2];
            // Only "created" and "updated" fill the array. Any other type leaves both entries
            // null, which become empty strings below.
            if (type.equals("created")) {
                notificationTiltleBody = this.getCreateNotifcationTitleBody(serviceType, sender, taskTitle, isAssignee, isObserver);
            } else if (type.equals("updated")) {
                notificationTiltleBody = this.getChangeNotifcationTitleBody(serviceType, sender, taskTitle, currentStatusType);
            }

            String title = notificationTiltleBody[0] != null ? notificationTiltleBody[0] : "";
            String body = notificationTiltleBody[1] != null ? notificationTiltleBody[1] : "";
            android.support.v4.app.NotificationCompat.Builder mNotifyBuilder = (new NotificationCompat.Builder(this.getApplicationContext())).setContentTitle(title).setContentText(body).setSmallIcon(RosterModelController.getDefaultUserIconResId());
            // getRosterAvatar already falls back to the default user icon, so this is only null
            // when that decode also fails.
            Bitmap largeBitmap = this.getRosterAvatar(responseJidObject);
            if (largeBitmap != null) {
                mNotifyBuilder.setLargeIcon(largeBitmap);
            }

            Notification n = mNotifyBuilder.build();
            // Removes any untagged notification already shown under this id before the new one is
            // queued.
            this.notificationManager.cancel(id.intValue());
            Intent notificationIntent = new Intent(this.getApplicationContext(), MainActivity.class);
            notificationIntent.putExtra("fromNotification", true);
            notificationIntent.putExtra("notification_type", id);
            notificationIntent.putExtra("nodeid", message.getId());
            notificationIntent.putExtra("content", message);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT replaces the extras of that task's existing PendingIntent, so
            // the tap carries the latest content.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                    this.getApplicationContext(), String.valueOf(message.getId()).hashCode(), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            n.flags |= Notification.FLAG_AUTO_CANCEL;
            n.contentIntent = pendingNotificationIntent;
            // The task id goes to the model alongside id 4 or 5.
            NotificationModel notificationModel = new NotificationModel(n, id.intValue(),
                    message.getId());
            this.notificationMap.put(notificationModel.toString(), notificationModel);
            this.startNotifications();
        }

    }

    /**
     * Repeats the caller's guard, then counts only "created" events. The approval or task counter
     * is increased, and CMD_CHANGE_FEEDS_COUNTER is sent to the current client.
     */
    private void showCreateFeedsCounter(ContentData contentData, String type, JIDObject responseJidObject) {
        if (contentData != null && contentData instanceof TaskContentData && !CurrentSessionController.isMe(responseJidObject.getBareJID())) {
            if ("created".equals(type)) {
                ContentData.ContentType contentType = contentData.getContentType();
                if (contentType != null) {
                    BstXMPPPreferences preferences = BstXMPPPreferences.getInstance(this.getApplicationContext());
                    if (preferences != null) {
                        // A content type that is neither approval nor task increases no counter,
                        // but the counter message is still sent.
                        switch (contentType) {
                            case TYPE_APPROVAL:
                                preferences.addApprovalCounter();
                                break;
                            case TYPE_TASK:
                                preferences.addTaskCounter();
                        }

                        Message msg = Message.obtain(null, XMPPConstants.CMD_CHANGE_FEEDS_COUNTER, null);
                        this.sendToCurrentClient(msg);
                    }
                }
            }
        }

    }

    /**
     * Title depends on content type and role, and the body is always the task title. For types
     * other than approval or task, the title stays null and the caller turns it into "".
     */
    private String[] getCreateNotifcationTitleBody(ContentData.ContentType type, String sender, String taskTitle, boolean isAssignee, boolean isObserver) {
        String body = null;
        String[] result = new String[2];
        String title = null;
        switch (type) {
            case TYPE_APPROVAL:
                title = this.getApprovalTitle(isAssignee, isObserver, sender);
                break;
            case TYPE_TASK:
                title = this.getTaskTitle(isAssignee, isObserver, sender);
        }

        result[0] = title;
        body = taskTitle;
        result[1] = body;
        return result;
    }

    /**
     * Assignee is checked after observer, so it wins if both flags were ever true. "$sender$" is
     * replaced with the roster name only when the chosen string resource is not empty.
     */
    private String getTaskTitle(boolean isAssignee, boolean isObserver, String sender) {
        String notificationTitle = "";
        if (isObserver) {
            notificationTitle = this.getString(R.string.str_observertask);
        }

        if (isAssignee) {
            notificationTitle = this.getString(R.string.str_aggignedtask);
        }

        if (StringUtil.notNull(notificationTitle)) {
            notificationTitle = notificationTitle.replace("$sender$", sender);
        }

        return notificationTitle;
    }

    /**
     * Same rule as getTaskTitle, using the approval string resources.
     */
    private String getApprovalTitle(boolean isAssignee, boolean isObserver, String sender) {
        String notificationTitle = "";
        if (isObserver) {
            notificationTitle = this.getString(R.string.str_observerapproval);
        }

        if (isAssignee) {
            notificationTitle = this.getString(R.string.str_aggignedapproval);
        }

        if (StringUtil.notNull(notificationTitle)) {
            notificationTitle = notificationTitle.replace("$sender$", sender);
        }

        return notificationTitle;
    }

    /**
     * Builds titles for status changes. For an approval, the title holds the sender and the
     * status, and the body is the task title. For a task, the title holds the sender and the task
     * title, and the body holds the new status.
     */
    private String[] getChangeNotifcationTitleBody(ContentData.ContentType type, String sender, String taskTitle, StatusType currentStatusType) {
        String title = null;
        String body = null;
        String[] result = new String[2];
        int statusId = TaskModelController.getStatusStringId(currentStatusType);
        String statusStr = this.getString(statusId);
        if (StringUtil.notNull(statusStr)) {
            // Lower-casing with Locale.ENGLISH keeps the result the same on every device locale,
            // rather than following locale-specific case rules.
            statusStr = statusStr.toLowerCase(Locale.ENGLISH);
        }

        switch (type) {
            case TYPE_APPROVAL:
                title = this.getString(R.string.str_tapproval).replace("$sender$", sender).replace("$status$", statusStr);
                body = taskTitle;
                break;
            case TYPE_TASK:
                title = this.getString(R.string.str_changedtask).replace("$sender$", sender).replace("$title$", taskTitle);
                body = this.getString(R.string.str_newstatus).replace("$status$", statusStr);
        }

        result[0] = title;
        result[1] = body;
        return result;
    }

    /**
     * Notification for being added to or removed from a group chat by someone else. If both flags
     * are set, the removal title wins because it is assigned last.
     */
    public void showInvitationRemoveToGroupChatNotification(JIDObject responseJidObject, String roomid, String title, boolean isYouAdded, boolean isRemove) {
        if (responseJidObject != null && !CurrentSessionController.isMe(responseJidObject)) {
            Bitmap userPhoto = this.getRosterAvatar(responseJidObject);
            String str_title = "";
            if (isYouAdded) {
                str_title = this.getString(R.string.str_invite_groupchat);
            }

            if (isRemove) {
                str_title = this.getString(R.string.str_remove_groupchat);
            }

            if (StringUtil.notNull(str_title)) {
                str_title = str_title.replace("$sender$", this.getRosterName(responseJidObject));
            }

            android.support.v4.app.NotificationCompat.Builder mNotifyBuilder = (new NotificationCompat.Builder(this.getApplicationContext())).setContentTitle(str_title).setContentText(title).setSmallIcon(R.mipmap.ic_launcher);
            if (userPhoto != null) {
                mNotifyBuilder.setLargeIcon(userPhoto);
            } else {
                mNotifyBuilder.setLargeIcon(this.getDefaultBitmap());
            }

            Intent resultIntent;
            TaskStackBuilder stackBuilder;
            PendingIntent pendingNotificationIntent;
            // Only invitations get a tap action. The back stack is built from MainActivity's
            // declared parents, and request code 1 is used one-shot. Removal notifications open
            // nothing.
            if (isYouAdded) {
                resultIntent = new Intent(this.getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("CHATROOM", roomid);
                resultIntent.putExtra("fromNotification", true);
                stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                pendingNotificationIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_ONE_SHOT);
                mNotifyBuilder.setContentIntent(pendingNotificationIntent);
            }

            mNotifyBuilder.setTicker(title);
            mNotifyBuilder.setDefaults(this.defaults);
            mNotifyBuilder.setAutoCancel(true);
            Notification n = mNotifyBuilder.build();
            Integer id = Integer.valueOf(1);
            // Overrides the builder defaults set above, so this notification plays sound only,
            // without vibration or lights.
            n.defaults = Notification.DEFAULT_SOUND;
            // Always posted under id 1, with the room id passed as the third constructor argument.
            NotificationModel notificationModel = new NotificationModel(n, id.intValue(), roomid);
            this.notificationMap.put(notificationModel.toString(), notificationModel);
            this.startNotifications();
        }

    }

    /**
     * Group version of the method above, using different string resources, id 6 for both the
     * request code and the notification, and the builder's full defaults of sound, vibrate and
     * lights.
     */
    public void showInvitationRemoveToGroupNotification(JIDObject responseJidObject, String roomid, String title, boolean isYouAdded, boolean isRemove) {
        if (responseJidObject != null && !CurrentSessionController.isMe(responseJidObject)) {
            Bitmap userPhoto = this.getRosterAvatar(responseJidObject);
            String str_title = "";
            if (isYouAdded) {
                str_title = this.getString(R.string.str_invite_group);
            }

            if (isRemove) {
                str_title = this.getString(R.string.str_remove_group);
            }

            if (StringUtil.notNull(str_title)) {
                str_title = str_title.replace("$sender$", this.getRosterName(responseJidObject));
            }

            android.support.v4.app.NotificationCompat.Builder mNotifyBuilder = (new NotificationCompat.Builder(this.getApplicationContext())).setContentTitle(str_title).setContentText(title).setSmallIcon(R.mipmap.ic_launcher);
            if (userPhoto != null) {
                mNotifyBuilder.setLargeIcon(userPhoto);
            } else {
                mNotifyBuilder.setLargeIcon(this.getDefaultBitmap());
            }

            Intent resultIntent;
            TaskStackBuilder stackBuilder;
            PendingIntent pendingNotificationIntent;
            if (isYouAdded) {
                resultIntent = new Intent(this.getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("CHATROOM", roomid);
                resultIntent.putExtra("fromNotification", true);
                stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                int id = 6;
                pendingNotificationIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_ONE_SHOT);
                mNotifyBuilder.setContentIntent(pendingNotificationIntent);
            }

            mNotifyBuilder.setTicker(title);
            mNotifyBuilder.setDefaults(this.defaults);
            mNotifyBuilder.setAutoCancel(true);
            Notification n = mNotifyBuilder.build();
            Integer id = Integer.valueOf(6);
            NotificationModel notificationModel = new NotificationModel(n, id.intValue(), roomid);
            this.notificationMap.put(notificationModel.toString(), notificationModel);
            this.startNotifications();
        }

    }

    /**
     * Returns null for a null JID. Otherwise it decodes the roster entry's base64 avatar, and
     * falls back to the default user icon when no roster entry exists or decoding gives null.
     */
    private Bitmap getRosterAvatar(JIDObject responseJidObject) {
        Object rosterAvatar = null;
        if (responseJidObject == null) {
            rosterAvatar = null;
        } else {
            RosterModel sessionModel = CurrentSession.getRosterModelByJidObject(this.mContext, responseJidObject, null);
            if (sessionModel != null) {
                rosterAvatar = BitmapUtils.base64ToBitmap(sessionModel.getBase64Avatar());
            }

            if (rosterAvatar == null) {
                rosterAvatar = this.getDefaultBitmap();
            }
        }

        return (Bitmap) rosterAvatar;
    }

    private Bitmap getDefaultBitmap() {
        // Decodes the default user icon resource again on each call. Nothing is cached.
        return NBSBitmapFactoryInstrumentation.decodeResource(getResources(), RosterModelController.getDefaultUserIconResId());
    }

    /**
     * Prefers the JID object's display name, then the roster display name, then "". The result is
     * null only for null input.
     */
    private String getRosterName(JIDObject responseJidObject) {
        String responseJid = null;
        if (responseJidObject == null) {
            responseJid = null;
        } else {
            responseJid = responseJidObject.getDisplayName();
            if (StringUtil.isNull(responseJid)) {
                responseJid = CurrentSessionController.getRosterDisplayNameByJid(responseJidObject, this);
            }

            if (responseJid == null) {
                responseJid = "";
            }
        }

        return responseJid;
    }

    private boolean isCloseNotification() {
        // Read on every push from the current user's preferences, so a change takes effect at the
        // next push.
        boolean isReceiveNotification = SandboxPreferences.getInstance(this.getApplicationContext(), CurrentSession.getCurrentUserUsername()).isReceiveNotifications();
        return !isReceiveNotification;
    }

    public void onSuccess(String tag, Object object, JSONArray response) {
        // TextUtils.isEmpty covers both null and empty tags. Only the room type response is
        // handled, by parsing the array and inserting the items into RoomTypeDB. Other tags are
        // ignored.
        if (!TextUtils.isEmpty(tag)) {
            switch (tag) {
                case "TAG_GET_ROOM_TYPES":
                    List<RoomTypeModel> roomTypeModels = RoomTypeParser.parseArray(response);
                    new RoomTypeDB(this).insertItemArray(roomTypeModels);
                    break;
            }
        }
    }

    /**
     * No JSONObject request is handled by this service.
     */
    @Override
    public void onSuccess(String tag, Object object, JSONObject response) {

    }

    /**
     * String responses are ignored.
     */
    @Override
    public void onSuccess(String tag, Object object, String response) {

    }

    /**
     * Every request error, whatever its tag or code, is only passed to VolleyUtils for logging and
     * display. Nothing is retried.
     */
    public void onError(String tag, Object object, int responseCode, VolleyError error) {
        VolleyUtils.showVolleyErrorLogAndSnack(this, null, error);
    }

    /**
     * Loss of network is ignored here, so the room type sync is not repeated when connectivity
     * returns.
     */
    @Override
    public void onNetworkUnAvailable(String tag, Object object, boolean isConnectedToInternet) {

    }
}
