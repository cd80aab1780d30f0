/*
 * Tests the main screen's drawer menu, which MainActivity builds in a RecyclerView from backend
 * data, once as a guest and once after a saved login. startMain waits until the adapter holds its
 * three items and all three are laid out. open finds a view by its exact text, climbs to the
 * nearest ancestor that has a click listener, clicks it and returns the next started intent.
 * screen turns that intent into the name of the fragment class it asks DetailActivity to show. The
 * member test saves the login before MainActivity is built, so the screen starts as that member.
 */
package com.tordabex.sandbox.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentController;
import com.tordabex.sandbox.modules.menus.main.models.CookieInfo;
import com.tordabex.sandbox.network.serverRequests.LoginRequest;
import com.tordabex.sandbox.ui.fragments.FragmentWebView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawer menu of the main screen, loaded from the backend: its header, and what each item
 * opens.
 */
public class MainMenuTest extends AppTest {

    @Test
    public void guestMenuOffersLoginAndOpensItsScreens() {
        MainActivity main = startMain();
        // The login button is searched for inside the menu's view tree, which holds the header.
        View login = main.findViewById(R.id.rv_main_menu).findViewById(R.id.bt_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // getNextStartedActivity also takes the intent off the queue, so later calls to screen see
        // only the starts they cause themselves.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals("ui.fragments.FragmentSandboxLocation", screen(main, "Locations"));
        assertEquals("modules.feeds.fragments.FragmentFeeds", screen(main, "Feeds"));
        assertEquals("modules.companies.fragments.FragmentCompaniesDirectory", screen(main, "Companies"));
        assertEquals("modules.members.fragments.FragmentMembersDirectory", screen(main, "Members"));
        // a web item opens its page with its cookies
        Bundle args = open(main, "Events").getBundleExtra(DetailActivity.CHILD_BUNDLE);
        assertTrue(args.getString(FragmentWebView.CURRENT_URL).endsWith("/event"));
        // The first default cookie must be lang=en.
        CookieInfo cookie = ((ArrayList<CookieInfo>) args.getSerializable(FragmentWebView.DEFAULT_COOKIES)).get(0);
        assertEquals("lang", cookie.getKey());
        assertEquals("en", cookie.getValue());
        // a guest is asked to log in first
        assertNull(screen(main, "Scan"));
        assertNull(screen(main, "Print"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void memberHeaderShowsTheUserAndItemsOpenTheirScreens() {
        final AtomicBoolean done = new AtomicBoolean();
        // Logs in through LoginRequest directly and stores the answer with saveLogin; a failed
        // login throws from inside the callback.
        LoginRequest.login(RuntimeEnvironment.getApplication(), new LoginRequest.LoginInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                LoginActivity.saveLogin(RuntimeEnvironment.getApplication(), response, "demo@sandbox.test", "", null);
                done.set(true);
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                throw new AssertionError("login failed: " + errorCode);
            }
        }, "demo@sandbox.test", "sandbox1", "");
        // MainActivity is started only after the login has been saved.
        waitUntil(done::get);

        MainActivity main = startMain();
        final View header = main.findViewById(R.id.rv_main_menu);
        // The header is filled asynchronously, so the name is polled; contentEquals compares the
        // CharSequence directly, without calling toString.
        waitUntil(() -> "Demo User".contentEquals(((TextView) header.findViewById(R.id.tv_profile_name)).getText()));
        assertEquals("Product designer", ((TextView) header.findViewById(R.id.tv_profile_desc)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.bt_login).getVisibility());

        assertEquals("ui.fragments.PrintHomeFragment", screen(main, "Print"));
        assertEquals("modules.orders.fragments.OrderHistoryFragment", screen(main, "My orders"));
        assertEquals("ui.fragments.FragmentMyCompanyControllerList", screen(main, "My company"));
        assertEquals("ui.fragments.FragmentUserProfile", screen(main, "Profile"));
        assertEquals("ui.fragments.FragmentMyQRCode", screen(main, "My QR code"));
        // For a member, Scan leads to the same FragmentMyQRCode as My QR code.
        assertEquals("ui.fragments.FragmentMyQRCode", screen(main, "Scan"));
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_main_menu);
        // the header, the icons and the list
        waitUntil(() -> menu.getAdapter().getItemCount() == 3 && menu.getChildCount() == 3);
        return main;
    }

    /**
     * Taps the menu item with this name; the screen it opens (the fragment class after the app's
     * package), or null.
     */
    private static String screen(MainActivity main, String item) {
        Intent intent = open(main, item);
        if (intent == null) {
            return null;
        }
        // Some intents name the fragment class directly; others carry only a FRAGMENT_TYPE number,
        // which FragmentController resolves here to an instance whose class name is used, with 0
        // as the default when the extra is absent.
        String fragment = intent.getStringExtra(DetailActivity.FRAGMENT_CLASS);
        if (fragment == null) {
            fragment = FragmentController.getFragment(intent.getIntExtra(DetailActivity.FRAGMENT_TYPE, 0)).getClass().getName();
        }
        // Strips the app's package prefix, so
        // com.tordabex.sandbox.ui.fragments.FragmentUserProfile becomes
        // ui.fragments.FragmentUserProfile.
        return fragment.replace("com.tordabex.sandbox.", "");
    }

    private static Intent open(MainActivity main, String item) {
        View view = findExactText(main.findViewById(R.id.rv_main_menu), item);
        // The item name is passed as the assertion message, so a missing item is named in the
        // failure.
        assertNotNull(item, view);
        // The matched text view may have no click listener of its own, so parents are climbed
        // until one does, which reaches the row that handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling the main looper runs the work posted by the click, so any started activity or
        // dialog exists before the intent is read.
        ShadowLooper.idleMainLooper();
        // Returns null when the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }
}
