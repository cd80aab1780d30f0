/*
 * Drives the app's sign-up and password-reset screens under Robolectric. Each flow starts from
 * whatever LoadingActivity launches, and each later screen is reached through next, which waits
 * until an activity start is queued and returns what follow makes of it. The helpers build on one
 * another: open clicks a login-screen link and waits for the expected fragment to be resumed,
 * askCode sends a code request and reads the issued code from BackendServer, and signUp walks
 * through code, password, welcome and initial profile to MainActivity. send treats bt_next being
 * enabled again as the sign that a request has finished. newAccount is public so that other tests
 * can create an email account without going through the UI.
 */
package com.tordabex.sandbox.modules.registration.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.UsernameType;
import com.tordabex.sandbox.network.RequestFactoryTest.Answer;
import com.tordabex.sandbox.network.serverRequests.RegistrationRequests;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;
import com.tordabex.sandbox.ui.activities.PostRegistrationFragment;
import com.tordabex.sandbox.ui.fragments.FragmentForgotPassword;
import com.tordabex.sandbox.ui.fragments.FragmentInitialProfile;
import com.tordabex.sandbox.ui.fragments.FragmentResetPassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sandbox.backend.BackendServer;

/**
 * Signing up from the login screen with a phone number (its country code picked) and with an
 * email, a refused code, and a forgotten password reset; each new password then logs in.
 */
public class RegistrationTest extends AppTest {

