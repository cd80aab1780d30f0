package com.tordabex.sandbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.contentdata.LanguageType;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.common.CurrentSession;
import com.caltevan.network.volley.BstXMPPApp;
import com.caltevan.utils.BstXMPPPreferences;

import com.tordabex.sandbox.network.SandboxXMPPService;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: the host's part. The stand-ins start before the application does (the app
 * reads the local-server setting once), the app's own XMPP service answers bindService, and answers
 * that arrive on the main looper are waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private ServiceController<SandboxXMPPService> service;

    @BeforeClass
    public static void startServers() {
        LocalServers.start();
    }

    @Before
    public void bindService() {
        if (Boolean.getBoolean("sandbox.log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        // the tests read the English texts: English is chosen first, as in the settings
        BstXMPPPreferences.getInstance(app).changeLanguage(LanguageType.ENGLISH);
        BstXMPPApp.applyLanguage(app);
        Intent intent = new Intent(app, SandboxXMPPService.class);
        service = Robolectric.buildService(SandboxXMPPService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SandboxXMPPService.class), service.get().onBind(intent));
    }

    /** As a new install: no language chosen yet, so the app's default (Chinese) applies. */
    public static void newInstall() {
        ReflectionHelpers.setStaticField(BstXMPPPreferences.class, "prefer", null);
        RuntimeEnvironment.getApplication().getSharedPreferences(BstXMPPPreferences.packName, Context.MODE_PRIVATE)
                .edit().remove("language").commit();
    }

    /**
     * Logs out as the app does without a screen (the service's logout and the stored credentials), so
     * the next test starts anew: the app's singletons and session outlive a test.
     */
    @After
    public void logOut() throws Exception {
        BstXMPPPreferences prefs = BstXMPPPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.removeUserCredentials();
        prefs.setLoginType(null);
        Message logout = XMPPServiceController.getLogoutMessage();
        logout.arg1 = -1;
        new Messenger(service.get().onBind(null)).send(logout);
        // a login task still running ends first (it disconnects when it finds no credentials)
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> tasks.getActiveCount() == 0 && !ConnectionController.isServiceLogOn());
        CurrentSession.setCurrentUser(null);
        service.destroy();
    }

    /** Runs the main looper (Volley and the service answer there) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that this one started, created and resumed as Android would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text view in this tree that shows exactly this text, or null. */
    public static View findExactText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findExactText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
