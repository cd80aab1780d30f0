/*
 * Robolectric tests that sign a new account up, log it in and drive the profile screens, building
 * each next activity by hand from the intent the app last started. Every test first calls
 * logInNewMember, which sets the main field that openProfile reads. open, back, shows and text are
 * the shared steps. open pauses the screen below and builds the started one, and back tears the
 * top screen down and resumes the one below. Each step that depends on the backend or the looper
 * goes through the inherited waitUntil with a condition on the views. Each test signs up under its
 * own email address.
 */
package com.tordabex.sandbox.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.registration.fragments.RegistrationTest;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * A new member edits the profile from the main screen: name and job title, a hobby, an experience
 * and an education, a stock avatar; the profile shows each change, also when opened again.
 */
public class UserProfileTest extends AppTest {

    /**
     * Set by logInNewMember and read by openProfile, so it stays null until a test has logged in.
     */
    private MainActivity main;

    /** Signs a new member up through the app's requests and logs in on the login screen. */
    private void logInNewMember(String email) {
        // The account exists before any screen opens; the same password is typed into the login
        // form below, so the two must change together.
        RegistrationTest.newAccount(email, "secret1");
        // Setting up LoadingActivity makes it start the next screen; open(null) builds whatever
        // activity that intent names, so the cast fails if the app routes anywhere but the login
        // screen.
        LoginActivity login = (LoginActivity) open(Robolectric.buildActivity(LoadingActivity.class).setup()).get();
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        // The login click starts MainActivity; open(null) waits for that intent and pauses
        // nothing, because no controller for the login screen is kept.
        login.findViewById(R.id.bt_login).performClick();
        main = (MainActivity) open(null).get();
    }

