/*
 * MainActivity hosts four tabs that swap fragments in one container, plus a drawer menu whose
 * first row is a user header and whose other rows are parsed from the cached main-menu response.
 * onCreate either shows the home tab and handles the launch intent, or re-attaches the restored
 * fragment. It then starts the menu, features and profile requests, whose onSuccess callbacks
 * cache the responses and rebuild the drawer. Tab taps and menu actions both pass through showTab,
 * which keeps currentTab as the single record of the visible tab. handleMessage reacts to the XMPP
 * load state reported through the base activity.
 */
package com.tordabex.sandbox.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.CompaniesModel;
import com.caltevan.network.volley.BstXMPPApp;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.SandboxSharedPreferences;
import com.tordabex.sandbox.controllers.FragmentController;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.modules.community.fragments.FragmentCommunity;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentFeeds;
import com.tordabex.sandbox.modules.memberCard.models.MemberCardModel;
import com.tordabex.sandbox.modules.memberCard.parsers.MemberCardParser;
import com.tordabex.sandbox.modules.memberCard.storage.MemberCardPreferences;
import com.tordabex.sandbox.modules.menus.main.MainMenu;
import com.tordabex.sandbox.modules.menus.main.adapters.MainMenuAdapter;
import com.tordabex.sandbox.modules.menus.main.enums.SandboxMenuItemType;
import com.tordabex.sandbox.modules.menus.main.models.MainMenuHeaderModel;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;
import com.tordabex.sandbox.modules.menus.main.models.WebInfo;
import com.tordabex.sandbox.modules.menus.main.parsers.SandboxMenuParser;
import com.tordabex.sandbox.modules.menus.main.requests.MainMenuRequest;
import com.tordabex.sandbox.network.serverRequests.FeaturesRequest;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.fragments.FragmentAccountManager;
import com.tordabex.sandbox.ui.fragments.FragmentSandboxLocation;
import com.tordabex.sandbox.ui.fragments.FragmentWebView;
import com.tordabex.sandbox.ui.fragments.PrintHomeFragment;
import com.tordabex.sandbox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.BareJID;

/**
 * The main screen: tabs for the community home, the chats, the contacts and the account, and the
 * main menu in a drawer. Opens the order list and notification targets it is started with.
 */
