/*
 * Drives the app under Robolectric from its loading screen through login to the main screen, then
 * checks what the community home shows and how an announcement push moves the notification badge.
 * loginToMain builds each next activity from the intent the one before it started, and the
 * companies tests reuse it to reach the main screen as a guest. texts and screen read results back
 * from the view tree and from a detail screen's fragment container. Both home tests share
 * showsHome and differ only in logging in as the demo user or as a guest. The announcement test
 * pauses and resumes the main screen around the announcement list.
 */
package com.tordabex.sandbox.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.akario.xmpp.ConnectionController;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.LocalServers;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;
import com.tordabex.sandbox.ui.fragments.FragmentAnnouncement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The community home of the main screen, and the announcements. */
public class CommunityTest extends AppTest {

    /** Launches the app and logs in through the login screen (user null: as a guest); the main screen reached. */
    public static ActivityController<MainActivity> loginToMain(String user, String password) {
        // The loading screen starts the login screen by itself, and the wait lets that start be
        // recorded before follow takes it.
        Activity launcher = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        LoginActivity login = (LoginActivity) follow(launcher);
        // A null user takes the guest link and leaves the password unused; otherwise
        // tv_switch_mode is clicked before the fields are filled and bt_login is pressed.
        if (user == null) {
            login.findViewById(R.id.tv_guest).performClick();
        } else {
            login.findViewById(R.id.tv_switch_mode).performClick();
            ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
            ((EditText) login.findViewById(R.id.et_password)).setText(password);
            login.findViewById(R.id.bt_login).performClick();
        }
        // Either path ends with the login screen starting another activity, whose intent is taken
        // here to build and set up MainActivity; the controller is returned so that callers can
        // pause and resume it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** The texts shown under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews add their text, and an EditText counts because it is a TextView.
        // A ViewGroup adds nothing itself but collects its children depth-first, each checked for
        // its own visibility. Example: a group holding a visible "A", a gone "B" and a nested
        // group with "C" gives ["A", "C"].
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The fragment a detail screen shows. */
    public static Fragment screen(DetailActivity detail) {
        // Whatever fragment currently sits in fl_container, or null when it holds none.
        return detail.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void homeShowsBannersNewsMembersAndCompaniesFromTheBackend() {
        showsHome(loginToMain("demo@sandbox.test", "sandbox1").get());
    }

    @Test
    public void guestHomeShowsBannersNewsMembersAndCompaniesToo() {
        showsHome(loginToMain(null, null).get());
    }

    private static void showsHome(MainActivity main) {
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_main);
        View news = main.findViewById(R.id.ll_news_container);
        View members = main.findViewById(R.id.bgv_members);
        View companies = main.findViewById(R.id.bgv_companies);
        // The condition covers all four sections at once, so the asserts below only read data that
        // has arrived from the backend: four banner pages, and some text under news, members and
        // companies.
        waitUntil(() -> banners.getAdapter().getCount() == 4 && !texts(news).isEmpty()
                && !texts(members).isEmpty() && !texts(companies).isEmpty());
        List<CharSequence> pages = new ArrayList<>();
        // A ViewPager keeps only its attached pages as children, so not all four pages need be
        // present; containsAll checks the two expected descriptions without requiring every page
        // or any order.
        for (int i = 0; i < banners.getChildCount(); i++) {
            pages.add(banners.getChildAt(i).getContentDescription());
        }
        assertTrue(pages.containsAll(List.of("Welcome to Sandbox", "Book a meeting room in the app")));
        // The news section is read as title and date pairs in the order shown, newest first.
        assertEquals(List.of("New space opens in Jing'an", "2024-06-10", "Startup night on Friday", "2024-06-03",
                "Members now get free coffee", "2024-05-20"), texts(news));
        assertTrue(texts(members).contains("Lee Chen"));
        assertTrue(texts(companies).contains("Sandbox Labs"));
    }

    @Test
    public void announcementPushRaisesTheBadgeAndOpeningTheListResetsIt() {
        ActivityController<MainActivity> controller = loginToMain("demo@sandbox.test", "sandbox1");
        MainActivity main = controller.get();
        // The push is sent only after ConnectionController reports the service logged on; tab
        // index 3 is the fourth tab.
        waitUntil(ConnectionController::isServiceLogOn);
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(3).select();
        // The notifications entry exists only once the selected tab has built its view, so it is
        // looked up after this wait.
        waitUntil(() -> main.findViewById(R.id.twdap_notifications) != null);
        View entry = main.findViewById(R.id.twdap_notifications);
        TextView badge = (TextView) entry.findViewById(R.id.tv_notification_count);
        int id = LocalServers.start().announce("Lift service", "Lift B stops on Monday.");
        // A visible badge reading "1" shows that the single push was counted.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        entry.performClick();
        // The main screen is paused while the announcement list built from its started intent is
        // in front; that list must have at least three rows, with the pushed one first.
        controller.pause();
        DetailActivity list = (DetailActivity) follow(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_items);
        waitUntil(() -> rows.getChildCount() >= 3);
        assertEquals(List.of("Lift service"), texts(rows.getChildAt(0).findViewById(R.id.tv_name)));
        rows.getChildAt(0).performClick();
        // Clicking the row puts FragmentAnnouncement in fl_container, and its name and description
        // must match what was announced.
        waitUntil(() -> screen(list) instanceof FragmentAnnouncement);
        assertEquals(List.of("Lift service", "Lift B stops on Monday."), List.of(
                texts(screen(list).getView().findViewById(R.id.tv_name)).get(0),
                texts(screen(list).getView().findViewById(R.id.tv_description)).get(0)));

        // The badge and the stored count are checked only after the main screen resumes: having
        // opened the list, the badge is gone and the count is zero.
        controller.resume();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, main.getSandboxPreferences().getAnnouncementsCount());
    }
}
