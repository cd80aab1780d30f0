/*
 * Tests the companies features end to end on two fronts: the app's screens driven under
 * Robolectric, and other users' actions sent straight to the backend over HTTP. Tests log in
 * through the login screen, open a main-menu entry, then wait on lists or views and click through,
 * building each next activity from the intent the previous one started. Backend setup made through
 * company and befriend, and by some tests directly, registers a matching step in the undo list,
 * and undoSetUp runs those steps newest first after every test. Other users act through tokens
 * from a login request, and every request goes through call.
 */
package com.tordabex.sandbox.modules.companies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.utils.MD5Util;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.community.CommunityTest;
import com.tordabex.sandbox.modules.companies.fragments.FragmentIndustryCompaniesList;
import com.tordabex.sandbox.modules.companies.fragments.FragmentNearbyCompaniesList;
import com.tordabex.sandbox.modules.companies.fragments.FragmentSearchCompanyList;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.activities.LoadingActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Companies from the main screen: the directory (nearby, by industry, search, paging), a company's
 * profile, a user's own company (create, edit, industries, members), invitations, leaving and
 * deleting. The other users' sides are set up and undone through the backend's REST API, as their
 * own clients would call it (a tool of the test, not the app's code). Seed users: Demo (1, creator
 * of Sandbox Labs), Lee (2, its member), Mia (3) and Noah (4).
 */
public class CompaniesTest extends AppTest {

    /**
     * JUnit 4 makes a new instance for each test method, so this list holds only the current
     * test's undo steps. A step is added right after the change it undoes, or before a change that
     * is made through the app.
     */
    private final List<Runnable> undo = new ArrayList<>();

    @After
    public void undoSetUp() {
        // Reversed so that the latest setup is undone first; in
        // userCreatesEditsSetsIndustriesAndAddsTwoMembers, for instance, Lee's companies are
        // deleted before the two buddy links made earlier are removed.
        Collections.reverse(undo);
        for (Runnable r : undo) {
            r.run();
        }
    }

