/*
 * Exercises the chat screens of the logged-in demo user against a second XMPP client that the test
 * connects as another seed user. Before the class runs, rest() logs seed users in over the
 * backend's REST API, signs up a third user when needed, and makes the demo user a contact of both
 * others; the JSON answers keep each user's jid, token, user id and client id for later use.
 * connectOther() logs the other client in and queues each incoming message whose body has type
 * "message"; otherGets() takes from that queue and say() sends the app's stanza back. Each test
 * logs in through startMain(), and closeOther() disconnects the other client after every test.
 */
package com.tordabex.sandbox.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caltevan.akario.asynctasks.ChatTask;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.db.models.MutedGroupChatsDB;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.MD5Util;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.LocalServers;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.observer.Listener;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * The chat screens from the main screen, as the demo user. The other side is the second seed user
 * on a plain XMPP client of the test (the jaxmpp stand-in), speaking the app's chat stanzas; a third
 * user, signed up through the backend, makes the second contact of a group. The contacts are made
 * through the backend's REST as the app would (a request, then its acceptance).
 */
public class FragmentChatTest extends AppTest {

    /**
     * The REST login answers for the three users, filled once in makeContacts and read by every
     * test.
     */
    private static JSONObject demo;
    private static JSONObject lee;
    private static JSONObject kim;

    /**
     * Set by connectOther; it stays null in tests that do not connect it, which closeOther checks.
     */
    private Jaxmpp other;
    /**
     * Filled by the client's listener on its own thread and drained by otherGets on the test
     * thread, hence a blocking queue.
     */
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void makeContacts() throws Exception {
        demo = restLogin("demo@sandbox.test", "sandbox1");
        lee = restLogin("lee@sandbox.test", "sandbox2");
        kim = signUp("kim@sandbox.local", "Kim Park", "sandbox3");
        // befriend returns quietly for contacts who are already buddies, so the class can run
        // again against the same backend.
        befriend(demo, lee);
        befriend(demo, kim);
    }

    @After
    public void closeOther() throws Exception {
        if (other != null) {
            other.disconnect();
        }
    }

    @Test
    public void contactOpensChatWhereTextReachesOtherAndReplyArrives() throws Exception {
        connectOther(lee);
        Activity chat = openChatWithLee(startMain());

        // A random suffix keeps the text unique, so a match cannot come from an earlier run's
        // message.
        String text = "hello " + UUID.randomUUID();
        send(chat, text);
        // contains is used because the body carries the app's content data around the text, not
        // the bare text.
        assertTrue(body(otherGets()).contains(text));

        String reply = "hi " + UUID.randomUUID();
        // say() sends from the other client to the demo user's jid.
        say(demo, reply);
        waitUntil(() -> findText(chat.findViewById(R.id.rv_messages), reply) != null);
    }

    @Test
    public void chatListShowsLastMessageAndUnreadCountAndOpensTheChat() throws Exception {
        connectOther(kim);
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(1).select();
        // the new contact's chat (its acceptance) is listed
        waitLater(() -> row(main.findViewById(R.id.rv_chat_list), "Kim Park") != null);
        // each new message becomes the last one shown, and adds to the unread count
        String first = "first " + UUID.randomUUID();
        say(demo, first);
        // The first message gives an unread count of 1 and the second a count of 2, each shown as
        // the row's last message.
        waitLater(() -> listShows(main, "Kim Park", first, "1"));
        String last = "second " + UUID.randomUUID();
        say(demo, last);
        waitLater(() -> listShows(main, "Kim Park", last, "2"));

        Activity chat = click(main, row(main.findViewById(R.id.rv_chat_list), "Kim Park"));
        waitUntil(() -> findText(chat.findViewById(R.id.rv_messages), last) != null);
        // opening the chat reads its messages
        waitUntil(() -> MessageDBController.getUnreadMessageCountByReceiver(chat, JID.jidInstance(kim.optString("jid"))) == 0);
    }

