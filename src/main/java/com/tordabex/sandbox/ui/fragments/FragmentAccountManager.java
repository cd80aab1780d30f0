/*
 * Builds the account screen, a scroll of rows for the current user, balances, member card,
 * bindings, orders, announcements, about and settings, all routed through one click handler.
 * onResume first paints the rows from values cached in the per-user SandboxPreferences and
 * MemberCardPreferences, then sends four account requests. The onSuccess callbacks store each
 * reply back into those preferences and repaint only the affected row, so the next resume starts
 * from the newest data. Guest users get placeholder values, no requests and a login prompt from
 * every row except about and settings. A payment handler created in onCreate is resumed alongside
 * the fragment and backs the bank card manager.
 */
package com.tordabex.sandbox.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.FeaturesModel;
import com.caltevan.models.UserAccountModel;
import com.caltevan.network.parsers.AppParser;
import com.caltevan.network.parsers.UserAccountParser;
import com.caltevan.utils.MemberAvatarController;
import com.caltevan.utils.SandboxPreferences;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.ToastUtil;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.UpdateController;
import com.tordabex.sandbox.modules.accountManager.handlers.SandboxPaymentHandler;
import com.tordabex.sandbox.modules.memberCard.fragments.FragmentMemberCard;
import com.tordabex.sandbox.modules.memberCard.fragments.FragmentNotBindedCard;
import com.tordabex.sandbox.modules.memberCard.models.MemberCardModel;
import com.tordabex.sandbox.modules.memberCard.parsers.MemberCardParser;
import com.tordabex.sandbox.modules.memberCard.storage.MemberCardPreferences;
import com.tordabex.sandbox.network.serverRequests.UpdateRequest;
import com.tordabex.sandbox.network.serverRequests.UserAccountRequests;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.views.BasicMemberView;
import com.tordabex.sandbox.ui.views.TextWithDescAccountProperty;
import com.tordabex.sandbox.utils.AppUtils;
import com.tordabex.sandbox.utils.BuildUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.pingplusplus.libone.PingppOne;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every clickable row registers this fragment as its listener, and onClick tells the rows apart by
 * view id rather than by field.
 */