public class MainActivity extends BaseActivity implements MainMenu, NetworkResponseInterface,
    TabLayout.OnTabSelectedListener {

    /**
     * Indices into the TabLayout; they must match the order of TAB_TITLES, because findViews adds
     * tabs in that order.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_CHATS = 1;
    private static final int TAB_CONTACTS = 2;
    private static final int TAB_ACCOUNT = 3;
    private static final int[] TAB_TITLES = {R.string.tab_home, R.string.tab_chats,
        R.string.tab_contacts, R.string.tab_account};
    private static final String STATE_TAB = "tab";

    private DrawerLayout dl_main;
    private TabLayout tl_tabs;
    private ActionBarDrawerToggle drawerToggle;
    private final List<Serializable> menuItems = new ArrayList<>();
    private MainMenuAdapter menuAdapter;
    /**
     * Starts at -1 so the first showTab call is never skipped as a repeat of the current tab.
     */
    private int currentTab = -1;
    /**
     * Kept only in memory and not in the saved state, so a recreated activity checks the display
     * name again.
     */
    private boolean displayNameChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the language before super.onCreate, so it is in place before the base class
        // builds the screen.
        BstXMPPApp.applyLanguage(this);
        super.onCreate(savedInstanceState);
        // tl_tabs and fragmentManager are used below, so the views must already be found when
        // super.onCreate returns.
        if (savedInstanceState == null) {
            // currentTab is still -1 here, so showTab does not return early and places the
            // community fragment.
            showTab(TAB_HOME);
            handleIntent(getIntent());
        } else {
            // the fragment manager restored the tab's fragment
            setCurrentFragment((BaseFragment) fragmentManager.findFragmentById(R.id.fl_container));
            currentTab = savedInstanceState.getInt(STATE_TAB, TAB_HOME);
            // Selecting the saved tab reaches showTab, or only the reselect callback. Either way
            // currentTab already equals the tab, so the restored fragment is not replaced.
            tl_tabs.getTabAt(currentTab).select();
        }
        MainMenuRequest.getMainMenu(this, this, AppUtils.getAppFormattedVersion());
        // the web features (invoice, food, about, news) the screens open
        FeaturesRequest.getFeatures(this, this);
        // Guests have no REST user id to fetch, so only signed-in users refresh the profile used
        // by the header.
        if (!isGuestUser()) {
            // the menu header shows the cached profile
            UserProfileRequests.retrieveFullProfile(this, this, CurrentSession.getCurrentRestUserId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // profile, company or member card may have changed
        showMainMenu(SandboxSharedPreferences.getInstance(this).getMainMenuResponse());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.fl_container;
    }

    @Override
    protected void findViews() {
        super.findViews();
        dl_main = (DrawerLayout) findViewById(R.id.dl_main);
        drawerToggle = new ActionBarDrawerToggle(this, dl_main, toolbar, R.string.drawer_open,
            R.string.drawer_close);
        // The toggle listens to the drawer so the toolbar icon follows its open state; syncState
        // matches the icon to the current state.
        dl_main.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        RecyclerView rv_main_menu = (RecyclerView) findViewById(R.id.rv_main_menu);
        rv_main_menu.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same list, so showMainMenu refills it in place and notifies
        // rather than creating a new adapter.
        menuAdapter = new MainMenuAdapter(this, this, menuItems);
        rv_main_menu.setAdapter(menuAdapter);

        tl_tabs = (TabLayout) findViewById(R.id.tl_tabs);
        for (int title : TAB_TITLES) {
            tl_tabs.addTab(tl_tabs.newTab().setText(title));
        }
    }

    @Override
    protected void setupListeners() {
        // Added after the tabs exist, so adding the first tab does not go through showTab.
        tl_tabs.addOnTabSelectedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index that onCreate restores and reselects when the activity is recreated.
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras, not the launch
        // ones.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * GO_TO_ORDER_LIST opens the order list; a notification opens its chat.
     */
    private void handleIntent(Intent intent) {
        // When both flags are set, the order list wins and the notification's chat is not opened.
        if (intent.getBooleanExtra("GO_TO_ORDER_LIST", false)) {
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(this,
                FragmentType.MY_ORDERS_HISTORY, null);
        } else if (intent.getBooleanExtra("fromNotification", false)) {
            String room = intent.getStringExtra("CHATROOM");
            if (!TextUtils.isEmpty(room)) {
                openChat(room);
            }
        }
    }

    /**
     * Opens the group or single chat with this bare JID (FragmentType.CHAT, the ChatModel under
     * "fragment_object"); an unknown chat shows the chat list.
     */
    private void openChat(String bareJid) {
        // Looks up a group room first and falls back to a single chat with the same JID string.
        // When neither is known, the chats tab is shown.
        ChatModel chat = CurrentSession.getGroupChatModelByRoomJID(BareJID.bareJIDInstance(bareJid));
        if (chat == null) {
            chat = CurrentSession.getSingeChatModelByBareJIDString(bareJid);
        }
        if (chat == null) {
            // Goes through showTab, so a guest gets the login alert instead of the chat list.
            selectTab(TAB_CHATS);
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("fragment_object", chat);
        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(this, FragmentType.CHAT, args);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // loaded
            case XMPPConstants.CMD_LOAD_SUCCESS:
            case XMPPConstants.CMD_LOADED:
                // Both load messages can arrive; the flag limits checkDisplayName to the first one
                // per activity instance.
                if (!displayNameChecked && !isGuestUser()) {
                    displayNameChecked = true;
                    checkDisplayName();
                }
                break;
            // not loaded: log in to XMPP with the stored credentials
            case XMPPConstants.CMD_NOT_LOADED:
                if (!isGuestUser()) {
                    LoginActivity.requestLoad(this);
                }
                break;
            // token expired
            case XMPPConstants.CMD_TOKEN_EXPIRED:
            case XMPPConstants.CMD_UNAUTHORIZED:
                // The callback asks for the load again once the base login refresh runs it.
                LoginActivity.refreshLogin(this, new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.requestLoad(MainActivity.this);
                    }
                });
                break;
        }
    }

    /**
     * Called by the community home: the toolbar button opens the main menu.
     */
    public void setIsMainActionBar(boolean isMainActionBar) {
        // Besides the drawer icon, the current fragment is told which toolbar mode is active; with
        // no fragment yet only the icon changes.
        drawerToggle.setDrawerIndicatorEnabled(isMainActionBar);
        if (currentFragment != null) {
            if (isMainActionBar) {
                currentFragment.onMainActionBar();
            } else {
                currentFragment.onDetailActionBar();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only then reaches the base activity's handling.
        if (dl_main.isDrawerOpen(GravityCompat.START)) {
            dl_main.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void selectTab(int tab) {
        tl_tabs.getTabAt(tab).select();
    }

    private void showTab(int tab) {
        // Repeat calls come from reselecting the visible tab or from the guest rollback below, and
        // must not rebuild the fragment.
        if (tab == currentTab) {
            return;
        }
        // Guests tapping Chats or Contacts get the alert, and the highlight moves back. Example:
        // on home (0), tapping Chats (1) shows the alert, then selectTab(0) calls showTab(0),
        // which returns because currentTab is still 0.
        if ((tab == TAB_CHATS || tab == TAB_CONTACTS) && isGuestUser()) {
            showLoginAlert(this, null);
            selectTab(currentTab);
            return;
        }
        // Set before navigating, so any callback that arrives during the fragment swap already
        // sees the new tab.
        currentTab = tab;
        Fragment fragment;
        // Chats and contacts come from FragmentController; account and community are new instances
        // each time the tab is shown.
        if (tab == TAB_CHATS) {
            fragment = FragmentController.getFragment(FragmentType.CHAT_LIST);
        } else if (tab == TAB_CONTACTS) {
            fragment = FragmentController.getFragment(FragmentType.CONTACT_LIST);
        } else if (tab == TAB_ACCOUNT) {
            fragment = new FragmentAccountManager();
        } else {
            fragment = new FragmentCommunity();
        }
        navigateToFragmentNoMemory(fragment);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    /**
     * The menu: a header (the user, or the login for a guest) and the menus from the server.
     */
    private void showMainMenu(JSONArray response) {
        // The header is always row 0, so the server's menu items always start at row 1.
        menuItems.clear();
        menuItems.add(makeHeader());
        menuItems.addAll(SandboxMenuParser.parseArray(response));
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The user's cached profile, company and member card; empty for a guest.
     */
    private MainMenuHeaderModel makeHeader() {
        // A guest header has no profile; the adapter uses it for the login row.
        if (isGuestUser()) {
            return new MainMenuHeaderModel(null);
        }
        SandboxPreferences prefs = getSandboxPreferences();
        MainMenuHeaderModel header = new MainMenuHeaderModel(prefs.getProfileById(this,
            String.valueOf(CurrentSession.getCurrentRestUserId())));
        CompaniesModel company = prefs.getMyCompany(this);
        // With no cached company the header gets a null name.
        header.setCompany(company == null ? null : company.getName());
        MemberCardModel card = MemberCardParser.parseMemberCard(MemberCardPreferences
            .getInstance(this, CurrentSession.getCurrentUserUsername()).getMemberCardResponse());
        // Authed only when a cached member card parses and its status is authed; a missing or
        // unparsable card counts as not authed.
        header.setAuth(card != null && card.getStatus() == MemberCardModel.MemberCardStatus.authed);
        return header;
    }

    @Override
    public void openLogin() {
        dl_main.closeDrawers();
        goToLogin(this, null);
    }

    @Override
    public void openUserProfile() {
        dl_main.closeDrawers();
        // The drawer closes first, so the login alert or the new screen is not covered by it.
        if (isGuestUser()) {
            showLoginAlert(this, null);
        } else {
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(this,
                FragmentType.USER_PROFILE, null);
        }
    }

    @Override
    public void openUserQRCode() {
        dl_main.closeDrawers();
        if (isGuestUser()) {
            showLoginAlert(this, null);
        } else {
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(this,
                FragmentType.MY_QR_CODE, null);
        }
    }

    /**
     * A web item opens its page with its cookies; an app item opens the screen for its key. The
     * code has no screen for the key event; scan opens the QR code screen, which scans a picture.
     */
    @Override
    public void openSandboxMenuItem(SandboxMenuItem item) {
        dl_main.closeDrawers();
        if (item == null) {
            return;
        }
        // A web item without a non-empty URL does nothing beyond closing the drawer.
        if (item.getType() == SandboxMenuItemType.web) {
            WebInfo web = item.getWebInfo();
            if (web != null && !TextUtils.isEmpty(web.getUrl())) {
                DetailActivityNoCollapsing.openWithFragment(this, FragmentWebView.class.getName(),
                    FragmentWebView.makeArguments(web.getUrl(), item.getName(), false, web.getCookies()),
                    true);
            }
            return;
        }
        // Types other than web and app are ignored.
        if (item.getType() != SandboxMenuItemType.app) {
            return;
        }
        // The first switch only blocks guests; the second performs the action. Profile, scan and
        // qr are not blocked here because openUserProfile and openUserQRCode do their own guest
        // checks.
        switch (item.getKey()) {
            // these need a logged-in user
            case order:
            case message:
            case contact:
            case my_company:
            case print:
                if (isGuestUser()) {
                    showLoginAlert(this, null);
                    return;
                }
                break;
            default:
                break;
        }
        switch (item.getKey()) {
            case community:
                // Tab keys go through the TabLayout so the highlight and currentTab stay in step.
                selectTab(TAB_HOME);
                break;
            case message:
                selectTab(TAB_CHATS);
                break;
            case contact:
                selectTab(TAB_CONTACTS);
                break;
            case order:
                goTo(FragmentType.MY_ORDERS_HISTORY);
                break;
            case member:
                goTo(FragmentType.MEMBERS_DIRECTORY);
                break;
            case company:
                goTo(FragmentType.COMPANY_DIRECTORY);
                break;
            case my_company:
                goTo(FragmentType.CREATE_MY_COMPANY);
                break;
            case profile:
                openUserProfile();
                break;
            case scan:
            case qr:
                openUserQRCode();
                break;
            case location:
                DetailActivityNoCollapsing.openWithFragment(this,
                    FragmentSandboxLocation.class.getName(), null, true);
                break;
            case print:
                DetailActivityNoCollapsing.openWithFragment(this,
                    PrintHomeFragment.class.getName(), null, true);
                break;
            case food:
                // The URL comes from the stored preferences, not from the item's own web info.
                NavigationController.goToWebView(this, item.getName(),
                    getSandboxPreferences().getFoodURL());
                break;
            case feed:
                DetailActivityNoCollapsing.openWithFragment(this,
                    FragmentFeeds.class.getName(), null, true);
                break;
            default:
                break;
        }
    }

    private void goTo(int fragmentType) {
        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(this, fragmentType, null);
    }

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        // The tag tells responses apart. The menu is cached before being shown, so onResume and
        // later profile updates can rebuild it from the cache.
        if (MainMenuRequest.TAG_GET_MAIN_MENU.equals(tag)) {
            SandboxSharedPreferences.getInstance(this).saveMainMenuResponse(response);
            showMainMenu(response);
        } else if (FeaturesRequest.TAG_FEATURES.equals(tag)) {
            // Features are only stored here; the screens that open them read them later.
            getSandboxPreferences().saveFeatures(response);
        }
    }

    @Override
    public void onSuccess(String tag, Object key, String response) {}

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        // After saving the profile, the drawer is rebuilt from the cached menu so the header shows
        // the new profile.
        if (UserProfileRequests.TAG_RETRIEVE_FULL_PROFILE.equals(tag)) {
            getSandboxPreferences().saveUserProfile(this,
                String.valueOf(CurrentSession.getCurrentRestUserId()), response);
            showMainMenu(SandboxSharedPreferences.getInstance(this).getMainMenuResponse());
        }
    }

    // the cached menu stays
    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError e) {}

    @Override
    public void onNetworkUnAvailable(String tag, Object key, boolean isConnectedToInternet) {}
}