    @Test
    public void pictureIsUploadedShownAndOpensFullScreen() throws Exception {
        connectOther(lee);
        Activity chat = openChatWithLee(startMain());
        File picture = new File(chat.getCacheDir(), "picture.jpg");
        // A plain 40 by 30 JPEG is written into the app's cache directory as the picture to send.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        chat.findViewById(R.id.btn_chat_popup).performClick();
        // the action grid ignores a tap within a second of the last one, or of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View cell = findText(chat.findViewById(R.id.vp_action), chat.getString(R.string.chataction_picture));
        // The text matched lies inside the grid cell, so the search climbs to the cell that is the
        // grid's direct child.
        while (!(cell.getParent() instanceof GridView)) {
            cell = (View) cell.getParent();
        }
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source dialog is the choice that starts the ACTION_GET_CONTENT pick
        // checked below.
        source.getListView().performItemClick(null, 1, 0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick answers with the file's URI, as a gallery would.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the other user gets the download of the uploaded file
        JSONObject shared = new JSONObject(body(otherGets()));
        assertEquals("image/jpeg", shared.getString("type"));
        // The downloaded bytes equal the file's bytes, so the upload carried the picture
        // unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(shared.getString("url")));
        waitUntil(() -> shown(chat.findViewById(R.id.rv_messages), R.id.iv_chat_content) != null);

        ((View) shown(chat.findViewById(R.id.rv_messages), R.id.iv_chat_content).getParent()).performClick();
        waitUntil(() -> current(chat) instanceof FragmentShowMedia);
        assertEquals(shared.getString("url"), current(chat).getArguments().getString("url"));
        assertNotNull(chat.findViewById(R.id.iv_media));
    }

    @Test
    public void messageThatFailedIsResentFromItsRow() throws Exception {
        connectOther(lee);
        Activity chat = openChatWithLee(startMain());
        // The connection is dropped so that the next send fails and the row shows its unsent mark.
        CurrentSession.getConnection().disconnect();
        String text = "offline " + UUID.randomUUID();
        send(chat, text);
        waitUntil(() -> unsent(chat, text).getVisibility() == View.VISIBLE);

        // the service logs in again a few seconds after the connection dropped
        waitLater(ConnectionController::isServiceLogOn);
        unsent(chat, text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(body(otherGets()).contains(text));
        waitUntil(() -> unsent(chat, text).getVisibility() == View.GONE);
    }

    @Test
    public void pushToTalkReleasedAtOnceSendsNothing() throws Exception {
        Activity chat = openChatWithLee(startMain());
        chat.findViewById(R.id.btn_voice_input).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View talk = chat.findViewById(R.id.btn_push_to_talk);
        // the recording task is held back until the press is released
        List<Runnable> tasks = new CopyOnWriteArrayList<>();
        // Async tasks are collected in a list instead of being run, so nothing runs between the
        // press and the release.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Down and up carry the same zero times, so the press has no length and counts as too
        // short.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(chat.getString(R.string.toast_recording_too_short), ShadowToast.getTextOfLatestToast());
        // The held tasks run after the release and the looper is idled for what they post; the
        // executor is then reset so later tasks run as usual.
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // no upload of a recording began
        assertEquals(View.GONE, chat.findViewById(R.id.pb_upload).getVisibility());
    }

    /** The unsent mark of my message with this text. */
    private static View unsent(Activity chat, String text) {
        View row = row(chat.findViewById(R.id.rv_messages), text);
        // When no row shows the text yet, a new detached View is returned instead of null, so
        // callers can read its visibility or click it without a null check.
        return row == null ? new View(chat) : row.findViewById(R.id.rl_error_body);
    }

    @Test
    public void groupOfTwoContactsIsRenamedLosesAMemberIsMutedAndQuit() throws Exception {
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(1).select();
        // The add button is only present once the chat list tab has laid out.
        waitUntil(() -> main.findViewById(R.id.fab_add) != null);
        Activity create = click(main, main.findViewById(R.id.fab_add));
        waitUntil(() -> row(create.findViewById(R.id.rv_items), "Kim Park") != null
                && row(create.findViewById(R.id.rv_items), "Lee Chen") != null);
        row(create.findViewById(R.id.rv_items), "Kim Park").findViewById(R.id.cb_check).performClick();
        row(create.findViewById(R.id.rv_items), "Lee Chen").findViewById(R.id.cb_check).performClick();
        // The done item creates the group, and the group's chat opens inside the same screen.
        shadowOf(create).clickMenuItem(R.id.item_done);
        waitUntil(() -> current(create) instanceof FragmentChat);
        // The group model is read from the "fragment_object" argument of that chat fragment.
        GroupChatModel group = (GroupChatModel) current(create).getArguments().getSerializable("fragment_object");

        shadowOf(create).clickMenuItem(R.id.action_group_detail);
        Activity detail = next(create);
        waitUntil(() -> row(detail.findViewById(R.id.ll_members), "Kim Park") != null);
        detail.findViewById(R.id.ll_group_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findText(rename.getWindow().getDecorView(), group.getDisplayName())).setText("Coffee club");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Coffee club".contentEquals(((TextView) detail.findViewById(R.id.tv_group_name)).getText()));

        row(detail.findViewById(R.id.ll_members), "Kim Park").findViewById(R.id.bt_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> row(detail.findViewById(R.id.ll_members), "Kim Park") == null);
        assertNotNull(row(detail.findViewById(R.id.ll_members), "Lee Chen"));

        detail.findViewById(R.id.sw_mute).performClick();
        // Muting is stored in the muted group chats table, keyed by the group's jid string.
        waitUntil(() -> new MutedGroupChatsDB(detail).exist(group.getJIDString()));
        assertTrue(((CompoundButton) detail.findViewById(R.id.sw_mute)).isChecked());

        detail.findViewById(R.id.bt_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        // After quitting, the session no longer knows the group by its room jid.
        assertNull(CurrentSession.getGroupChatModelByRoomJID(group.getBareJID()));
    }

    //region the app
    private static MainActivity startMain() {
        LoginActivity login = (LoginActivity) next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("demo@sandbox.test");
        ((EditText) login.findViewById(R.id.et_password)).setText("sandbox1");
        login.findViewById(R.id.bt_login).performClick();
        MainActivity main = (MainActivity) next(login);
        // Waits until the XMPP service is logged on, so messages can go out as soon as a chat
        // opens.
        waitUntil(ConnectionController::isServiceLogOn);
        return main;
    }

    /** Contacts tab, the contact's profile, "send message": the chat opens in the profile's screen host. */
    private static Activity openChatWithLee(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(2).select();
        waitUntil(() -> row(main.findViewById(R.id.rv_contacts), "Lee Chen") != null);
        // click() climbs from the name text to the row view that takes the click.
        Activity member = click(main, findText(main.findViewById(R.id.rv_contacts), "Lee Chen"));
        waitUntil(() -> member.findViewById(R.id.bt_send_message) != null);
        member.findViewById(R.id.bt_send_message).performClick();
        // The chat fragment replaces the profile in the same screen's container, so the member
        // activity is returned as the chat.
        waitUntil(() -> current(member) instanceof FragmentChat && member.findViewById(R.id.et_chat_input) != null);
        return member;
    }

    /** The chat list's row of this chat shows the message and this unread count (the list refreshes a moment after a change). */
    private static boolean listShows(MainActivity main, String chat, String message, String unread) {
        View row = row(main.findViewById(R.id.rv_chat_list), chat);
        // tv_value is the row's unread count, compared as text.
        return findText(row, message) != null && unread.contentEquals(((TextView) row.findViewById(R.id.tv_value)).getText());
    }

    private static Fragment current(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Like waitUntil, while the clock moves on (for what the app posts with a delay). */
    private static void waitLater(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each poll moves the main looper's clock on by 200 ms, so what the app posted with a
            // delay runs; plain waiting would never reach it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The next activity started, created; a permission request (no activity of the app) is passed over. */
    private static Activity next(Activity from) {
        waitUntil(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            // An intent with no component is not an activity of the app; it is taken off the queue
            // and waiting goes on.
            if (intent != null && intent.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return intent != null;
        });
        return follow(from);
    }

    /** Clicks the view (or the nearest parent that takes clicks) and creates the activity it starts. */
    private static Activity click(Activity activity, View view) {
        // Climbs to the nearest ancestor with a click listener, since the found view is often
        // plain text inside a clickable row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return next(activity);
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    /** The child of the list that shows this text. */
    private static View row(View list, String text) {
        View view = findText(list, text);
        // Climbs from the matched view to the list's direct child, or returns null when nothing
        // matched.
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown view with this id. */
    private static View shown(View view, int id) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with a text that contains this one. */
    private static View findText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The first match in depth-first order wins, and a text that only contains the searched
        // one also matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    //endregion

    //region the other user
    private void connectOther(JSONObject user) throws Exception {
        other = new Jaxmpp();
        // The other client connects to the local XMPP server on the port LocalServers uses.
        other.getConnectionConfiguration().setServer("127.0.0.1");
        other.getConnectionConfiguration().setPort(LocalServers.XMPP_PORT);
        other.getConnectionConfiguration().setUserJID(user.getString("jid"));
        // The password is MD5Util.mmd5 of the client_id from that user's REST login.
        other.getConnectionConfiguration().setUserPassword(MD5Util.mmd5(user.getString("client_id")));
        other.addListener(MessageModule.MessageReceived, (Listener<MessageModule.MessageEvent>) event -> {
            try {
                Message message = event.getMessage();
                // Only messages whose body has the type attribute "message" are queued, so other
                // kinds of stanza are not returned by otherGets.
                if (message.getFirstChild("body") != null
                        && "message".equals(message.getFirstChild("body").getAttribute("type"))) {
                    received.add(message);
                }
            } catch (Exception e) {
                // A failure to read the stanza is rethrown unchecked, because the listener cannot
                // throw checked exceptions.
                throw new IllegalStateException(e);
            }
        });
        other.login(true);
    }

    /** The next message the other user gets (the app works on while waiting). */
    private Message otherGets() {
        waitUntil(() -> !received.isEmpty());
        return received.poll();
    }

    private static String body(Message message) throws Exception {
        // The body's value, which holds the app's content data.
        return message.getFirstChild("body").getValue();
    }

    /** A text message in the app's stanza, as another app would send it. */
    private void say(JSONObject to, String text) throws Exception {
        // The text is wrapped in the app's content data, then sent in a chat stanza with a fresh
        // id and the current time.
        String content = ContentDataController.createMessageContentData(text, null).toString();
        other.send(ChatTask.createMessage(JID.jidInstance(to.getString("jid")), StanzaType.chat, "message",
                UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis()), null, content));
    }
    //endregion

    //region the backend's REST
    private static JSONObject restLogin(String user, String password) throws Exception {
        // The header value is Base64 of the user, a colon, and MD5Util.mmd5 of the password; it
        // goes in the sandboxclientauthorization header.
        String auth = Base64.getEncoder().encodeToString((user + ":" + MD5Util.mmd5(password)).getBytes(StandardCharsets.UTF_8));
        return (JSONObject) rest("POST", "/client/auth/login", null, "{}", "sandboxclientauthorization", auth);
    }

    /** Signs up (the code the backend "sent"), then logs in; an existing account just logs in. */
    private static JSONObject signUp(String email, String name, String password) throws Exception {
        try {
            // A login refused by the backend makes rest() throw IllegalStateException, which here
            // means the account does not exist yet.
            return restLogin(email, password);
        } catch (IllegalStateException notYet) {
            // Registration comes in two calls: submit the address and name, then verify with the
            // code the backend last issued for that address, together with the hashed password.
            rest("POST", "/client/user/register/submit", null, new JSONObject().put("email", email).put("name", name).toString());
            rest("POST", "/client/user/register/verify", null, new JSONObject().put("email", email)
                    .put("code", sandbox.backend.BackendServer.lastCode(email)).put("password", MD5Util.mmd5(password)).toString());
            return restLogin(email, password);
        }
    }

    /** A buddy request from a, accepted by b; nothing when they are buddies already. */
    private static void befriend(JSONObject a, JSONObject b) throws Exception {
        JSONObject request;
        try {
            // The backend refuses a request between users who are already buddies, and rest()
            // turns that refusal into IllegalStateException.
            request = (JSONObject) rest("POST", "/client/buddies/requests", a.getString("token"),
                    new JSONObject().put("user_id", b.getInt("user_id")).toString());
        } catch (IllegalStateException already) {
            return;
        }
        // b accepts with a JSON Patch that sets the request's status to "accepted", sent with b's
        // token.
        rest("PATCH", "/client/buddies/requests/" + request.getInt("id"), b.getString("token"),
                "[{\"op\":\"add\",\"path\":\"/status\",\"value\":\"accepted\"}]");
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Object rest(String method, String path, String token, String body, String... header) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sandbox.server") + path).openConnection();
        // Every request goes out as POST, and the real verb travels in the X-HTTP-Method-Override
        // header.
        c.setRequestMethod("POST");
        c.setRequestProperty("X-HTTP-Method-Override", method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        // Only when exactly one name and one value are passed is the extra header set.
        if (header.length == 2) {
            c.setRequestProperty(header[0], header[1]);
        }
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // For status 400 and above the body is read from the error stream, so the backend's
        // message ends up in the exception.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(bytes);
        }
        String text = bytes.toString(StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + status + " " + text);
        }
        // The answer is parsed as an array when it starts with "[", and as an object otherwise.
        return text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }
    //endregion
}
