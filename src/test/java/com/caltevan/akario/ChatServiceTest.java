/*
 * Runs the chat service end to end under Robolectric, with the app's user on one side and lee on
 * the other. logIn goes through the launcher and the login form to MainActivity, waits for the
 * service to be logged on with its roster, then replaces the service's current client Messenger
 * with one that records every Message in told before forwarding a copy to the activity, and
 * finally signs lee in as a Peer. Each test then acts through lee (stanzas or REST calls) or
 * through the app, and polls with waitUntil until the message store, the recorded client messages,
 * the notifications or the connection state show the result. Peer's lists are copy-on-write
 * because its listener callbacks add to them while the polling reads them.
 */
package com.caltevan.akario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.akario.asynctasks.ChatTask;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.group_chats.manager.MessageCountManager;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.akario.xmpp.listeners.XMPPConnectionListener;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.MD5Util;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.LocalServers;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sandbox.backend.BackendServer;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.Listener;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * The chat service end to end. The app's user (demo) logs in through the login screen and its own
 * service; the other user (lee) is a plain XMPP client built from the jaxmpp stand-in, a tool of
 * the test, logged in with the XMPP account the backend made for lee (the login answer's
 * xmpp_username, password md5(client_id)). Lee's stanzas have the app's wire shape
 * (ChatTask.createMessage), as lee's own app would send them.
 */
public class ChatServiceTest extends AppTest {

    /** What the service told its current client (handed on to the activity as well). */
    private final List<Message> told = new CopyOnWriteArrayList<>();
    /**
     * Set in logIn to the Robolectric application; the message store and system services are
     * reached through it.
     */
    private Context context;
    /**
     * The activity the login screen starts; tests use it to send requests to the service.
     */
    private MainActivity main;
    /**
     * The logged-in user's bare JID, read from CurrentSession after login; lee addresses chats and
     * invitations to it.
     */
    private BareJID me;
    /**
     * Stays null until the last step of logIn, so it is null whenever the login fails partway.
     */
    private Peer lee;

    /**
     * Runs after every test, including failed ones; the null check keeps a failed logIn from
     * adding a NullPointerException on top of its own failure.
     */
    @After
    public void closePeer() throws Exception {
        if (lee != null) {
            // Each test signs a new Peer in with the same account and resource, so the previous
            // XMPP session is ended here.
            lee.xmpp.disconnect();
        }
    }

