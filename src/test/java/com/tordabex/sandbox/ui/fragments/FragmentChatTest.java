package com.tordabex.sandbox.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.akario.asynctasks.ChatTask;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.MD5Util;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.LocalServers;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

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

    private static JSONObject demo;
    private static JSONObject lee;
    private static JSONObject kim;

    private Jaxmpp other;
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void makeContacts() throws Exception {
        demo = restLogin("demo@sandbox.local", "sandbox1");
        lee = restLogin("lee@sandbox.local", "sandbox2");
        kim = signUp("kim@sandbox.local", "Kim Park", "sandbox3");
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
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(2).select();
        waitUntil(() -> findText(main.findViewById(R.id.rv_contacts), "Lee Chen") != null);
        Activity member = click(main, findText(main.findViewById(R.id.rv_contacts), "Lee Chen"));
        waitUntil(() -> member.findViewById(R.id.bt_send_message) != null);
        // the chat opens in the same screen host
        member.findViewById(R.id.bt_send_message).performClick();
        Activity chat = member;
        waitUntil(() -> chat.findViewById(R.id.et_chat_input) != null);

        String text = "hello " + UUID.randomUUID();
        send(chat, text);
        Message got = received.poll(20, TimeUnit.SECONDS);
        assertNotNull(got);
        assertTrue(got.getFirstChild("body").getValue(), got.getFirstChild("body").getValue().contains(text));

        String reply = "hi " + UUID.randomUUID();
        reply(demo, reply);
        View messages = chat.findViewById(R.id.rv_messages);
        waitUntil(() -> findText(messages, reply) != null);
    }

    //region the app
    private static MainActivity startMain() {
        LoginActivity login = (LoginActivity) next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("demo@sandbox.local");
        ((EditText) login.findViewById(R.id.et_password)).setText("sandbox1");
        login.findViewById(R.id.bt_login).performClick();
        MainActivity main = (MainActivity) next(login);
        waitUntil(ConnectionController::isServiceLogOn);
        return main;
    }

    /** The next activity started, created; a permission request (no activity of the app) is passed over. */
    private static Activity next(Activity from) {
        waitUntil(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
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

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "")
            + (v instanceof android.support.v7.widget.RecyclerView ? " items=" + ((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    private static View findText(View view, String text) {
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
        other.getConnectionConfiguration().setServer("127.0.0.1");
        other.getConnectionConfiguration().setPort(LocalServers.XMPP_PORT);
        other.getConnectionConfiguration().setUserJID(user.getString("jid"));
        other.getConnectionConfiguration().setUserPassword(MD5Util.mmd5(user.getString("client_id")));
        other.addListener(MessageModule.MessageReceived, (Listener<MessageModule.MessageEvent>) event -> {
            try {
                Message message = event.getMessage();
                if (message.getFirstChild("body") != null
                        && "message".equals(message.getFirstChild("body").getAttribute("type"))) {
                    received.add(message);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        other.login(true);
    }

    /** A text message in the app's stanza, as another app would send it. */
    private void reply(JSONObject to, String text) throws Exception {
        String content = ContentDataController.createMessageContentData(text, null).toString();
        other.send(ChatTask.createMessage(JID.jidInstance(to.getString("jid")), StanzaType.chat, "message",
                UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis()), null, content));
    }
    //endregion

    //region the backend's REST
    private static JSONObject restLogin(String user, String password) throws Exception {
        String auth = Base64.getEncoder().encodeToString((user + ":" + MD5Util.mmd5(password)).getBytes(StandardCharsets.UTF_8));
        return (JSONObject) rest("POST", "/client/auth/login", null, "{}", "sandboxclientauthorization", auth);
    }

    /** Signs up (the code the backend "sent"), then logs in; an existing account just logs in. */
    private static JSONObject signUp(String email, String name, String password) throws Exception {
        try {
            return restLogin(email, password);
        } catch (IllegalStateException notYet) {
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
            request = (JSONObject) rest("POST", "/client/buddies/requests", a.getString("token"),
                    new JSONObject().put("user_id", b.getInt("user_id")).toString());
        } catch (IllegalStateException already) {
            return;
        }
        rest("PATCH", "/client/buddies/requests/" + request.getInt("id"), b.getString("token"),
                "[{\"op\":\"add\",\"path\":\"/status\",\"value\":\"accepted\"}]");
    }

    private static Object rest(String method, String path, String token, String body, String... header) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sandbox.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-HTTP-Method-Override", method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (header.length == 2) {
            c.setRequestProperty(header[0], header[1]);
        }
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(bytes);
        }
        String text = bytes.toString(StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + status + " " + text);
        }
        return text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }
    //endregion
}