    @Test
    public void directoryListsNearbyCompaniesAndPagesToTheEnd() {
        // Twenty companies in building 1 plus Sandbox Labs make 21. The first page holds 20,
        // newest first, so "Nearby 20" leads and Sandbox Labs is not loaded yet.
        String mia = token("mia@sandbox.test", "sandbox3");
        for (int i = 1; i <= 20; i++) {
            company(mia, "{\"name\":\"Nearby " + i + "\",\"building_id\":1}");
        }
        RecyclerView list = list(tab(directory("demo@sandbox.test", "sandbox1"), FragmentNearbyCompaniesList.class));
        // newest first, one page of 20
        waitUntil(() -> list.getAdapter().getItemCount() == 20 && names(list).indexOf("Nearby 20") == 0);
        // Row 0 is "Nearby 20", created with building_id 1, and its tv_desc is checked against
        // that building's name.
        assertEquals("Sandbox Zhongguancun", ((TextView) list.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());

        // The list's direct parent is the SwipeRefreshLayout, whose spinner shows while a page is
        // being fetched.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The first drag at the end fetches page two, which holds only Sandbox Labs, bringing the
        // count to 21.
        dragAtEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        // the next page is empty: the end, after which nothing more is asked
        dragAtEnd(list);
        // The second drag still asks, so the spinner is on. Once it stops, a third drag asks
        // nothing and the count stays 21.
        assertTrue(refresh.isRefreshing());
        assertTrue(names(list).contains("Sandbox Labs"));
        waitUntil(() -> !refresh.isRefreshing());
        dragAtEnd(list);
        assertFalse(refresh.isRefreshing());
        assertEquals(21, list.getAdapter().getItemCount());
    }

    /** CompaniesBaseFragment's paging condition: a short list asks for more, an empty one doesn't. */
    @Test
    public void threeRowsAskForMoreAndNoRowsAskNothing() {
        String mia = token("mia@sandbox.test", "sandbox3");
        // Two companies plus Sandbox Labs give three rows, fewer than a page of 20, and a drag at
        // the end of such a short list still asks for more.
        company(mia, "{\"name\":\"Nearby A\",\"building_id\":1}");
        company(mia, "{\"name\":\"Nearby B\",\"building_id\":1}");
        Activity directory = directory("demo@sandbox.test", "sandbox1");
        RecyclerView nearby = list(tab(directory, FragmentNearbyCompaniesList.class));
        // the user's own first
        waitUntil(() -> names(nearby).equals(Arrays.asList("Sandbox Labs", "Nearby B", "Nearby A")));
        dragAtEnd(nearby);
        assertTrue(((SwipeRefreshLayout) nearby.getParent()).isRefreshing());

        // A search with no match leaves the list empty and hidden. In dragAtEnd the last position
        // is then -1, and no request starts.
        RecyclerView found = search(directory, "no such company");
        waitUntil(() -> found.getVisibility() == View.GONE);
        dragAtEnd(found);
        assertFalse(((SwipeRefreshLayout) found.getParent()).isRefreshing());
    }

    @Test
    public void directoryFiltersByIndustry() {
        // Mia Media carries industry 5 only, so filtering by the industry picked below leaves it
        // out while Sandbox Labs stays.
        company(token("mia@sandbox.test", "sandbox3"), "{\"name\":\"Mia Media\",\"industries\":[{\"id\":5}]}");
        Activity directory = directory("demo@sandbox.test", "sandbox1");
        ((ViewPager) directory.findViewById(R.id.vp_companies)).setCurrentItem(1);
        // Page 1 of vp_companies is the industry tab, and tab returns its fragment once it has a
        // view.
        Fragment tab = tab(directory, FragmentIndustryCompaniesList.class);
        waitUntil(() -> names(list(tab)).equals(Arrays.asList("Sandbox Labs", "Mia Media")));

        // rl_grid opens the industry picker as the activity's current fragment, and its grid must
        // list six industries before an item is picked.
        tab.getView().findViewById(R.id.rl_grid).performClick();
        Fragment picker = ((BaseActivity) directory).getCurrentFragment();
        waitUntil(() -> picker.getView() != null);
        AdapterView<?> industries = (AdapterView<?>) picker.getView().findViewById(R.id.gv_industries);
        waitUntil(() -> industries.getAdapter().getCount() == 6);
        // Picks position 1 with id 2, then item_done applies the choice. The tab is then looked up
        // again rather than reusing tab, and its grid must show Design alone.
        industries.performItemClick(null, 1, 2);
        shadowOf(directory).clickMenuItem(R.id.item_done);

        Fragment filtered = tab(directory, FragmentIndustryCompaniesList.class);
        waitUntil(() -> names(list(filtered)).equals(Arrays.asList("Sandbox Labs")));
        assertEquals(Arrays.asList("Design"), items(filtered.getView().findViewById(R.id.gv_industries)));
    }

    @Test
    public void directoryFindsACompanyBySearch() {
        // search submits "labs", and Sandbox Labs must be the only name listed.
        RecyclerView found = search(directory("demo@sandbox.test", "sandbox1"), "labs");
        waitUntil(() -> names(found).equals(Arrays.asList("Sandbox Labs")));
    }

    @Test
    public void aGuestsPullOnTheSearchStopsTheSpinner() {
        // A guest reaches the directory through CommunityTest.loginToMain with a null user; page 2
        // is the search tab.
        Activity directory = open(CommunityTest.loginToMain(null, null).get(), "Companies").get();
        ((ViewPager) directory.findViewById(R.id.vp_companies)).setCurrentItem(2);
        Fragment tab = tab(directory, FragmentSearchCompanyList.class);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list(tab).getParent();
        // a pull shows the spinner and calls the list's refresh listener; a guest sends no request
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        // A guest sends no request, so onRefresh itself must clear the spinner. The check runs at
        // once, without waiting.
        assertFalse(refresh.isRefreshing());
    }

    /** The creator is told by the REST user id: the title says it is their company. */
    @Test
    public void profileShowsMembersIndustriesAndPortfolios() {
        String demo = token("demo@sandbox.test", "sandbox1");
        // Posting a one-entry list answers with an array of portfolios, and the test takes its
        // last element's id for the undo DELETE. The image URL is built on sandbox.server, like
        // every request.
        JSONArray added = (JSONArray) rest(demo, "POST", "/client/companies/1/portfolios", "[{\"content\":\""
                + System.getProperty("sandbox.server") + "/image/stock/3.jpg\",\"attachment_type\":\"image/jpeg\","
                + "\"file_name\":\"office.jpg\",\"size\":\"1024\"}]");
        int portfolio = added.optJSONObject(added.length() - 1).optInt("id");
        undo.add(() -> rest(demo, "DELETE", "/client/companies/1/portfolios?id[]=" + portfolio, null));

        Activity directory = directory("demo@sandbox.test", "sandbox1");
        RecyclerView list = list(tab(directory, FragmentNearbyCompaniesList.class));
        waitUntil(() -> names(list).contains("Sandbox Labs"));
        row(list, "Sandbox Labs").performClick();
        // Clicking the row starts the profile, and next builds it from that intent.
        Activity profile = next(directory).get();
        waitUntil(() -> profile.findViewById(R.id.ll_main_container).isShown());

        // Demo created Sandbox Labs, so the title reads "My company" and the delete button shows.
        // With one portfolio posted above, the portfolio grid holds one item.
        assertEquals("My company", profile.getTitle().toString());
        assertEquals(Arrays.asList("Demo User", "Lee Chen"), names(profile.findViewById(R.id.bgv_members)));
        assertEquals(Arrays.asList("Software", "Design"), items(profile.findViewById(R.id.igv_specialities)));
        assertEquals(1, ((AdapterView<?>) profile.findViewById(R.id.sigiv_portfolio).findViewById(R.id.gv_items))
                .getAdapter().getCount());
        assertTrue(profile.findViewById(R.id.bt_delete_company).isShown());
    }

    @Test
    public void userCreatesEditsSetsIndustriesAndAddsTwoMembers() {
        String lee = token("lee@sandbox.test", "sandbox2");
        // Mia and Noah, ids 3 and 4, become Lee's buddies so that the add-members screen lists two
        // people to check.
        befriend(lee, token("mia@sandbox.test", "sandbox3"), 3);
        befriend(lee, token("noah@sandbox.test", "sandbox4"), 4);
        // The company is made through the app below, so its id is not known here. The undo instead
        // deletes every company of Lee's whose creator_id is "2", Lee's id.
        undo.add(() -> deleteCompanies(lee, c -> c.optString("creator_id").equals("2")));
        ActivityController<Activity> mine = open(login("lee@sandbox.test", "sandbox2"), "My company");
        View create = mine.get().findViewById(R.id.bt_create_company);
        waitUntil(create::isShown);
        create.performClick();
        // The create button shows a dialog; the first EditText in its window takes the name, and
        // the positive button sends it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Lee Studio");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = list(mine.get());
        // The new company lists before Sandbox Labs, and its row shows tv_badge.
        waitUntil(() -> names(list).equals(Arrays.asList("Lee Studio", "Sandbox Labs")));
        assertTrue(row(list, "Lee Studio").findViewById(R.id.tv_badge).isShown());

        // the profile, its editor and the industries
        row(list, "Lee Studio").performClick();
        ActivityController<Activity> profile = next(mine.get());
        Activity editor = profile.get();
        // The one profile activity serves as both profile and editor. bt_edit switches it to
        // editing, and the wait passes once et_name holds the current name.
        waitUntil(() -> editor.findViewById(R.id.ll_main_container).isShown());
        editor.findViewById(R.id.bt_edit).performClick();
        waitUntil(() -> editor.findViewById(R.id.et_name) != null
                && "Lee Studio".equals(text(editor.findViewById(android.R.id.content), R.id.et_name)));
        editor.findViewById(R.id.bt_edit_industries).performClick();
        Activity industries = next(editor).get();
        AdapterView<?> grid = (AdapterView<?>) industries.findViewById(R.id.gv_industries);
        // the catalogue, then the company's own (the wait dialog goes)
        waitUntil(() -> grid.getAdapter().getCount() == 6 && !ShadowDialog.getLatestDialog().isShowing());
        // Positions 2 and 4 (ids 3 and 5) are picked only after both loads, and they later show as
        // Finance and Media.
        grid.performItemClick(null, 2, 3);
        grid.performItemClick(null, 4, 5);
        shadowOf(industries).clickMenuItem(R.id.item_done);
        // Once the picker finishes, the profile is paused and resumed, as on return, before its
        // industries grid is read.
        waitUntil(industries::isFinishing);
        profile.pause().resume();
        waitUntil(() -> items(editor.findViewById(R.id.igv_industries)).equals(Arrays.asList("Finance", "Media")));
        ((EditText) editor.findViewById(R.id.et_phone)).setText("010-5555 0100");
        // ll_building starts a picker for a result. The test builds that activity from the same
        // intent, clicks the second of its three rows, then hands its result code and intent back
        // through receiveResult, as a return from the picker would.
        editor.findViewById(R.id.ll_building).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity buildings = Robolectric.buildActivity(DetailActivityNoCollapsing.class, pick).setup().get();
        waitUntil(() -> list(buildings).getChildCount() == 3);
        list(buildings).getChildAt(1).performClick();
        shadowOf(editor).receiveResult(pick, shadowOf(buildings).getResultCode(), shadowOf(buildings).getResultIntent());
        // item_done saves the edit. The waits check the reloaded profile: the phone row, the
        // building header showing the chosen building, and the industries.
        shadowOf(editor).clickMenuItem(R.id.item_done);
        // back on the profile, reloaded
        waitUntil(() -> editor.findViewById(R.id.itv_mobile) != null
                && "010-5555 0100".equals(text(editor.findViewById(R.id.itv_mobile), R.id.tv_value)));
        assertEquals("Sandbox Guomao", text(editor.findViewById(R.id.fip_header), R.id.tv_building));
        assertEquals(Arrays.asList("Finance", "Media"), items(editor.findViewById(R.id.igv_specialities)));

        // two buddies become invited members
        editor.finish();
        // With the editor closed, My company is paused and resumed to bring it back to the front
        // before bt_add_members is looked up.
        mine.pause().resume();
        View add = mine.get().findViewById(R.id.bt_add_members);
        waitUntil(add::isShown);
        add.performClick();
        Activity members = next(mine.get()).get();
        RecyclerView buddies = list(members);
        // Both buddies must be bound as child rows before their check boxes are clicked.
        waitUntil(() -> buddies.getAdapter().getItemCount() == 2 && buddies.getChildCount() == 2);
        buddies.getChildAt(0).findViewById(R.id.cb_check).performClick();
        buddies.getChildAt(1).findViewById(R.id.cb_check).performClick();
        shadowOf(members).clickMenuItem(R.id.item_done);
        waitUntil(members::isFinishing);
        // The invitations are read back as Noah and Mia through the REST API: Noah's first names
        // Lee Studio, and Mia's first is pending.
        JSONArray invited = (JSONArray) rest(token("noah@sandbox.test", "sandbox4"), "GET", "/client/companies/invitations", null);
        assertEquals("Lee Studio", invited.optJSONObject(0).optJSONObject("company").optString("name"));
        invited = (JSONArray) rest(token("mia@sandbox.test", "sandbox3"), "GET", "/client/companies/invitations", null);
        assertEquals("pending", invited.optJSONObject(0).optString("status"));
    }

    /** The quit row goes when the adapter hears the quit answer. */
    @Test
    public void invitedUserAcceptsAndQuits() {
        String lee = token("lee@sandbox.test", "sandbox2");
        int id = company(lee, "{\"name\":\"Lee Studio\"}");
        ActivityController<Activity> mine = open(login("mia@sandbox.test", "sandbox3"), "My company");
        // Mia has no company yet, so the create button shows; waiting for it makes sure the screen
        // has loaded before Lee invites her.
        waitUntil(mine.get().findViewById(R.id.bt_create_company)::isShown);
        // the invitation's push raises the count (earlier tests' invitations may have too, offline)
        rest(lee, "POST", "/client/companies/" + id + "/members", "[{\"id\":3}]");
        // Lee's request to add member id 3, Mia, must make the invitation count visible on her
        // screen.
        waitUntil(mine.get().findViewById(R.id.tv_invitations_count)::isShown);
        mine.get().findViewById(R.id.rl_invitations).performClick();
        Activity invitations = next(mine.get()).get();
        RecyclerView rows = list(invitations);
        waitUntil(() -> names(rows).equals(Arrays.asList("Lee Studio")));
        TextView accept = (TextView) rows.getChildAt(0).findViewById(R.id.bt_accept);
        accept.performClick();
        // Accepting leaves the row in place and turns its button into a disabled "Accepted".
        waitUntil(() -> "Accepted".contentEquals(accept.getText()) && !accept.isEnabled());

        // Back on My company, Lee Studio is Mia's only company. Quitting it and confirming the
        // dialog must empty the list; the company itself is deleted afterwards through Lee's undo
        // step.
        invitations.finish();
        mine.pause().resume();
        RecyclerView list = list(mine.get());
        waitUntil(() -> names(list).equals(Arrays.asList("Lee Studio")));
        row(list, "Lee Studio").findViewById(R.id.bt_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void creatorDeletesTheCompany() {
        String lee = token("lee@sandbox.test", "sandbox2");
        // The undo registered here finds nothing later, since the test deletes this company
        // itself.
        company(lee, "{\"name\":\"Lee Studio\"}");
        ActivityController<Activity> mine = open(login("lee@sandbox.test", "sandbox2"), "My company");
        RecyclerView list = list(mine.get());
        waitUntil(() -> names(list).equals(Arrays.asList("Lee Studio", "Sandbox Labs")));
        row(list, "Lee Studio").performClick();
        Activity profile = next(mine.get()).get();
        waitUntil(profile.findViewById(R.id.bt_delete_company)::isShown);
        // Lee created Lee Studio, so the delete button shows. Confirming finishes the profile, and
        // the resumed list keeps only Sandbox Labs.
        profile.findViewById(R.id.bt_delete_company).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(profile::isFinishing);
        mine.pause().resume();
        waitUntil(() -> names(list).equals(Arrays.asList("Sandbox Labs")));
    }

    /* ---------- the app's screens ---------- */

    /** Logs in through the login screen; the main screen. */
    private static Activity login(String user, String password) {
        // next on the loading screen yields the login screen, and next on that yields the main
        // screen. Unlike CommunityTest.loginToMain, there is no guest path.
        Activity login = next(Robolectric.buildActivity(LoadingActivity.class).setup().get()).get();
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return next(login).get();
    }

    /** Taps the main menu's item with this name; the screen it opens. */
    private static ActivityController<Activity> open(Activity main, String item) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_main_menu);
        // The menu is ready once both the adapter and the laid-out children count three.
        waitUntil(() -> menu.getAdapter().getItemCount() == 3 && menu.getChildCount() == 3);
        View view = withText(menu, item);
        // The matching text sits inside a row, so the loop climbs to its nearest ancestor with a
        // click listener and clicks there.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The controller is returned so that callers can pause and resume the opened screen.
        return next(main);
    }

    private static Activity directory(String user, String password) {
        // A login followed by the Companies menu entry, giving the directory screen.
        return open(login(user, password), "Companies").get();
    }

    /** The directory's tab of this class, once it has its view. */
    private static Fragment tab(Activity directory, Class<? extends Fragment> cls) {
        List<Fragment> tabs = new ArrayList<>();
        // A lambda cannot assign a local, so the match goes into tabs. add returns true, which
        // ends the wait at the first fragment of the class that has a view, among the children of
        // the activity's current fragment.
        waitUntil(() -> {
            for (Fragment f : ((BaseActivity) directory).getCurrentFragment().getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    return tabs.add(f);
                }
            }
            return false;
        });
        return tabs.get(0);
    }

