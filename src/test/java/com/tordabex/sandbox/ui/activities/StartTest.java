/*
 * Walks the app from its launch screen through login, guest entry, a refused password, the next
 * start and logout, and checks which activity each step starts. Each test builds LoadingActivity
 * with launch(), and next() waits for the intent the current screen started and creates that
 * activity, so a test follows the chain one started screen at a time. What one login stores lasts
 * into a later launch() in the same test, which is how the second start shows the main screen with
 * no login. The WeChat test builds whatever activity the package manager resolves for WeChat's
 * answer, then pauses and resumes the login screen.
 */
package com.tordabex.sandbox.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.registration.fragments.FragmentWechatRegistrationStepOne;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app's start from its launcher: login, guest, a wrong password, the next start and logout; WeChat's login answer. */
public class StartTest extends AppTest {

    /**
     * setup() runs create, start and resume, so the loading screen has already begun its own
     * routing when this returns.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    /** Waits until the activity starts the next one, and creates it. */
    private static Activity next(Activity from) {
        // peek leaves the intent queued, so it is still there for follow to take.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /**
     * Returns the same login activity, so the call can be passed straight to next() once the login
     * button is clicked.
     */
    private static Activity login(LoginActivity login, String user, String password) {
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    @Test
    public void newStartReachesLoginAndUserReachesMainThenSkipsLogin() {
        Activity login = next(launch());
        assertEquals(LoginActivity.class, login.getClass());
        Activity main = next(login(((LoginActivity) login), "demo@sandbox.test", "sandbox1"));
        assertEquals(MainActivity.class, main.getClass());
        // The login screen finishes itself once the main screen is started.
        assertTrue(login.isFinishing());

        // A second launch, with the stored login, goes straight to the main screen.
        assertEquals(MainActivity.class, next(launch()).getClass());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = (LoginActivity) next(launch());
        login(login, "demo@sandbox.test", "wrong");
        // The login button is enabled again once the refused request has answered; only then does
        // the missing next activity show that nothing was started.
        waitUntil(() -> login.findViewById(R.id.bt_login).isEnabled());
        // getNextStartedActivity takes the intent off the queue; null means the login screen
        // started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void guestReachesMainAndNextStartToo() {
        LoginActivity login = (LoginActivity) next(launch());
        login.findViewById(R.id.tv_guest).performClick();
        assertEquals(MainActivity.class, next(login).getClass());
        assertEquals(MainActivity.class, next(launch()).getClass());
    }

    @Test
    public void logoutReturnsToLogin() {
        Activity main = next(login((LoginActivity) next(launch()), "demo@sandbox.test", "sandbox1"));
        BstXMPPPreferences prefs = BstXMPPPreferences.getInstance(main);
        // A successful login stores a non-zero REST user id, so the later zero shows that logout
        // cleared it.
        assertNotEquals(0, (int) prefs.getRestUserId());
        ((MainActivity) main).logout(false);
        assertEquals(LoginActivity.class, next(main).getClass());
        // the user's REST id goes with the credentials
        assertEquals(0, (int) prefs.getRestUserId());
    }

    @Test
    public void onlyTheAppItselfLogsOutByBroadcast() throws Exception {
        Activity main = next(login((LoginActivity) next(launch()), "demo@sandbox.test", "sandbox1"));
        BstXMPPPreferences prefs = BstXMPPPreferences.getInstance(main);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(main.getPackageManager()).installPackage(other);
        // The same logout intent is sent from another installed package's context; after idling,
        // the id is still stored, so that broadcast was ignored.
        main.createPackageContext(other.packageName, 0).sendBroadcast(BaseActivity.makeLogoutIntent(false));
        ShadowLooper.idleMainLooper();
        assertNotEquals(0, (int) prefs.getRestUserId());

        // The app's own broadcast does log out, which clears the id and starts the login screen.
        main.sendBroadcast(BaseActivity.makeLogoutIntent(false));
        assertEquals(LoginActivity.class, next(main).getClass());
        assertEquals(0, (int) prefs.getRestUserId());
    }

    /** WeChat answers a login request with this code: it starts the app's <application id>.wxapi.WXEntryActivity. */
    private static void wechatAnswers(String code) throws Exception {
        Intent answer = new Intent().setClassName("com.sandhill.xiehe", "com.sandhill.xiehe.wxapi.WXEntryActivity")
            .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_sendauth_resp_token", code);
        // The answer is resolved through the app's manifest; the entry must be exported to be
        // started from outside the app.
        ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0).activityInfo;
        assertTrue(entry.exported);
        // targetActivity is the class behind the resolved entry, so it is loaded by name and built
        // with the answer intent.
        Activity wx = Robolectric.buildActivity(Class.forName(entry.targetActivity).asSubclass(Activity.class), answer).setup().get();
        // The entry activity finishes after handling the answer.
        assertTrue(wx.isFinishing());
    }

    @Test
    public void wechatAnswerOpensTheWechatSignUpForAnUnknownUserAndLogsInAKnownOne() throws Exception {
        // The login screen is paused while the answer arrives and resumed afterwards; the test
        // expects that resume to start the next screen.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().pause();
        wechatAnswers("wechat-unknown");
        // An unknown code leads to the no-collapsing detail screen, which must end up showing the
        // first WeChat registration step.
        DetailActivityNoCollapsing signUp = (DetailActivityNoCollapsing) next(login.resume().get());
        waitUntil(() -> signUp.getCurrentFragment() instanceof FragmentWechatRegistrationStepOne);

        // A second answer with a known code is handled the same way, through a fresh pause and
        // resume, and this time leads to the main screen.
        wechatAnswers("wechat-noah");
        assertEquals(MainActivity.class, next(login.pause().resume().get()).getClass());
    }
}
