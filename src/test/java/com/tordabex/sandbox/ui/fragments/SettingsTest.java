/*
 * These tests walk the app from the loading screen through login into the settings opened from the
 * account tab, against the local backend and XMPP servers. login() follows the loading screen to
 * the login screen, and settings() logs in and opens the settings. settings() builds the settings
 * screen from its started intent in a controller of its own, so a language change can recreate it.
 * update() opens the update screen and waits for its check to finish. Tests that republish the app
 * version put the returned seed back in finally, so later tests see the original release.
 */
package com.tordabex.sandbox.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.GetResourceUtil;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.LocalServers;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sandbox.backend.BackendServer;
import sandbox.backend.XmppClient;

/**
 * Settings from the account tab: notifications off and on again, the language, and the update
 * check against the backend's app versions (a newer one downloaded and offered, none newer, a
 * download that fails).
 */
public class SettingsTest extends AppTest {

    /**
     * Blocks until the screen has recorded a started activity, then returns what AppTest's follow
     * gives for it.
     */
    private static Activity next(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /**
     * isInstance is false for a null fragment and short-circuits, so isResumed is never called
     * before a fragment is attached.
     */
    private static void shows(Activity screen, Class<?> fragment) {
        BaseActivity activity = (BaseActivity) screen;
        waitUntil(() -> fragment.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().isResumed());
    }

    /** The login screen the app starts on. */
    private static LoginActivity login() {
        // setup() brings LoadingActivity to resumed; the screen it starts is taken to be the login
        // screen.
        return (LoginActivity) next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
    }

    /** Logs in (user null: as a guest) and opens the settings from the account tab. */
    private static ActivityController<?> settings(LoginActivity login, String user, String password) {
        // A null user takes the guest entry. Any other user clicks the mode switch, fills name and
        // password, then presses login.
        if (user == null) {
            login.findViewById(R.id.tv_guest).performClick();
        } else {
            login.findViewById(R.id.tv_switch_mode).performClick();
            ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
            ((EditText) login.findViewById(R.id.et_password)).setText(password);
            login.findViewById(R.id.bt_login).performClick();
        }
        MainActivity main = (MainActivity) next(login);
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(3).select();
        // The settings row exists only once the account tab's fragment has made its view; clicking
        // earlier would hit null.
        waitUntil(() -> main.findViewById(R.id.twdap_settings) != null);
        main.findViewById(R.id.twdap_settings).performClick();
        // kept as built, so the screen can be recreated in another language
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Unlike the peek above, this call consumes the intent, so the controller built from it is
        // the only copy of this screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<?> settings = Robolectric.buildActivity(DetailActivityNoCollapsing.class, intent).setup();
        shows(settings.get(), FragmentSettings.class);
        return settings;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsSwitchedOffShowNoMessageAndOnAgainDo() throws IOException {
        // Notifications need a logged-in user; a guest would have no XMPP session.
        Activity settings = settings(login(), "lee@sandbox.test", "sandbox2").get();
        // Messages sent before the service is logged on could not reach the app.
        waitUntil(ConnectionController::isServiceLogOn);
        // The "@localhost" domain matches the domain the sender's XmppClient uses in message().
        String me = CurrentSession.getCurrentUserXMPPUsername() + "@localhost";
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first click turns notifications off, which assumes the switch starts on.
        settings.findViewById(R.id.sw_notifications).performClick();
        message(me, "while off");
        // the app reads its stanzas in turn: this one in means the one before was handled
        message(me, "still off");
        // The test clock moves 1.5 s, past the service's one-second delay, so any notification
        // would already be posted; a count of 0 shows none was.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(0, shadowOf(manager).size());

        settings.findViewById(R.id.sw_notifications).performClick();
        message(me, "on again");
        // the service posts its notifications a second after the last message (on the test clock)
        waitUntil(() -> {
            // Each poll moves the clock 1.5 s, so the delayed post for "on again" can happen
            // between checks.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            return shadowOf(manager).size() == 1 && "on again".contentEquals(
                    shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        });
    }

    /** A chat message to the user from a new XMPP account, once the app has taken it in. */
    private static void message(String to, String body) throws IOException {
        // The first 8 characters of a random UUID give a fresh account name per message, so
        // register never meets an existing node.
        String node = "profile-sender-" + UUID.randomUUID().toString().substring(0, 8);
        try (XmppClient sender = new XmppClient("127.0.0.1", LocalServers.XMPP_PORT, "localhost")) {
            sender.register(node, "secret");
            sender.login(node, "secret");
            sender.drain();
            // The body is placed into the XML unescaped, so callers must pass text without markup
            // characters.
            sender.send("<message type='chat' id='" + node + "' to='" + to + "'><body>" + body + "</body></message>");
            // The app creates a chat model for the sender's bare JID only after it has handled the
            // stanza, which makes this the "taken in" signal.
            waitUntil(() -> CurrentSession.getSingeChatModelByBareJIDString(node + "@localhost") != null);
        }
    }

    @Test
    public void newInstallIsInChineseThenEnglishIsChosenAndChineseAgain() {
        // Resetting to a new install before login makes the app start in its default language,
        // which the login label shows as Chinese.
        newInstall();
        LoginActivity login = login();
        assertEquals("登录", text(login, R.id.bt_login));
        ActivityController<?> settings = settings(login, null, null);
        assertEquals("中文", text(settings.get(), R.id.tv_language));
        // While the UI is Chinese, English is listed as "英文". After the switch, the list uses
        // English names, so "Chinese" is picked to go back.
        pickLanguage(settings, "英文", "English");
        assertEquals("en", GetResourceUtil.getLanguageStr());
        pickLanguage(settings, "Chinese", "中文");
        assertEquals("zh", GetResourceUtil.getLanguageStr());
    }

    /** Picks the language in the dialog; the screen is made again and shows it in that language. */
    private static void pickLanguage(ActivityController<?> settings, String name, String shown) {
        Activity before = settings.get();
        before.findViewById(R.id.ll_language).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Items are matched by their toString text. If none match, nothing is clicked and the
        // identity check below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The language change recreates the activity through posted work, which runs here.
        ShadowLooper.idleMainLooper();
        // Identity comparison shows the controller now holds a new activity, not the old one
        // redrawn.
        assertTrue(settings.get() != before);
        shows(settings.get(), FragmentSettings.class);
        assertEquals(shown, text(settings.get(), R.id.tv_language));
    }

    /** The update screen from the settings, once the backend's versions have been checked. */
    /** The update screen, once its check says this. */
    private static Activity update(String said) {
        // A guest login is enough to reach the update check.
        Activity settings = settings(login(), null, null).get();
        settings.findViewById(R.id.ll_check_update).performClick();
        Activity update = next(settings);
        shows(update, FragmentUpdate.class);
        // The version check is asynchronous, so the exact description marks its result.
        waitUntil(() -> text(update, R.id.tv_desc).equals(said));
        return update;
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws IOException {
        // The seeded backend offers 2.3.0 against the installed 2.2.7.
        Activity update = update("You have version 2.2.7. Version 2.3.0 is available.");
        assertEquals("Download", text(update, R.id.bt_update));
        update.findViewById(R.id.bt_update).performClick();
        waitUntil(() -> "Install".equals(text(update, R.id.bt_update)));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's handler, which starts the install intent.
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("Sandbox2.3.0.apk", apk.getName());
        // Reading release.json from the downloaded archive proves the file holds the backend's
        // 2.3.0 package, not just a file with the right name.
        try (ZipFile zip = new ZipFile(apk)) {
            String release = new String(zip.getInputStream(zip.getEntry("release.json")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(release, release.contains("\"version\":\"2.3.0\""));
        }
    }

    @Test
    public void noNewerVersionIsSaid() {
        // Publishing 2.2.7, the installed version, leaves nothing newer. The two strings returned
        // are published again in finally.
        String[] seed = LocalServers.start().publishApp("android", "2.2.7", null);
        try {
            Activity update = update("You have the latest version.");
            assertEquals("Check for updates", text(update, R.id.bt_update));
        } finally {
            LocalServers.start().publishApp("android", seed[0], seed[1]);
        }
    }

    @Test
    public void failedDownloadIsSaidAndCanBeTriedAgain() {
        BackendServer backend = LocalServers.start();
        // The URL points under the backend's "/nowhere/" path, which this test expects the
        // download to fail on.
        String[] seed = backend.publishApp("android", "2.4.0", System.getProperty("sandbox.server") + "/nowhere/xiehe-2.4.0.apk");
        try {
            Activity update = update("You have version 2.2.7. Version 2.4.0 is available.");
            update.findViewById(R.id.bt_update).performClick();
            // The button going back to "Download" marks the failure and leaves the download open
            // to another try.
            waitUntil(() -> "Download".equals(text(update, R.id.bt_update)));
            ShadowLooper.idleMainLooper();
            // The failure message is searched for across the whole window's view tree.
            assertTrue(findExactText(update.getWindow().getDecorView(), "The download failed") != null);
            // A failed download must leave no install dialog showing.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.publishApp("android", seed[0], seed[1]);
        }
    }
}