    /**
     * One incoming chat message drives four effects: a stored row, a "received" receipt back to
     * lee, the unread count and a notification.
     */
    @Test
    public void messageFromOtherUserIsStoredAcknowledgedCountedAndNotified() throws Exception {
        // Every test starts with this full login, so each has a fresh service client recorder and
        // a fresh lee.
        logIn();
        // the app's message store outlives a test
        int unread = MessageDBController.getAllUnreadMessageCount(context);
        // say returns the random id it put on the stanza; the app stores the message under that
        // id, which is how stored(id) finds it.
        String id = lee.say(me, "Hello from Lee");

        // The count is compared against the value read before sending, so exactly one new unread
        // message is expected, whatever earlier tests left behind.
        waitUntil(() -> stored(id) != null && MessageCountManager.getInstance().getChatMessageCount() == unread + 1);
        assertEquals("Hello from Lee", stored(id).getMessage());
        assertFalse(stored(id).getIsFromMe());
        // receipt waits for a stanza to lee whose body carries type "received" and this message's
        // id.
        assertNotNull(lee.receipt("received", id));
        // the chat is not open and notifications are on (the default): one is posted
        List<Notification> posted = notifications(1);
        // The notification's text is the plain message text, not the JSON content sent on the
        // wire.
        assertEquals("Hello from Lee", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // switched off, none is posted
        SandboxPreferences.getInstance(context, CurrentSession.getCurrentUserUsername()).setReceiveNotifications(false);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Sent only after notifications are cancelled, so any notification seen later can only
        // come from this message.
        String next = lee.say(me, "Still there?");
        // Waiting until the message is stored ensures the app has processed it before the absence
        // of a notification is checked.
        waitUntil(() -> stored(next) != null);
        // With zero expected the wait passes on its first poll; only the idle steps inside
        // notifications give a delayed post time to appear.
        assertTrue(notifications(0).isEmpty());
    }

    /**
     * Covers the outgoing direction: the stanza lee receives, and the stored copy's status as the
     * receipts come back.
     */
    @Test
    public void messageToOtherUserArrivesAndItsReceiptsAreStored() throws Exception {
        logIn();
        // The user's full JID serves both as the local side and as the sender of the message built
        // below.
        JID myJid = CurrentSession.getCurrentUser().getJID();
        // Status 0, the current time, a random UUID as the message id and an empty FileModel; the
        // id is what both lee's match and the stored lookups key on.
        ChatMessage out = new ChatMessage(myJid, JID.jidInstance(lee.jid), myJid,
                ContentDataController.createMessageContentData("Hi Lee", null), 0, 0,
                System.currentTimeMillis(), UUID.randomUUID().toString(), new FileModel());
        // as the chat screen sends
        ConnectionController.reSendChatMessage(out);

        // Matches by the id attribute of the stanza's body element, so unrelated stanzas lee may
        // have received are skipped.
        tigase.jaxmpp.core.client.xmpp.stanzas.Message got = lee.await(m -> out.getMessageID().equals(bodyAttr(m, "id")));
        // The stanza's body text is the message's content data string as the app serialises it.
        assertEquals(out.getContentDataString(), got.getBody());
        // The stored copy has to reach status 1 before lee answers, so the read receipt is applied
        // on top of that state.
        waitUntil(() -> stored(out.getMessageID()).getDeliveryStatus() == 1);
        // answer echoes the received body's id and time back to the sender with type "read".
        lee.answer(got, "read");
        // After lee's read receipt the stored status rises from 1 to 6.
        waitUntil(() -> stored(out.getMessageID()).getDeliveryStatus() == 6);
        // The receipt updates the status only; the row still counts as sent by the user.
        assertTrue(stored(out.getMessageID()).getIsFromMe());

        // with lee's chat open, lee's next message is read at once and raises no notification
        ChatModel chat = new ChatModel();
        // Only the JID is set; that is enough for the app to treat lee's chat as the one on
        // screen.
        chat.setJID(lee.jid);
        // CurrentSession is static, so this setting lasts until it is cleared below.
        CurrentSession.setCurrentChatTo(chat);
        // Sent while lee's chat is the current one, unlike the message in the first test.
        String id = lee.say(me, "Are you there?");
        // The receipt awaited here is "read", where the first test, with no chat open, awaited
        // "received".
        assertNotNull(lee.receipt("read", id));
        // Both conditions are polled because the row may exist before its status reaches 6.
        waitUntil(() -> stored(id) != null && stored(id).getDeliveryStatus() == 6);
        // No notification for a message arriving in the open chat.
        assertTrue(notifications(0).isEmpty());
        // Cleared so later tests in the same process do not start with lee's chat open.
        CurrentSession.setCurrentChatTo(null);
    }

    /**
     * Checks that a message missing locally is brought back by a history request to the server.
     */
    @Test
    public void historyIsFetchedFromTheServerArchive() throws Exception {
        // The message is first received normally so the server's archive holds it.
        logIn();
        String id = lee.say(me, "Archived hello");
        // Waiting for the stored row ensures the message went through the server before it is
        // deleted locally.
        waitUntil(() -> stored(id) != null);
        // Deleting lee's rows alone is not enough; clearing the memory cache as well makes the
        // next lookup go to the emptied table.
        MessageDBController.removeMessageOfUser(context, JID.jidInstance(lee.jid));
        MessageDBController.clearMemoryCache(context);
        // Confirms the local copy is really gone, so the final assertion can only pass through the
        // history fetch.
        assertNull(stored(id));

        // The request names lee's bare JID with the argument 1 and goes through MainActivity like
        // any other client request.
        main.sendMessageToService(XMPPServiceController.createRequestChatHistoryMessage(lee.jid, 1));
        // The service reports back to its client with a Message whose what is 211; by then the
        // archived message must be stored again.
        waitUntil(() -> told(211) != null);
        assertEquals("Archived hello", stored(id).getMessage());
    }

    /**
     * The push here comes from the backend's REST side, not from another XMPP user.
     */
    @Test
    public void pushEventFromTheBackendCountsACompanyInvitation() throws Exception {
        logIn();
        SandboxPreferences preferences = SandboxPreferences.getInstance(context, CurrentSession.getCurrentUserUsername());
        // Read before acting because the preferences outlive a test, the same reason as the unread
        // count in the first test.
        int before = preferences.getCompanyInvitationCount();
        // lee founds a company and invites demo: the backend pushes the invitation
        JSONObject company = new JSONObject(lee.rest("POST", "/client/companies",
                new JSONObject().put("name", "Lee's studio " + UUID.randomUUID()).toString()));
        // The member list holds the app user's REST id, taken from the session after login.
        lee.rest("POST", "/client/companies/" + company.getInt("id") + "/members",
                new JSONArray().put(new JSONObject().put("id", CurrentSession.getCurrentRestUserId())).toString());

        // Both the client message 173 and the stored invitation count, raised by exactly one, are
        // required.
        waitUntil(() -> told(173) != null && preferences.getCompanyInvitationCount() == before + 1);
    }

    /**
     * The order is placed and changed through the backend object directly, and only the
     * notification's wording is checked.
     */
    @Test
    public void orderChangePushedByTheBackendIsNotified() throws Exception {
        logIn();
        // The returned BackendServer gives the test access to the order methods used below.
        BackendServer backend = LocalServers.start();
        // placeOrder returns the new order's id, which changeOrder needs.
        int order = backend.placeOrder(CurrentSession.getCurrentRestUserId(), 1);
        backend.changeOrder(false, order, "paid");

        // The client message 173 shows the push was handled; the notification is checked
        // afterwards.
        waitUntil(() -> told(176) != null);
        String text = notifications(1).get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Passing the text as the assertion message shows the actual notification text if the
        // suffix does not match.
        assertTrue(text, text.endsWith(" is now paid"));
    }

    /**
     * A presence subscription from lee must reach the activity as a prompt with lee's JID and the
     * presence type.
     */
    @Test
    public void subscriptionRequestIsPromptedToTheClient() throws Exception {
        logIn();
        // Subscribing is a plain XMPP presence request; no REST call is involved.
        lee.xmpp.getModule(PresenceModule.class).subscribe(JID.jidInstance(me));

        // The prompt is the client message whose what is 900.
        waitUntil(() -> told(900) != null);
        Message prompt = told(900);
        // USERJID may hold a full JID, so it is reduced to its bare form before comparing with
        // lee.
        assertEquals(lee.jid, JID.jidInstance(prompt.getData().getString("USERJID")).getBareJid());
        assertEquals("subscribe", prompt.getData().getString("PRESENCE_TYPE"));
    }

    /**
     * Logs in, has lee create a room and invite the user; the invitation puts the room in the
     * roster, and the app takes it as a group chat and joins.
     */
    private Room roomOfLeeWithMe() throws Exception {
        logIn();
        // All group-chat tests use lee's MUC module for the room, so lee owns the room.
        MucModule muc = lee.xmpp.getModule(MucModule.class);
        // Eight characters of a UUID keep room names unique across tests and runs; the room lives
        // on the "conference." subdomain of the chat domain.
        Room room = muc.join("team-" + UUID.randomUUID().toString().substring(0, 8),
                "conference." + XMPPServiceController.getDomainString(), "lee");
        // The invitation is sent only once lee has actually joined, since the room must exist
        // first.
        waitUntil(() -> room.getState() == Room.State.joined);
        muc.invite(room, JID.jidInstance(me), "Team room");
        // The app joins with its user's localpart as the nickname, so its arrival shows up in
        // lee's occupant list under that name.
        waitUntil(() -> lee.occupants.contains(me.getLocalpart()));
        return room;
    }

    /**
     * Lee's invitation reason becomes the group's display name, and messages are then checked in
     * both directions.
     */
    @Test
    public void groupChatInvitationJoinsTheRoomAndItsMessagesGoBothWays() throws Exception {
        Room room = roomOfLeeWithMe();
        // "Team room" was the invitation's reason text.
        assertEquals("Team room", CurrentSession.getGroupChatModelByRoomJID(room.getRoomJid()).getDisplayName());

        String id = UUID.randomUUID().toString();
        // A groupchat stanza of type "message", shaped as ChatTask.createMessage builds it,
        // carries the JSON body of the text.
        lee.xmpp.send(ChatTask.createMessage(JID.jidInstance(room.getRoomJid()), StanzaType.groupchat, "message", id,
                String.valueOf(System.currentTimeMillis()), null, body("Hello team")));
        waitUntil(() -> stored(id) != null);
        // Stored as a group message with the room, not lee, as the remote party.
        assertTrue(stored(id).isGroupMessage());
        assertEquals(room.getRoomJid(), stored(id).getRemoteUserBareJID());

        JID myJid = CurrentSession.getCurrentUser().getJID();
        // Addressed to the room's bare JID, so it goes out as a group message.
        ChatMessage out = new ChatMessage(myJid, JID.jidInstance(room.getRoomJid()), myJid,
                ContentDataController.createMessageContentData("Hello Lee", null), 0, 0,
                System.currentTimeMillis(), UUID.randomUUID().toString(), new FileModel());
        ConnectionController.reSendChatMessage(out);
        // The room relays the message to every occupant, lee included, which is why lee receives
        // it.
        tigase.jaxmpp.core.client.xmpp.stanzas.Message got = lee.await(m -> out.getMessageID().equals(bodyAttr(m, "id")));
        // A MUC relay's sender resource is the occupant nickname, here the user's localpart.
        assertEquals(me.getLocalpart(), got.getFrom().getResource());
    }

    /**
     * A member-removal event about a third user must update the client but leave the app in the
     * room.
     */
    @Test
    public void anotherMemberRemovedFromAGroupChatIsToldToTheClient() throws Exception {
        Room room = roomOfLeeWithMe();

        // lee, the room's creator, removes carol: the app refreshes the members but stays in the room
        String id = UUID.randomUUID().toString();
        // Type "event" with a GroupChatEvent body whose action is MemberRemove for a user other
        // than the app's own.
        lee.xmpp.send(ChatTask.createMessage(JID.jidInstance(room.getRoomJid()), StanzaType.groupchat, "event", id,
                String.valueOf(System.currentTimeMillis()), null, "{\"service\":\"GroupChatEvent\",\"action\":\"MemberRemove\","
                        + "\"members\":[{\"jid\":\"carol@localhost\",\"name\":\"Carol\"}]}"));
        // idle(100) lets messages the service posted to the main looper reach the recorder before
        // the check.
        waitUntil(() -> stored(id) != null && idle(100));
        // The member-update message carries the room's JID as its obj.
        Message update = told(XMPPConstants.CMD_GROUPCHAT_MEMBER_UDDATE);
        assertNotNull(update);
        assertEquals(room.getRoomJid().toString(), update.obj);
        // The group stays in the session, so the app did not leave the room.
        assertNotNull(CurrentSession.getGroupChatModelByRoomJID(room.getRoomJid()));
    }

    /**
     * Here the room is created through the backend rather than by an invitation, and the app must
     * enter it on the pushed notice.
     */
    @Test
    public void groupMadeByAnotherUserIsJoinedAndItsMessagesArrive() throws Exception {
        logIn();
        // the login has ended (its keep-alive is set), entering the rooms known then
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The keep-alive alarm is scheduled at the end of login, so a scheduled alarm marks the
        // login as finished.
        waitUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // lee makes a group with demo in it: the backend pushes it to demo, whose app enters the room
        JSONObject group = new JSONObject(lee.rest("POST", "/client/chatgroups", new JSONObject()
                .put("member_ids", new JSONArray().put(CurrentSession.getCurrentRestUserId())).toString()));
        // The backend's answer holds the new room's JID as a string.
        BareJID roomJid = BareJID.bareJIDInstance(group.getString("jid"));
        // Lee joins with nickname "lee" after the app has been told about the group.
        lee.xmpp.getModule(MucModule.class).join(roomJid.getLocalpart(), roomJid.getDomain(), "lee");
        // The app's entry shows as its localpart among lee's occupants; the message below is sent
        // only then so the app can receive it.
        waitUntil(() -> lee.occupants.contains(me.getLocalpart()));

        String id = UUID.randomUUID().toString();
        // Same stanza shape as the invitation test, sent to the pushed room.
        lee.xmpp.send(ChatTask.createMessage(JID.jidInstance(roomJid), StanzaType.groupchat, "message", id,
                String.valueOf(System.currentTimeMillis()), null, body("Hello group")));
        waitUntil(() -> stored(id) != null);
        // The stored message belongs to the pushed room's JID.
        assertEquals(roomJid, stored(id).getRemoteUserBareJID());
    }

    /**
     * A second login for the same account must close this session with a dialog that leads back to
     * the login screen.
     */
    @Test
    public void loginOnAnotherDeviceKicksThisOneOut() throws Exception {
        logIn();
        // the same account signs in elsewhere
        call("POST", "/client/auth/login", "sandboxclientauthorization",
                credentials("demo@sandbox.test", "sandbox1"), "{}");

        // Both the client message 169 and the dialog are required; the dialog is the latest one
        // Robolectric recorded.
        waitUntil(() -> told(169) != null && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog kickOut = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text is read from the platform's standard message view.
        assertEquals(main.getString(R.string.str_kick_out),
                ((TextView) kickOut.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog is what starts the login screen.
        kickOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, next(main).getClass());
        assertTrue(CurrentSession.isLoginOnOtherDevice());
        // The service logs off after the kick; polled because it may happen after the screen
        // change.
        waitUntil(() -> !ConnectionController.isServiceLogOn());
    }

    /**
     * Three ways a session can end: a dropped connection and an alarm both restore it, a logout
     * does not.
     */
    @Test
    public void droppedConnectionAndKeepAliveLogInAgainButLogoutStaysOut() throws Exception {
        logIn();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm is the keep-alive set at login.
        waitUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The Intent inside the alarm's PendingIntent is saved so it can be delivered to the
        // service by hand below.
        Intent keepAlive = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        // The action identifies the service's keep-alive intent.
        assertEquals("com.caltevan.akario.XMPPService.KEEP_ALIVE", keepAlive.getAction());

        // the connection drops: the listener asks the service to reconnect
        CurrentSession.getConnection().disconnect();
        // Right after the disconnect the service reports being logged off.
        assertFalse(ConnectionController.isServiceLogOn());
        // idle always returns true, so each poll moves the main looper clock on by 500 ms until
        // the reconnect has run.
        waitUntil(() -> idle(500) && ConnectionController.isServiceLogOn());

        // logged out by the server without reconnecting: the keep-alive alarm logs in again
        XMPPConnectionListener.getInstance().setReconnect(false);
        // With reconnecting switched off in the listener, this disconnect leaves the service
        // offline.
        CurrentSession.getConnection().disconnect();
        // The saved keep-alive Intent goes straight to onStartCommand, as if the alarm had fired.
        CurrentSession.getService().onStartCommand(keepAlive, 0, 1);
        waitUntil(() -> ConnectionController.isServiceLogOn());

        // a logout disconnects for good
        Message logout = XMPPServiceController.getLogoutMessage();
        // The logout is a message built by XMPPServiceController and sent through the activity
        // like other requests.
        main.sendMessageToService(logout);
        // The service answers the logout with the client message 104.
        waitUntil(() -> told(104) != null);
        assertFalse(ConnectionController.isServiceLogOn());
        // Six seconds of looper time let any delayed reconnect or keep-alive run; the check below
        // shows none logs in again.
        idle(6000);
        assertFalse(ConnectionController.isServiceLogOn());
    }

    /**
     * A login whose chat server port has nothing listening must be reported to the client as a
     * failure.
     */
    @Test
    public void aLoginThatCannotReachTheChatServerIsToldToTheClient() throws Exception {
        logIn();
        // the first login's task has told its success (503), so it is done
        waitUntil(() -> told(503) != null);
        // The instance model in the session supplies the chat server's port for the next login.
        InstanceModel instance = CurrentSession.getInstanceModel();
        int port = instance.getInstancePort();
        // Port 0 lets the system pick a free port; the socket closes at the end of the block, so
        // nothing listens on that port afterwards.
        try (ServerSocket free = new ServerSocket(0)) {
            instance.setInstancePort(free.getLocalPort());
        }
        try {
            // Switched off so the dropped connection does not reconnect by itself before the
            // keep-alive is sent.
            XMPPConnectionListener.getInstance().setReconnect(false);
            CurrentSession.getConnection().disconnect();
            // The keep-alive intent is built from its action alone and starts a login against the
            // unused port.
            CurrentSession.getService().onStartCommand(new Intent("com.caltevan.akario.XMPPService.KEEP_ALIVE"), 0, 1);
            // The failure is seen as the CMD_LOGIN_FAIL message to the client.
            waitUntil(() -> told(XMPPConstants.CMD_LOGIN_FAIL) != null);
            assertFalse(ConnectionController.isServiceLogOn());
        } finally {
            // Restored in finally because the instance model is session state that later tests
            // read.
            instance.setInstancePort(port);
        }
    }

    // ---------- the app's side ----------

    /** Demo logs in through the launcher and the login screen; lee's client logs in too. */
    private void logIn() throws Exception {
        // Robolectric's application object; the stores and system services used below are reached
        // through it.
        context = RuntimeEnvironment.getApplication();
        // setup runs the launcher through its lifecycle; it then starts the login screen, which
        // next picks up.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LoginActivity login = (LoginActivity) next(loading);
        // tv_switch_mode is clicked before the user name and password fields are filled.
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("demo@sandbox.test");
        ((EditText) login.findViewById(R.id.et_password)).setText("sandbox1");
        login.findViewById(R.id.bt_login).performClick();
        // The click starts MainActivity once the login answer arrives, so next waits for it.
        main = (MainActivity) next(login);
        // The roster must have arrived too, as the tests rely on session data built from it.
        waitUntil(() -> ConnectionController.isServiceLogOn() && CurrentSession.isRosterPacketReceived());
        me = CurrentSession.getCurrentUser().getBareJID();
        // The activity's Messenger is kept so every recorded message is still forwarded and the
        // activity keeps working.
        final Messenger activity = CurrentSession.getCurrentClient();
        // The handler runs on the main looper, so recording happens as the tests idle that looper.
        CurrentSession.setCurrentClient(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is recorded because Android recycles a Message after handleMessage
                // returns.
                told.add(Message.obtain(msg));
                try {
                    // Another copy is forwarded, since the copy stored in told must not be handed
                    // on and recycled.
                    activity.send(Message.obtain(msg));
                } catch (RemoteException e) {
                    // handleMessage cannot throw checked exceptions, so a failed forward fails the
                    // test as an AssertionError.
                    throw new AssertionError(e);
                }
            }
        }));
        // Lee is created last, so lee is still null if any step of the app's login fails.
        lee = new Peer("lee@sandbox.test", "sandbox2");
    }