    private static RecyclerView search(Activity directory, String query) {
        ((ViewPager) directory.findViewById(R.id.vp_companies)).setCurrentItem(2);
        // The query is set with submit true, so the search runs as if the user had submitted it.
        Fragment tab = tab(directory, FragmentSearchCompanyList.class);
        ((SearchView) tab.getView().findViewById(R.id.sv_search)).setQuery(query, true);
        return list(tab);
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.rv_items);
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_items);
    }

    /** Waits until the activity starts another; creates that one. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> next(Activity from) {
        // The intent is peeked while waiting and then taken, so the following call sees the
        // following start. Its component's class is loaded and built with that intent, and a
        // missing class fails the test.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger drag up the list once its last row shows: the scroll state goes dragging, then idle. */
    private static void dragAtEnd(RecyclerView list) {
        // With 21 items, last is 20: the list scrolls there and waits until layout shows it. With
        // none, last is -1, which is the position findLastVisibleItemPosition gives for an empty
        // list, so the wait ends at once.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == last);
        long t = SystemClock.uptimeMillis();
        // Down at y 200, then at y 100 after 100 ms: the finger moves up 100 pixels, pulling the
        // list towards its end.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        // held still before the release: no fling
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 50, 100, 0));
        // The release at the same point ends the drag, and the scroll state goes back to idle.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the tv_name views in this view, in order. */
    private static List<String> names(View view) {
        List<String> out = new ArrayList<>();
        // Matches by id and ignores visibility, unlike CommunityTest.texts; a matched view is not
        // searched further.
        if (view.getId() == R.id.tv_name) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(names(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The items of the grid in this view. */
    private static List<String> items(View view) {
        // Takes the first AdapterView found depth-first, the view itself included. String items
        // are used as they are; any other item is rendered by getView and read as a TextView, with
        // view cast to ViewGroup as the parent.
        Adapter adapter = find(view, AdapterView.class).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i) instanceof String ? adapter.getItem(i)
                    : ((TextView) adapter.getView(i, null, (ViewGroup) view)).getText()));
        }
        return out;
    }

    private static View row(RecyclerView list, String name) {
        View view = withText(list, name);
        // Climbs from the matching text to the list's direct child, the row that tests click or
        // search for buttons.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View withText(View view, String text) {
        // Depth-first and pre-order, the first exact match wins, or null if none. contentEquals
        // compares the whole text, so "Lee" does not match "Lee Chen".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> cls) {
        // Same order as withText, matching by class, and the given view itself may match.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /* ---------- the other users' clients ---------- */

    private static String token(String email, String password) {
        // Joins the email and MD5Util.mmd5 of the password with a colon, Base64-encodes them and
        // sends them in the sandboxclientauthorization header with an empty JSON body. The
        // answer's token field then goes out as a Bearer token on later calls.
        String auth = Base64.getEncoder().encodeToString((email + ":" + MD5Util.mmd5(password)).getBytes(StandardCharsets.UTF_8));
        return ((JSONObject) call(null, "POST", "/client/auth/login", "{}", auth)).optString("token");
    }

    private static Object rest(String token, String method, String path, String body) {
        // call without the login header.
        return call(token, method, path, body, null);
    }

    /** One request to the backend; the JSON answer (null when empty). */
    private static Object call(String token, String method, String path, String body, String login) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sandbox.server") + path).openConnection();
            // HttpURLConnection does not accept PATCH as a request method, so PATCH goes out as
            // POST. X-HTTP-Method-Override carries the intended method on every request.
            c.setRequestMethod("PATCH".equals(method) ? "POST" : method);
            c.setRequestProperty("X-HTTP-Method-Override", method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (login != null) {
                c.setRequestProperty("sandboxclientauthorization", login);
            }
            // Only a request with a body gets doOutput and the JSON content type.
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status of 300 or more reads the error stream and fails the test with the method,
            // the path and the body.
            boolean ok = c.getResponseCode() < 300;
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = ok ? c.getInputStream() : c.getErrorStream()) {
                in.transferTo(text);
            }
            if (!ok) {
                throw new AssertionError(method + " " + path + ": " + text);
            }
            // An empty answer gives null; otherwise JSONTokener's nextValue gives a JSONObject or
            // a JSONArray, which callers cast.
            return text.size() == 0 ? null : new JSONTokener(text.toString("UTF-8")).nextValue();
        } catch (Exception e) {
            // AssertionError is an Error, not an Exception, so the failure for a bad status passes
            // through unwrapped; I/O and JSON failures are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** A company made by this client, deleted after the test unless the test did. */
    private int company(String token, String json) {
        // The undo matches by id, so it deletes only this company. If the test has already deleted
        // it, the list no longer holds it and nothing is sent.
        int id = ((JSONObject) rest(token, "POST", "/client/companies", json)).optInt("id");
        undo.add(() -> deleteCompanies(token, c -> c.optInt("id") == id));
        return id;
    }

    /** Deletes those of the client's companies that match. */
    private static void deleteCompanies(String token, Predicate<JSONObject> which) {
        // Fetches the client's companies and sends one DELETE for each company that the predicate
        // accepts.
        JSONArray mine = (JSONArray) rest(token, "GET", "/client/companies", null);
        for (int i = 0; i < mine.length(); i++) {
            JSONObject c = mine.optJSONObject(i);
            if (which.test(c)) {
                rest(token, "DELETE", "/client/companies/" + c.optInt("id"), null);
            }
        }
    }

    /** The other user accepts this client's buddy request; they part after the test. */
    private void befriend(String token, String other, int otherId) {
        // The other user accepts by patching the request with the id from this answer, setting its
        // status to accepted through an add op. The undo removes the buddy by the other user's id.
        JSONObject asked = (JSONObject) rest(token, "POST", "/client/buddies/requests", "{\"user_id\":" + otherId + "}");
        rest(other, "PATCH", "/client/buddies/requests/" + asked.optInt("id"),
                "[{\"op\":\"add\",\"path\":\"/status\",\"value\":\"accepted\"}]");
        undo.add(() -> rest(token, "DELETE", "/client/buddies/" + otherId, null));
    }
}