    /** The profile from the account tab, once its answer is shown. */
    private ActivityController<?> openProfile() {
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(3).select();
        // The account tab (index 3, the fourth tab) fills its content asynchronously, so the
        // current-user view is looked up again on each retry until it exists.
        waitUntil(() -> main.findViewById(R.id.bmv_current_user) != null);
        main.findViewById(R.id.bmv_current_user).performClick();
        // main is not paused here and stays resumed under the profile.
        ActivityController<?> profile = open(null);
        // Waiting on the fragment alone could read fields before the answer arrives; the visible
        // main container marks that the loaded profile is on screen.
        waitUntil(() -> shows(profile, FragmentUserProfile.class)
                && profile.get().findViewById(R.id.ll_main_container).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** The edit screen over the profile, its fields filled from the backend's answer. */
    private static void edit(ActivityController<?> profile) {
        profile.get().findViewById(R.id.bt_edit).performClick();
        // The member signed up with an email address, so an @ in the email field shows the edit
        // form has been filled, not just created.
        waitUntil(() -> shows(profile, FragmentEditUserProfile.class)
                && text(profile.get(), R.id.et_email).contains("@"));
    }

    @Test
    public void nameAndJobTitleAreSavedAndShownAgainWhenReopened() {
        logInNewMember("profile.name@sandbox.net");
        ActivityController<?> profile = openProfile();
        edit(profile);
        ((EditText) profile.get().findViewById(R.id.et_name)).setText("Ada Park");
        ((EditText) profile.get().findViewById(R.id.et_job_title)).setText("Architect");
        // Robolectric's activity shadow delivers the done menu item to the activity as a menu
        // selection.
        shadowOf(profile.get()).clickMenuItem(R.id.item_done);
        waitUntil(() -> shows(profile, FragmentUserProfile.class) && "Ada Park".equals(text(profile.get(), R.id.tv_name)));
        // The job title is read without waiting, so it must already be shown once the name has
        // updated.
        assertEquals("Architect", text(profile.get(), R.id.tv_job_title));
        profile.get().onBackPressed();
        // The controller is destroyed so the second openProfile builds a fresh profile activity,
        // and the values checked below come from a new load rather than the old views.
        profile.pause().stop().destroy();

        Activity again = openProfile().get();
        assertEquals("Ada Park", text(again, R.id.tv_name));
        assertEquals("Architect", text(again, R.id.tv_job_title));
    }

    @Test
    public void hobbyIsAddedAndRemoved() {
        logInNewMember("profile.hobby@sandbox.net");
        ActivityController<?> profile = openProfile();
        edit(profile);
        ActivityController<?> hobbies = hobbies(profile);
        ViewGroup all = (ViewGroup) hobbies.get().findViewById(R.id.ll_all_hobbies);
        // row throws an AssertionError if the catalogue has no Running entry.
        row(all, "Running").performClick();
        ViewGroup mine = (ViewGroup) hobbies.get().findViewById(R.id.ll_my_hobbies);
        // Of the six rows counted by hobbies, one moves to the member's list and five stay in the
        // catalogue.
        waitUntil(() -> mine.getChildCount() == 1 && all.getChildCount() == 5);
        // The hobbies screen has not finished itself, so back presses back on it before tearing it
        // down.
        back(hobbies, profile);
        // With one hobby the summary on the edit screen is exactly Running.
        waitUntil(() -> "Running".equals(text(profile.get(), R.id.tv_hobbies)));

        // A newly opened hobbies screen has to list the saved hobby, so the removal starts from a
        // freshly loaded list.
        hobbies = hobbies(profile);
        ViewGroup mineAgain = (ViewGroup) hobbies.get().findViewById(R.id.ll_my_hobbies);
        waitUntil(() -> mineAgain.getChildCount() == 1);
        row(mineAgain, "Running").findViewById(R.id.iv_delete).performClick();
        waitUntil(() -> mineAgain.getChildCount() == 0);
        back(hobbies, profile);
        // An empty summary after leaving shows that the removal reached the edit screen.
        waitUntil(() -> text(profile.get(), R.id.tv_hobbies).isEmpty());
    }

    /**
     * Opens the hobbies screen over the edit screen, pausing the profile, and waits until both
     * lists have loaded. It checks their sum of six because how the rows split between the two
     * lists depends on the member's hobbies.
     */
    private static ActivityController<?> hobbies(ActivityController<?> profile) {
        profile.get().findViewById(R.id.bt_edit_hobbies).performClick();
        ActivityController<?> hobbies = open(profile);
        // the catalogue (less the member's hobbies) and the member's own have come
        waitUntil(() -> ((ViewGroup) hobbies.get().findViewById(R.id.ll_all_hobbies)).getChildCount()
                + ((ViewGroup) hobbies.get().findViewById(R.id.ll_my_hobbies)).getChildCount() == 6);
        return hobbies;
    }

    @Test
    public void experienceAndEducationAreAddedAndRemoved() {
        logInNewMember("profile.records@sandbox.net");
        ActivityController<?> profile = openProfile();
        edit(profile);
        // The experience record is added and deleted first, and the education record goes through
        // the same path afterwards.
        addAndRemove(profile, R.id.bt_add_experience, R.id.ll_experiences, "Engineer at Sandbox");
        addAndRemove(profile, R.id.bt_add_education, R.id.ll_educations, "MSc at Tongji");
        profile.get().onBackPressed();
        waitUntil(() -> shows(profile, FragmentUserProfile.class));
        // With both records deleted, the profile hides both sections entirely (GONE), not just
        // empties them.
        assertEquals(View.GONE, profile.get().findViewById(R.id.itv_experiences).getVisibility());
        assertEquals(View.GONE, profile.get().findViewById(R.id.itv_educations).getVisibility());
    }

    /** Adds a record from 2019-03-01 on (its screen over the edit screen), then removes it. */
    private static void addAndRemove(ActivityController<?> profile, int add, int list, String detail) {
        profile.get().findViewById(add).performClick();
        ActivityController<?> record = open(profile);
        // Months are zero-based as in DatePickerDialog, so 2019, 2, 1 is 1 March 2019, which
        // appears below as 2019-03-01.
        pickDate(record.get(), R.id.tv_start_date, 2019, 2, 1);
        ((EditText) record.get().findViewById(R.id.et_detail)).setText(detail);
        shadowOf(record.get()).clickMenuItem(R.id.item_done);
        // The done item finishes the record screen once it is saved; back then sees isFinishing
        // and only tears the screen down and resumes the profile.
        waitUntil(() -> record.get().isFinishing());
        back(record, profile);
        ViewGroup rows = (ViewGroup) profile.get().findViewById(list);
        waitUntil(() -> rows.getChildCount() == 1);
        // No end date is picked, so the row reads start date, en dash, present, then the detail,
        // e.g. "2019-03-01 – present: Engineer at Sandbox".
        assertEquals("2019-03-01 \u2013 present: " + detail, text(rows.getChildAt(0), R.id.tv_value));

        // Deleting asks for confirmation; the latest dialog is the AlertDialog opened by this
        // click, and its positive button confirms the deletion.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows.getChildCount() == 0);
    }

    private static void pickDate(Activity screen, int view, int year, int month, int day) {
        screen.findViewById(view).performClick();
        // The latest dialog is the one the click just opened; updateDate sets its date before the
        // positive button confirms it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through its handler
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void stockAvatarIsUploadedAndShown() {
        logInNewMember("profile.avatar@sandbox.net");
        ActivityController<?> profile = openProfile();
        edit(profile);
        profile.get().findViewById(R.id.iv_avatar).performClick();
        ActivityController<?> images = open(profile);
        GridView grid = (GridView) images.get().findViewById(R.id.gv_images);
        // All six stock images must be in the grid before one is clicked by position.
        waitUntil(() -> grid.getAdapter().getCount() == 6);
        // the second stock avatar (seed image 2)
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitUntil(() -> images.get().isFinishing());
        back(images, profile);
        ImageView avatar = (ImageView) profile.get().findViewById(R.id.iv_avatar);
        // isColour idles the looper itself, so each retry moves Picasso's delivery forward until
        // the uploaded image is shown.
        waitUntil(() -> isColour(avatar.getDrawable(), "#5b9e4d"));

        profile.get().onBackPressed();
        waitUntil(() -> shows(profile, FragmentUserProfile.class));
        // Once the edit screen is left, the avatar inside the profile header must show the same
        // colour, so the new image reaches the profile view too.
        ImageView header = (ImageView) profile.get().findViewById(R.id.fip_header).findViewById(R.id.iv_avatar);
        waitUntil(() -> isColour(header.getDrawable(), "#5b9e4d"));
    }

    /**
     * Samples pixel (1, 1) and accepts it when each RGB channel is within 7 of the wanted colour.
     * For example, #5b9e4d is red 91, green 158, blue 77; a pixel of (95, 160, 70) passes, while a
     * red of 99 fails because |99 − 91| = 8.
     */
    private static boolean isColour(Drawable drawable, String colour) {
        // Picasso hands its results to the screen in batches 200 ms apart (on the test clock)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // null, or any drawable that is not a bitmap, gives false, so the wait keeps going until a
        // bitmap is set.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        int pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1);
        int want = Color.parseColor(colour);
        return Math.abs(Color.red(pixel) - Color.red(want)) < 8 && Math.abs(Color.green(pixel) - Color.green(want)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(want)) < 8;
    }

    /** The screen started over `from` (the login's next screen when null), from pausing while it shows. */
    private static ActivityController<?> open(ActivityController<?> from) {
        // peek leaves the intent queued, so the condition can be checked again on each retry
        // without using the intent up.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        if (from != null) {
            // from is paused only after the new intent exists, so a failed wait leaves the screen
            // below still resumed.
            from.pause();
        }
        // getNextStartedActivity removes the intent from the queue, so each start is built once
        // and the next open waits for a new one.
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The class comes from the intent's component, and the intent is handed on so the
            // built screen sees its extras; setup runs the screen through create, start and
            // resume.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            // A class the test cannot load turns into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The top screen has closed (or is closed with back): the one below shows again. */
    private static void back(ActivityController<?> top, ActivityController<?> below) {
        // A top screen that already finished itself, e.g. after done, gets no second back press.
        if (!top.get().isFinishing()) {
            top.get().onBackPressed();
        }
        top.pause().stop().destroy();
        // The screen below was only paused by open, so resume alone brings it back.
        below.resume();
    }

    private static boolean shows(ActivityController<?> screen, Class<?> fragment) {
        BaseActivity activity = (BaseActivity) screen.get();
        // The fragment has to be resumed, not only be of the given type, so a fragment that is
        // attached but not yet running does not count.
        return fragment.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().isResumed();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Same as the overload above, but searches only inside one view, such as a list row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first child whose tv_value text equals value exactly; if none matches, it fails
     * the test and names the missing value.
     */
    private static View row(ViewGroup rows, String value) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (value.equals(text(rows.getChildAt(i), R.id.tv_value))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + value);
    }
}