    /**
     * Waits until the shadow records a started activity, then hands the source to follow for the
     * started one.
     */
    private static Activity next(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /**
     * Returns the oldest recorded message with this what, or null; a later one with the same what
     * is never returned.
     */
    private Message told(int what) {
        for (Message msg : told) {
            if (msg.what == what) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Looks a message up by the id its stanza carried; returns null when no such row exists.
     */
    private ChatMessage stored(String id) {
        return MessageDBController.getMessageByPacketID(context, id);
    }

    /** Lets the main looper's clock run on (the notifications are posted a second late). */
    private static boolean idle(long millis) {
        // idleFor runs every main looper task due within the span; returning true lets the call
        // sit inside waitUntil conditions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    /** The notifications posted once the service's delayed push had its time. */
    private List<Notification> notifications(int expected) {
        // Each poll advances the clock by 500 ms, so a delayed post can happen while waiting.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> idle(500) && shadowOf(manager).getAllNotifications().size() >= expected);
        // The extra 1.5 s lets a notification posted late show up too, so a count above the
        // expected one is visible to callers.
        idle(1500);
        return shadowOf(manager).getAllNotifications();
    }

    private static String body(String text) {
        // The JSON content data the app sends as a message body, as a string.
        return ContentDataController.createMessageContentData(text, null).toString();
    }

    private static String bodyAttr(tigase.jaxmpp.core.client.xmpp.stanzas.Message message, String name) {
        try {
            // The id, time and type a message needs are attributes of its body element; a missing
            // body gives null.
            Element body = message.getFirstChild("body");
            return body == null ? null : body.getAttribute(name);
        } catch (Exception e) {
            // Element access declares checked exceptions; they fail the test instead.
            throw new AssertionError(e);
        }
    }

    // ---------- the other side ----------

    private static String credentials(String email, String password) {
        // Base64 of the e-mail and the password hashed by MD5Util.mmd5, joined by a colon, in
        // UTF-8.
        return Base64.getEncoder().encodeToString((email + ":" + MD5Util.mmd5(password)).getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON call to the backend stand-in; fails unless it answers 200. */
    private static String call(String method, String path, String header, String value, String body) throws IOException {
        // The backend's base URL comes from the sandbox.server system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sandbox.server") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty(header, value);
        c.setRequestProperty("Content-Type", "application/json");
        // Output is enabled because every call, login included, sends a JSON body.
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The path is the assertion message, so a failing call names its endpoint.
        assertEquals(path, 200, c.getResponseCode());
        // readAllBytes needs Java 9 or later.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Lee: signed in at the backend, and on XMPP as a plain client recording what it receives. */
    private static final class Peer {
        /**
         * Lee's own XMPP client, separate from the app's connection.
         */
        final Jaxmpp xmpp = new Jaxmpp();
        /**
         * Never cleared, so await can match a stanza received at any earlier point of the test.
         */
        final List<tigase.jaxmpp.core.client.xmpp.stanzas.Message> received = new CopyOnWriteArrayList<>();
        /**
         * Nicknames of occupants seen entering any room lee is in.
         */
        final Collection<String> occupants = new CopyOnWriteArrayList<>();
        /**
         * The bearer token for lee's REST calls.
         */
        final String token;
        /**
         * Bare JID built from the login answer's xmpp_username on the app's chat domain.
         */
        final BareJID jid;

        Peer(String email, String password) throws Exception {
            // The same login request the kick-out test sends for the app's user, here for lee.
            JSONObject account = new JSONObject(call("POST", "/client/auth/login", "sandboxclientauthorization",
                    credentials(email, password), "{}"));
            token = account.getString("token");
            jid = BareJID.bareJIDInstance(account.getString("xmpp_username"), XMPPServiceController.getDomainString());
            ConnectionConfiguration configuration = xmpp.getConnectionConfiguration();
            // The chat server is reached on the local XMPP port.
            configuration.setServer("127.0.0.1");
            configuration.setPort(LocalServers.XMPP_PORT);
            configuration.setUserJID(jid.toString());
            // account.get keeps client_id as whatever JSON type it has; String.valueOf turns it
            // into the text that is hashed.
            configuration.setUserPassword(MD5Util.mmd5(String.valueOf(account.get("client_id"))));
            // A fixed resource, so lee's full JID is the same in every test.
            xmpp.getSessionObject().setProperty(SessionObject.RESOURCE, "peer");
            // One listener records both direct and room messages; both events extend
            // AbstractMessageEvent.
            Listener<BaseEvent> messages = be -> received.add(((MessageModule.AbstractMessageEvent) be).getMessage());
            xmpp.addListener(MessageModule.MessageReceived, messages);
            xmpp.addListener(MucModule.MucMessageReceived, messages);
            // Records each arriving occupant's nickname; roomOfLeeWithMe and the group test poll
            // it for the app's entry.
            xmpp.addListener(MucModule.OccupantComes, be -> occupants.add(((MucModule.MucEvent) be).getNickname()));
            // Listeners are added before login so nothing received right after it is missed.
            xmpp.login(true);
        }

        String rest(String method, String path, String body) throws IOException {
            // Authenticated with lee's token as a Bearer header, against the same backend as call.
            return call(method, path, "Authorization", "Bearer " + token, body);
        }

        /** A chat message to the user; returns its id. */
        String say(BareJID to, String text) throws Exception {
            // A fresh UUID, so every message in a test has its own id for lookups.
            String id = UUID.randomUUID().toString();
            xmpp.send(ChatTask.createMessage(JID.jidInstance(to), StanzaType.chat, "message", id,
                    String.valueOf(System.currentTimeMillis()), null, body(text)));
            return id;
        }

        /** The receipt lee's app sends for a message received. */
        void answer(tigase.jaxmpp.core.client.xmpp.stanzas.Message message, String status) throws Exception {
            // Sent to the sender's bare JID with the given status as type, echoing the received
            // body's id and time; the received body is passed for both remaining arguments.
            xmpp.send(ChatTask.createMessage(JID.jidInstance(message.getFrom().getBareJid()), StanzaType.chat, status,
                    bodyAttr(message, "id"), bodyAttr(message, "time"), message.getBody(), message.getBody()));
        }

        /**
         * Returns the first recorded stanza, in arrival order, that satisfies the predicate.
         */
        tigase.jaxmpp.core.client.xmpp.stanzas.Message await(Predicate<tigase.jaxmpp.core.client.xmpp.stanzas.Message> which) {
            // A list carries the match out of the lambda, since a lambda cannot assign a local
            // variable.
            List<tigase.jaxmpp.core.client.xmpp.stanzas.Message> found = new ArrayList<>();
            waitUntil(() -> {
                for (tigase.jaxmpp.core.client.xmpp.stanzas.Message m : received) {
                    if (which.test(m)) {
                        found.add(m);
                        return true;
                    }
                }
                return false;
            });
            return found.get(0);
        }

        tigase.jaxmpp.core.client.xmpp.stanzas.Message receipt(String status, String id) {
            // A receipt is a stanza whose body attributes give the status as type and the original
            // message's id.
            return await(m -> status.equals(bodyAttr(m, "type")) && id.equals(bodyAttr(m, "id")));
        }
    }
}