public class FragmentAccountManager extends BaseFragment implements
        View.OnClickListener {

    /***
     * main layout
     ***/
    private ScrollView sv_main;

    /***
     * views
     ***/
    private BasicMemberView bmv_current_user;
    /**
     * Each row is looked up in findViews and registered in setListeners; twdap_set_password is
     * bound to the view id twdap_change_password, which is the id onClick switches on.
     */
    private TextWithDescAccountProperty
            twdap_balance,
            twdap_fapiaos,
            twdap_member_card,
            twdap_set_password,
            twdap_bind_email,
            twdap_bind_phone,
            twdap_orders,
            twdap_used_rooms,
            twdap_notifications,
            twdap_about,
            twdap_settings;

    /**
     * Kept as a plain View because the code only attaches a click listener to it and never sets
     * its text.
     */
    private View twdap_bank_card;
    /**
     * Per-user store created in onCreate from the current username; it caches the balances, basic
     * profile, invoice feature, about URL, announcement count and update flag that the UI reads
     * before any network reply arrives.
     */
    private SandboxPreferences sandboxPreferences;

    /**
     * Receives the fragment's onCreate and onResume calls, and supplies both the customer JSON and
     * the result callback for the bank card manager.
     */
    private SandboxPaymentHandler sandboxPaymentHandler;

    /**
     * The fragment reads no arguments, so the bundle stays empty.
     */
    public static Bundle makeArguments() {
        Bundle args = new Bundle();
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_manager;
    }

    /**
     * Only the announcement command reacts, by re-reading the count from preferences; every other
     * message is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case XMPPConstants.CMD_ANNOUNCEMENT: // announcement count changed
                updateAnnouncementCount();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so it exists before onResume reads cached values; getAnnouncementsCount
        // still guards against it being null because that method is public.
        sandboxPreferences = SandboxPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());

        sandboxPaymentHandler = new SandboxPaymentHandler(activity);
        sandboxPaymentHandler.onCreate();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Order matters: cached data is painted first so the screen is filled at once, then
     * refreshData asks the server and each reply repaints its own row over the cached value.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_account_manager);
        // update announcement count
        updateAnnouncementCount();
        updateViews();
        refreshData();
        sandboxPaymentHandler.onResume();
    }

    /**
     * The casts assume the layout declares these ids with these view types; the password row uses
     * the id twdap_change_password.
     */
    @Override
    protected void findViews(final View _mainContent) {
        super.findViews(_mainContent);

        // set views
        sv_main = (ScrollView) _mainContent.findViewById(R.id.sv_main);
        OverScrollDecoratorHelper.setUpOverScroll(sv_main);

        bmv_current_user = (BasicMemberView) _mainContent.findViewById(R.id.bmv_current_user);
        twdap_balance = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_balance);
        twdap_fapiaos = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_fapiaos);
        twdap_member_card = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_member_card);
        twdap_bank_card = _mainContent.findViewById(R.id.twdap_bank_card);
        twdap_set_password = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_change_password);
        twdap_bind_email = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_bind_email);
        twdap_bind_phone = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_bind_phone);
        twdap_orders = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_orders);
        twdap_used_rooms = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_used_rooms);
        twdap_notifications = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_notifications);
        twdap_about = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_about);
        twdap_settings = (TextWithDescAccountProperty) _mainContent.findViewById(R.id.twdap_settings);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // The bank card row is registered too, although it is declared as a plain View.
        ViewController.setListener(bmv_current_user, this); // current user view
        ViewController.setListener(twdap_balance, this); // balance
        ViewController.setListener(twdap_fapiaos, this); // fapiao
        ViewController.setListener(twdap_member_card, this); // member card
        ViewController.setListener(twdap_bank_card, this); // bank card
        ViewController.setListener(twdap_set_password, this); // change password
        ViewController.setListener(twdap_bind_email, this); // email
        ViewController.setListener(twdap_bind_phone, this); // phone
        ViewController.setListener(twdap_orders, this); // orders
        ViewController.setListener(twdap_used_rooms, this); // used rooms
        ViewController.setListener(twdap_notifications, this); // announcements. Notifications
        ViewController.setListener(twdap_about, this); // about
        ViewController.setListener(twdap_settings, this); // Settings
    }

    /**
     * Update UI components
     */
    protected void updateViews() {
        // Guests see zero balances and a temporary member card, and no update check runs for them,
        // so the settings badge is not refreshed on this path.
        if (isGuestUser()) { // GuestUser
            bmv_current_user.setName(res.getString(R.string.str_guest_user));
            bmv_current_user.setDesc("");
            updateBalance(0.0f);
            updateInvoiceBalance(0.0f);
            twdap_member_card.setDesc(res.getString(R.string.str_temporary));
        } else { // Current user
            // Basic user profile
            UserAccountModel profile = sandboxPreferences.getUserBasicAccount();
            // The cached profile can be null when nothing was saved yet; updateCurrentUser then
            // clears the header and shows the binding prompts.
            updateCurrentUser(profile);
            // Update account balance
            final float accountBalance = sandboxPreferences.getBalance();
            updateBalance(accountBalance);
            // Update invoice balance
            final float invoiceBalance = sandboxPreferences.getInvoiceBalance();
            updateInvoiceBalance(invoiceBalance);
            // Update member card
            processGetMemberCardResponse(MemberCardPreferences.getInstance(context,
                    CurrentSession.getCurrentUserUsername()).getMemberCardResponse());

            // The reply comes back to the JSONArray onSuccess under the tag TAG_CHECK_UPDATES,
            // which stores the new update flag and redraws the settings badge.
            UpdateRequest.checkUpdates(activity, // activity
                    this, // listener
                    AppUtils.getAppFormattedVersion(), // app version
                    "xiehe"); // app name
            // Draws the badge from the stored flag straight away, before the update reply arrives.
            updateSettingsUI();
        }
    }

    /**
     * update user's account balance
     *
     * @param balance
     */
    protected void updateBalance(final float balance) {
        // The account balance goes into the row's name, while updateInvoiceBalance puts its amount
        // into the row's description instead; both pass the float through the same two-decimal
        // formatter.
        twdap_balance.setName(res.getString(R.string.str_balance_with_format,
                StringUtil.getTwoDeciamlPositionFormattedString(balance)));
    }

    /**
     * update user's invoice balance, 发票夹
     *
     * @param invoiceBalance
     */
    protected void updateInvoiceBalance(final float invoiceBalance) {
        twdap_fapiaos.setDesc(res.getString(R.string.str_fapiaos_desc,
                StringUtil.getTwoDeciamlPositionFormattedString(invoiceBalance)));
    }

    /**
     * Update current user's basic profile UI<br/>
     * 1. user name <br/>
     * 2. email and phone <br/>
     * 3. current user avatar
     */
    protected void updateCurrentUser(final UserAccountModel profile) {
        // A null profile clears the avatar, name and description, and resets the email and phone
        // rows to their prompts.
        if (profile == null) {
            bmv_current_user.setUserAvatarUrl(null);
            bmv_current_user.setName("");
            bmv_current_user.setDesc("");

            twdap_bind_email.setDesc(R.string.str_set_email_desc);
            twdap_bind_phone.setDesc(R.string.str_bind_phone_desc);
        } else {
            /**
             * 头像
             */
            bmv_current_user.setUserAvatarUrl(MemberAvatarController.largeUrl(CurrentSession.getCurrentRestUserId()));
            // using user id to get his/her avatar

            // user name
            bmv_current_user.setName(profile.getName());

            // email
            final String email = profile.getEmail();
            // An empty or null email shows prompts in both the email row and the header; otherwise
            // the email fills both. The phone only ever appears in its own row, never in the
            // header.
            if (TextUtils.isEmpty(email)) {
                twdap_bind_email.setDesc(R.string.str_set_email_desc);
                bmv_current_user.setDesc(R.string.str_no_email_binded);
            } else {
                twdap_bind_email.setDesc(email);
                bmv_current_user.setDesc(email);
            }

            // phone
            final String phone = profile.getPhone();
            if (TextUtils.isEmpty(phone)) {
                twdap_bind_phone.setDesc(R.string.str_bind_phone_desc);
            } else {
                twdap_bind_phone.setDesc(phone);
            }
        }
    }

    /**
     * Process response of member card
     *
     * @param response
     */
    protected void processGetMemberCardResponse(final JSONObject response) {
        // Any status other than authed, as well as no parsed card at all, shows the same
        // not-binded text, so only an authed card changes the description.
        final MemberCardModel memberCard = MemberCardParser.parseMemberCard(response);
        if (memberCard == null) {
            twdap_member_card.setDesc(R.string.str_member_card_not_binded_desc);
        } else {
            if (memberCard.getStatus() != MemberCardModel.MemberCardStatus.authed) {
                twdap_member_card.setDesc(R.string.str_member_card_not_binded_desc);
            } else {
                twdap_member_card.setDesc(R.string.str_member_card_desc);
            }
        }
    }

    /**
     * request data from server
     */
    protected void refreshData() {
        // Guests trigger no requests. The four replies can arrive in any order, because each is
        // told apart by its tag in onSuccess.
        if (!isGuestUser()) {
            UserAccountRequests.getUserBalance(activity, this);
            UserAccountRequests.getUserInvoiceBalance(activity, this);
            UserAccountRequests.getMemberCard(activity, this);
            UserAccountRequests.getUserBasicAccount(activity, this);
        }
    }

    @Override
    public void onClick(final View v) {
        // Every case leaves the switch with break rather than return, so the exit call below is
        // always reached after the enter call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.bmv_current_user: // current user
                // The guest check is repeated in each case; about and settings are the only rows
                // that open without it.
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }
                goTo(FragmentType.USER_PROFILE);
                break;
            case R.id.twdap_balance: // balance
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }
                NavigationController.goToWebView(context, R.string.title_webview, UserAccountRequests.URL_BALANCE_WEBPAGE);
                break;
            case R.id.twdap_orders: // Orders history
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }
                goTo(FragmentType.MY_ORDERS_HISTORY);
                break;
            case R.id.twdap_used_rooms: // used rooms, rooms orders
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, FragmentType.MY_ROOM_ORDERS, null);
                break;
            case R.id.twdap_notifications: // Announcements
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }
                // The stored count is reset before leaving, so the next onResume paints the row
                // with zero.
                sandboxPreferences.resetAnnouncementsCount();
                goTo(FragmentType.ANNOUNCEMENTS);
                break;
            case R.id.twdap_fapiaos: // FaPiao Logs
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }

                // 検証＿機能が有効かチェック
                final FeaturesModel invoiceModel = sandboxPreferences.getInvoiceFeature();
                // All three checks must pass, a feature entry present, a non-empty URL and ready;
                // failing any of them shows the same short toast and opens nothing.
                if (invoiceModel == null) {
                    displayFeatureNotAvailableError();
                    break;
                }
                final String url = invoiceModel.getUrl();
                if (TextUtils.isEmpty(url)) {
                    displayFeatureNotAvailableError();
                    break;
                }
                if (!invoiceModel.isReady()) {
                    displayFeatureNotAvailableError();
                    break;
                }

                DetailActivityNoCollapsing.openWithFragment(activity,
                        FragmentWebView.class.getName(),
                        FragmentWebView.makeArguments(url, getString(R.string.str_fapiaos), false, null), true);
                break;
            case R.id.twdap_member_card: // member card
                // guest user is not allowed to bind member card
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }

                // The target screen depends on isAuthUser, not on the cached card status that
                // updateViews uses for the row text.
                if (!isAuthUser()) {
                    DetailActivityNoCollapsing.openWithFragment(context,
                            FragmentNotBindedCard.class.getName(),
                            FragmentNotBindedCard.makeArguments(R.string.str_member_card), true);
                    break;
                }

                DetailActivityNoCollapsing.openWithFragment(context,
                        FragmentMemberCard.class.getName(),
                        FragmentMemberCard.makeArguments(), true);
                break;
            // Bank card manager
            case R.id.twdap_bank_card:
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }
                handleOnBankCardClick();
                break;
            case R.id.twdap_change_password: // Change Login Password
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }
                DetailActivityNoCollapsing.openWithFragment(activity,
                        FragmentChangePasswordStepOne.class.getName(), null, true);
                break;
            case R.id.twdap_bind_email: // Bind / change email address
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }

                DetailActivityNoCollapsing.openWithFragment(activity,
                        FragmentBindEmail.class.getName(), null, true);
                break;
            case R.id.twdap_bind_phone:
                if (isGuestUser()) {
                    showLoginAlert(null, "");
                    break;
                }

                DetailActivityNoCollapsing.openWithFragment(activity,
                        FragmentBindPhone.class.getName(), null, true);
                break;
            case R.id.twdap_about:
                // The version goes on as a query parameter through Uri.Builder, which encodes the
                // value and keeps any parameters already in the about URL.
                NavigationController.goToWebView(context, R.string.title_about,
                        Uri.parse(sandboxPreferences.getAboutUrl())
                                .buildUpon()
                                .appendQueryParameter("version", AppUtils.getAppFormattedVersion())
                                .toString());
                break;
            case R.id.twdap_settings:
                goTo(FragmentType.SETTINGS);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void handleOnBankCardClick() {
        // The handler passed as the last argument receives the card manager's results.
        PingppOne.openCardManager(activity, sandboxPaymentHandler.getCustomerJson(), sandboxPaymentHandler);
    }

    /**
     * Display error
     */
    private void displayFeatureNotAvailableError() {
        ToastUtil.showToastShort(activity, R.string.sb_error_feature_not_available);
    }

    /**
     * Opens the given fragment type in the detail activity without arguments.
     */
    private void goTo(final int fragmentType) {
        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, fragmentType, null);
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        // UpdateController compares the parsed app list with what preferences hold; the result is
        // stored first, so updateSettingsUI reads the new flag.
        if ("TAG_CHECK_UPDATES".equals(tag)) { // checking updates
            sandboxPreferences.setIsUpdateAvailable(
                    UpdateController.isUpdateAvailable(AppParser.parseApps(response), // app info
                            sandboxPreferences));
            updateSettingsUI();
        }
    }

    @Override
    public void onSuccess(final String tag, final Object userObject,
                          final JSONObject response) {
        // Loading user balance
        if ("TAG_GET_USER_BALANCE".equals(tag)) {
            // Each branch follows the same pattern: store the reply in preferences, then repaint.
            // Both balance replies read the "balance" key and narrow the double to a float, and
            // the member card reply is saved raw where updateViews later reads it back.
            final float balance = (float) JsonUtils.getDouble(response, "balance");
            // save to preference
            sandboxPreferences.saveBalance(balance);
            // display on the UI
            updateBalance(balance);
        }
        // Loading invoice balance
        else if ("TAG_GET_USER_INVOICE_BALANCE".equals(tag)) {
            final float invoiceBalance = (float) JsonUtils.getDouble(response, "balance");
            // save to preference
            sandboxPreferences.saveInvoiceBalance(invoiceBalance);
            // display on UI
            updateInvoiceBalance(invoiceBalance);
        }
        // Load member card
        else if ("get_member_card".equals(tag)) {
            // save to preferences
            MemberCardPreferences.getInstance(context, CurrentSession.getCurrentUserUsername()).saveMemberCardResponse(response);
            // display on UI
            processGetMemberCardResponse(response);
        }
        // User basic account
        else if ("TAG_GET_USER_BASIC_ACCOUNT".equals(tag)) {
            // save to preferences
            sandboxPreferences.saveUserBasicAccount(response);
            // display on UI
            final UserAccountModel userBasicAccount = UserAccountParser.parseUserBasicAccount(response);
            // The parsed account can be null, in which case updateCurrentUser clears the header.
            updateCurrentUser(userBasicAccount);
        }
    }

    /**
     * Plain-string replies are ignored.
     */
    @Override
    public void onSuccess(String tag, Object object, String response) {

    }

    /**
     * 改变通知数量
     */
    private void updateAnnouncementCount() {
        // Guests never get a count. The null check covers messages that arrive before findViews
        // has run.
        if (!isGuestUser()) {
            if (twdap_notifications != null) {
                twdap_notifications.
                        setNotificationCount(getAnnouncementsCount());
            }
        }
    }

    /**
     * 获取通知数量总数
     *
     * @return int
     */
    public int getAnnouncementsCount() {
        // Falls back to 0 while preferences have not been created yet.
        return sandboxPreferences == null ? 0 : sandboxPreferences.getAnnouncementsCount();
    }

    /**
     * 更新设置显示
     */
    private void updateSettingsUI() {
        // Market builds never show the badge; other builds show 1 only while the stored update
        // flag is set.
        if (twdap_settings != null) {
            if (BuildUtils.isMarketBuild()) {
                twdap_settings.setNotificationCount(0);
            } else if (sandboxPreferences.isUpdateAvailable()) {
                twdap_settings.setNotificationCount(1);
            } else {
                twdap_settings.setNotificationCount(0);
            }
        }
    }
}