    /**
     * The start is awaited rather than read at once, since a screen may start the next activity
     * only after asynchronous work.
     */
    private static Activity next(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    private static LoginActivity loginScreen() {
        // The first activity LoadingActivity starts is cast to LoginActivity, so the test fails
        // with a ClassCastException if loading leads anywhere else.
        return (LoginActivity) next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
    }

    /** Opens a screen of the login screen's links (sign-up, forgotten password). */
    private static BaseActivity open(LoginActivity login, int link, Class<?> fragment) {
        login.findViewById(link).performClick();
        BaseActivity screen = (BaseActivity) next(login);
        shows(screen, fragment);
        return screen;
    }

    private static void shows(BaseActivity screen, Class<?> fragment) {
        // Both the fragment type and isResumed are required, so a fragment that is attached but
        // not yet resumed does not end the wait; getCurrentFragment is called again on each poll
        // because it changes as the screen moves on.
        waitUntil(() -> fragment.isInstance(screen.getCurrentFragment()) && screen.getCurrentFragment().isResumed());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks a button that sends a request, and waits for the answer (the views are enabled again). */
    private static void send(Activity screen, int id) {
        View button = screen.findViewById(id);
        button.performClick();
        // The wait watches bt_next whichever button was clicked, so send is only used on screens
        // that have a bt_next.
        waitUntil(() -> screen.findViewById(R.id.bt_next).isEnabled());
    }

    /** Asks for a code for the user name typed in, and returns the code the backend sent. */
    private static String askCode(Activity screen, String user) {
        type(screen, R.id.et_user_name, user);
        send(screen, R.id.bt_get_captcha);
        // The code is read only after the request has completed, so it is the one the server just
        // issued for this user.
        return BackendServer.lastCode(user);
    }

    private static void setPassword(BaseActivity screen, String password) {
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_password_confirm, password);
        // bt_next is clicked without waiting here; callers follow this with shows for the fragment
        // that should come next.
        screen.findViewById(R.id.bt_next).performClick();
    }

    /** From the sign-up form to the main screen: code, password, welcome, initial profile. */
    private static MainActivity signUp(BaseActivity screen, String user, String password) {
        type(screen, R.id.et_captcha, askCode(screen, user));
        send(screen, R.id.bt_next);
        shows(screen, FragmentStandardRegistrationStepTwo.class);
        setPassword(screen, password);
        shows(screen, PostRegistrationFragment.class);
        // The welcome fragment's button moves on without a request, so a plain click is enough
        // here.
        screen.findViewById(R.id.bt_next).performClick();
        shows(screen, FragmentInitialProfile.class);
        type(screen, R.id.et_name, "New Member");
        screen.findViewById(R.id.bt_next).performClick();
        // After the name is filled in and next is pressed, the next started activity must be
        // MainActivity, or the cast fails.
        return (MainActivity) next(screen);
    }

    /** Logs in on the login screen, whose user name (and country code) the last login left there. */
    private static void logInAgain(LoginActivity login, String user, String password) {
        // The user name field must still hold this user, because the login screen keeps the last
        // name used; the test fails here if the field was cleared.
        assertEquals(user, ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
        type(login, R.id.et_password, password);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void phoneSignUpWithPickedCountryCodeReachesMainAndLogsInAgain() {
        BaseActivity signUp = open(loginScreen(), R.id.tv_register, FragmentStandardRegistrationStepOne.class);
        signUp.findViewById(R.id.tv_phone_code).performClick();
        Intent request = shadowOf(signUp).peekNextStartedActivityForResult().intent;
        Activity picker = follow(signUp);
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.rv_items);
        // Waits for all six country codes and at least three laid-out rows, so that Hong Kong,
        // third in name order, is among the visible children before the loop looks for it.
        waitUntil(() -> rows.getAdapter().getItemCount() == 6 && rows.getChildCount() > 2);
        // sorted by name: China, Germany, Hong Kong, ...
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only rows on screen are searched; clicking the matching row makes the picker set its
            // result.
            if ("Hong Kong".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.performClick();
            }
        }
        // The picker's result code and intent are handed back to the sign-up screen through
        // receiveResult, as if the picker had finished and returned to it.
        shadowOf(signUp).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("852", ((TextView) signUp.findViewById(R.id.tv_phone_code)).getText().toString());

        MainActivity main = signUp(signUp, "13900000010", "phonepass");
        main.logout(false);
        LoginActivity login = (LoginActivity) next(main);
        // After logout, the login screen still shows 852, so the picked country code outlives the
        // session.
        assertEquals("852", ((TextView) login.findViewById(R.id.tv_phone_code)).getText().toString());
        logInAgain(login, "13900000010", "phonepass");
    }

    @Test
    public void emailSignUpReachesMainAndLogsInAgain() {
        BaseActivity signUp = open(loginScreen(), R.id.tv_register, FragmentStandardRegistrationStepOne.class);
        // iv_mail switches the form to email sign-up, so the user name typed next is an email
        // address.
        signUp.findViewById(R.id.iv_mail).performClick();
        MainActivity main = signUp(signUp, "new.member@sandbox.net", "mailpass");
        main.logout(false);
        logInAgain((LoginActivity) next(main), "new.member@sandbox.net", "mailpass");
    }

    @Test
    public void wrongCodeIsRefusedWithItsMessage() {
        BaseActivity signUp = open(loginScreen(), R.id.tv_register, FragmentStandardRegistrationStepOne.class);
        signUp.findViewById(R.id.iv_mail).performClick();
        String code = askCode(signUp, "wrong.code@sandbox.net");
        // Chooses a code that is sure to differ from the real one: if the backend issued 000000,
        // then 000001 is typed, and otherwise 000000.
        type(signUp, R.id.et_captcha, code.equals("000000") ? "000001" : "000000");
        send(signUp, R.id.bt_next);
        // The server's message must appear somewhere in the window, and the screen must stay on
        // step one.
        assertTrue(findExactText(signUp.getWindow().getDecorView(), "the verify code is wrong or expired") != null);
        assertTrue(signUp.getCurrentFragment() instanceof FragmentStandardRegistrationStepOne);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        // The account is created through requests alone, so the test starts at the login screen
        // with a known old password.
        newAccount("forgetful@sandbox.net", "oldpass");
        LoginActivity login = loginScreen();
        BaseActivity forgot = open(login, R.id.tv_forgot_password, FragmentForgotPassword.class);
        forgot.findViewById(R.id.iv_mail).performClick();
        type(forgot, R.id.et_captcha, askCode(forgot, "forgetful@sandbox.net"));
        send(forgot, R.id.bt_next);
        shows(forgot, FragmentResetPassword.class);
        setPassword(forgot, "newpass");
        // Waits for the reset screen to finish, which returns control to the login activity
        // obtained earlier.
        waitUntil(forgot::isFinishing);

        // The login screen is switched to its other user-name mode before the email is typed,
        // since logInAgain checks the name field as it stands.
        login.findViewById(R.id.tv_switch_mode).performClick();
        type(login, R.id.et_user_name, "forgetful@sandbox.net");
        logInAgain(login, "forgetful@sandbox.net", "newpass");
    }

    /** Signs a user up through the app's requests alone, as the start of another job. */
    public static void newAccount(String email, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // submitRegistration makes the backend issue a code for the email, and verifyRegistration
        // then sends that code together with the password; each assertNull fails if its request
        // ended in onError.
        assertNull(Answer.of(a -> RegistrationRequests.submitRegistration(app, a, email, UsernameType.Email, "")).error);
        assertNull(Answer.of(a -> RegistrationRequests.verifyRegistration(app, a, email, BackendServer.lastCode(email),
                password, UsernameType.Email, "")).error);
    }
}
