/*
 * Logs the demo user in and exercises the account tab and the screens its rows open, against the
 * backend and XMPP servers that LocalServers starts. Each test starts from main(), which logs in
 * through the UI and returns the main screen; account(main, row) selects the account tab, clicks a
 * row and returns the screen that row starts. Orders are placed and changed directly on
 * BackendServer, so list contents and pushes follow server state the test sets. Web pages are
 * driven through the JavaScript interface their WebView registers, and the text(...) overloads
 * read a TextView's text from an activity, a dialog or a view.
 */
package com.tordabex.sandbox.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltevan.akario.controller.AuthController;
import com.caltevan.akario.xmpp.ConnectionController;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.LocalServers;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.modules.alerts.dialogs.SandboxOrderAlertDialog;
import com.tordabex.sandbox.modules.alerts.dialogs.SandboxShopOrderAlertDialog;
import com.tordabex.sandbox.modules.orders.fragments.FragmentOrderList;
import com.tordabex.sandbox.modules.orders.fragments.OrderHistoryFragment;
import com.tordabex.sandbox.network.RequestFactoryTest.Answer;
import com.tordabex.sandbox.network.serverRequests.UserAccountRequests;
import com.tordabex.sandbox.ui.activities.LoadingActivity;
import com.tordabex.sandbox.ui.activities.MainActivity;
import com.pingplusplus.android.PaymentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sandbox.backend.BackendServer;

/**
 * The account tab and what it opens (orders, used rooms, binding, invoices), order and shop pushes,
 * and a web page's payment and share, from the main screen of the demo user (user 1).
 */
public class AccountAndOrdersTest extends AppTest {

    private static final String EMAIL = "demo@sandbox.test";
    /**
     * Id of the text view inside a support-library Snackbar; tests read it from the activity to
     * see the message the backend returned.
     */
    private static final int SNACK = android.support.design.R.id.snackbar_text;

    @Test
    public void orderHistoryListsOrdersByStatusAndPages() {
        // start() returns a handle on the backend, through which orders are placed for user 1.
        BackendServer backend = LocalServers.start();
        // Twenty orders are placed; the test waits for exactly 20 rows before scrolling and for
        // more than 20 after, so the first load stops at 20 and the rest comes as a further page.
        for (int i = 0; i < 20; i++) {
            backend.placeOrder(1, 2);
        }
        Activity history = account(main(), R.id.twdap_orders);
        assertEquals("My orders", history.getTitle().toString());

        RecyclerView all = list(history, null);
        waitUntil(() -> all.getAdapter().getItemCount() == 20);
        assertEquals("Unpaid", text(row(all, 0), R.id.tv_status));
        // the end of the list asks for the next page
        all.scrollToPosition(19);
        // Idling lets the scroll to the last row lay out before the fling that reaches the list's
        // end.
        ShadowLooper.idleMainLooper();
        all.fling(0, 2000);
        waitUntil(() -> all.getAdapter().getItemCount() > 20);
        // after the drag, each row shows its own position's order, as a row bound afresh does
        all.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        RecyclerView.Adapter adapter = all.getAdapter();
        // Each visible row is compared with a holder created and bound fresh for the same adapter
        // position; a differing order number would mean a reused row kept another position's data.
        for (int i = 0; i < all.getChildCount(); i++) {
            RecyclerView.ViewHolder fresh = adapter.createViewHolder(all, 0);
            adapter.bindViewHolder(fresh, all.getChildAdapterPosition(all.getChildAt(i)));
            assertEquals(text(fresh.itemView, R.id.tv_order_number), text(all.getChildAt(i), R.id.tv_order_number));
        }

        ((ViewPager) history.findViewById(R.id.vp_orders)).setCurrentItem(2);
        RecyclerView paid = list(history, "paid");
        waitUntil(() -> paid.getAdapter().getItemCount() > 0);
        for (int i = 0; i < paid.getChildCount(); i++) {
            assertEquals("Paid", text(paid.getChildAt(i), R.id.tv_status));
        }
        // a row opens its order's page
        String number = text(row(paid, 0), R.id.tv_order_number);
        row(paid, 0).performClick();
        // The started order page takes the clicked row's order number as its title.
        assertEquals(number, follow(history).getTitle().toString());
    }

    @Test
    public void usedRoomsShowAndSearch() {
        Activity rooms = account(main(), R.id.twdap_used_rooms);
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.rv_items);
        // Both the adapter count and the laid-out children are awaited, because row() needs a view
        // holder at position 0.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertEquals("Meeting Room A", text(row(list, 0), R.id.tv_name));
        // the room type's description, synced when the service started
        assertEquals("Meeting room with a screen", text(row(list, 0), R.id.tv_desc));

        SearchView search = (SearchView) rooms.findViewById(R.id.sv_search);
        // A query that matches no room empties the list and shows the empty banner; a matching
        // query fills it again.
        search.setQuery("512", true);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.tv_empty_banner).getVisibility());
        search.setQuery("meeting", true);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void orderAndShopPushesRaiseTheirAlerts() {
        MainActivity main = main();
        // The XMPP service must be logged on before the order changes, or the push would not reach
        // the app.
        waitUntil(ConnectionController::isServiceLogOn);
        BackendServer backend = LocalServers.start();
        int order = backend.placeOrder(1, 1);
        backend.changeOrder(false, order, "paid");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SandboxOrderAlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The order number shown is "R" plus 100000 plus the order id; order 7, for example, reads
        // "R100007".
        assertEquals("R" + (100000 + order), text(alert, R.id.tv_title));
        assertEquals("Order R" + (100000 + order) + " is now paid", text(alert, R.id.tv_message));
        // its detail is the order's page
        alert.findViewById(R.id.btn_detail).performClick();
        // The detail button dismisses the alert before it opens the order's web page, whose URL
        // carries the order id.
        assertTrue(!alert.isShowing());
        WebView page = (WebView) follow(main).findViewById(R.id.wb_main);
        assertTrue(page.getUrl().contains("orderid=" + order));

        // With the first argument true, the change raises the shop alert instead of the order
        // alert.
        backend.changeOrder(true, 1, "unpaid");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SandboxShopOrderAlertDialog);
        Dialog shop = ShadowDialog.getLatestDialog();
        // the order's products, loaded from the backend
        RecyclerView products = (RecyclerView) shop.findViewById(R.id.rv_items);
        // The products arrive after the dialog shows, so the test waits for the two rows before
        // reading the first.
        waitUntil(() -> products.getChildCount() == 2);
        assertEquals("Latte Large Less sugar", ((TextView) products.getChildAt(0)).getText().toString());
    }

    @Test
    public void accountTabShowsTheAccount() {
        MainActivity main = main();
        account(main);
        // each part as the backend answers it
        waitUntil(() -> text(main, R.id.bmv_current_user, R.id.tv_name).equals("Demo User")
                && text(main, R.id.twdap_balance, R.id.tv_name).equals("Balance ¥128.50")
                && text(main, R.id.twdap_fapiaos, R.id.tv_desc).matches("Invoice balance ¥[1-9]\\d*\\.\\d\\d")
                && text(main, R.id.twdap_member_card, R.id.tv_desc).equals("Bound"));
        assertEquals(EMAIL, text(main, R.id.twdap_bind_email, R.id.tv_desc));
        assertEquals("13800000001", text(main, R.id.twdap_bind_phone, R.id.tv_desc));

        main.findViewById(R.id.twdap_member_card).performClick();
        Activity card = follow(main);
        // The member card screen shows its number once the backend answers.
        waitUntil(() -> "880000000001".equals(text(card, R.id.tv_card_number)));
    }

    @Test
    public void emailAndPhoneBindWithTheirCodes() {
        MainActivity main = main();
        // the account's own address and number, so the seed logins stay as they are
        bind(account(main, R.id.twdap_bind_email), EMAIL);
        bind(account(main, R.id.twdap_bind_phone), "13800000001");
    }

    private static void bind(Activity screen, String value) {
        askCode(screen, value);
        ((EditText) screen.findViewById(R.id.et_captcha)).setText(BackendServer.lastCode(value));
        screen.findViewById(R.id.bt_next).performClick();
        // The bind screen finishes only after the backend accepts the code.
        waitUntil(screen::isFinishing);
        assertEquals("Bound", ShadowToast.getTextOfLatestToast());
        // the code was used up on the backend
        assertNull(BackendServer.lastCode(value));
    }

    /** Asks the backend for a code for this value and waits for its answer. */
    private static void askCode(Activity screen, String value) {
        ((EditText) screen.findViewById(R.id.et_user_name)).setText(value);
        screen.findViewById(R.id.bt_get_captcha).performClick();
        View code = screen.findViewById(R.id.et_captcha);
        // The captcha field is enabled once the code request has been answered, so the caller may
        // type the code right away.
        waitUntil(code::isEnabled);
    }

    @Test
    public void aWrongCodeAndAnInvoiceOverTheBalanceAreRefusedWithTheBackendsMessage() {
        MainActivity main = main();
        Activity bind = account(main, R.id.twdap_bind_phone);
        askCode(bind, "13800000001");
        ((EditText) bind.findViewById(R.id.et_captcha)).setText("000000x");
        bind.findViewById(R.id.bt_next).performClick();
        // The backend's error text reaches the snackbar; text() returns null until a snackbar is
        // shown, which equals() handles.
        waitUntil(() -> "the verify code is wrong or expired".equals(text(bind, SNACK)));
        // the user may try again
        assertTrue(!bind.isFinishing() && bind.findViewById(R.id.bt_next).isEnabled());
        // the change of password shows its message too
        Activity change = account(main, R.id.twdap_change_password);
        ((EditText) change.findViewById(R.id.et_user_name)).setText(EMAIL);
        ((EditText) change.findViewById(R.id.et_captcha)).setText("000000x");
        change.findViewById(R.id.bt_next).performClick();
        waitUntil(() -> "the verify code is wrong or expired".equals(text(change, SNACK)));

        Activity invoice = invoice(main);
        ((EditText) invoice.findViewById(R.id.et_amount)).setText("100000");
        ((EditText) invoice.findViewById(R.id.et_title)).setText("Sandbox Ltd");
        invoice.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> String.valueOf(text(invoice, SNACK)).startsWith("amount exceeds the invoice balance"));
        assertTrue(!invoice.isFinishing() && invoice.findViewById(R.id.bt_submit).isEnabled());
    }

    @Test
    public void orderPaymentFromItsPageComesBackUnpaid() {
        int order = LocalServers.start().placeOrder(1, 2);
        Activity history = account(main(), R.id.twdap_orders);
        RecyclerView all = list(history, null);
        waitUntil(() -> all.getChildCount() > 0);
        row(all, 0).performClick();
        Activity page = follow(history);
        ShadowActivity shadow = shadowOf(page);
        // (the activities started so far, for no result, are listed here too)
        while (shadow.getNextStartedActivityForResult() != null) {
        }

        // the page pays with WeChat
        bridge(page).onOrderPayment("wx", order);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals("com.tordabex.sandbox.wxapi.WXPayEntryActivity", pay.intent.getComponent().getClassName());
        JSONObject charge = json(pay.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE));
        assertEquals("R" + (100000 + order), charge.optString("order_no"));
        // optBoolean defaults to true here, so a charge without a "paid" field also fails the
        // check.
        assertTrue(!charge.optBoolean("paid", true));

        // The payment activity is built from the page's own intent, and its result code and intent
        // are handed back to the page as its activity result.
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        shadow.receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // With WeChat absent the page reports it in a snackbar.
        waitUntil(() -> "WeChat is not installed".equals(text(page, SNACK)));
    }

    @Test
    public void invoiceRowOpensTheInvoicePageAndAnInvoiceIsRequested() {
        MainActivity main = main();
        Activity page = account(main, R.id.twdap_fapiaos);
        // the invoice feature the main screen loaded
        assertTrue(((WebView) page.findViewById(R.id.wb_main)).getUrl().contains("/sandbox/invoice"));
        // the balance the backend has now, once the tab shows it
        float before = (float) ((JSONObject) Answer.of(a -> UserAccountRequests.getUserInvoiceBalance(main, a)).body)
                .optDouble("balance");
        // The expected text uses two decimals; a balance of 250.0, for example, must read "Invoice
        // balance ¥250.00".
        waitUntil(() -> text(main, R.id.twdap_fapiaos, R.id.tv_desc).equals(String.format("Invoice balance ¥%.2f", before)));

        Activity invoice = invoice(main);
        Spinner category = (Spinner) invoice.findViewById(R.id.sp_category);
        ((EditText) invoice.findViewById(R.id.et_amount)).setText("10");
        ((EditText) invoice.findViewById(R.id.et_title)).setText("Sandbox Ltd");
        // Category 1 of the three that invoice() waited for is chosen.
        category.setSelection(1);
        invoice.findViewById(R.id.bt_submit).performClick();
        waitUntil(invoice::isFinishing);
        assertEquals("Invoice requested", ShadowToast.getTextOfLatestToast());

        // the account tab, shown again, has 10 less
        float left = before - 10;
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(0).select();
        account(main);
        waitUntil(() -> text(main, R.id.twdap_fapiaos, R.id.tv_desc).equals(String.format("Invoice balance ¥%.2f", left)));
    }

    @Test
    public void shareFromAPageReportsWechatMissing() {
        Activity page = account(main(), R.id.twdap_about);
        WebView web = (WebView) page.findViewById(R.id.wb_main);
        bridge(page).onShare(web.getUrl());
        // the page answers the app's question for its share object
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("getShareObject"));
        String image = System.getProperty("sandbox.server") + "/image/stock/2.jpg";
        // evaluateJavascript hands its result back as a JSON-encoded string, so the share object
        // is written with single quotes, switched to double quotes, and quoted once more as a JSON
        // string.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(
                ("{'url':'" + web.getUrl() + "','title':'About','imgurl':'" + image + "'}").replace('\'', '"')));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gv_share) != null);
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        // Position 0 of the platform grid is clicked; the toast that follows shows it is the
        // WeChat entry.
        platforms.performItemClick(null, 0, 0);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPagesMessageFromTheBridgeThreadShowsInADialog() throws Exception {
        FragmentWebView.IJavascriptHandler bridge = bridge(account(main(), R.id.twdap_about));
        // the page's scripts call the bridge on the WebView's own thread, not the UI thread
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread js = new Thread(() -> bridge.showMessage("Seat booked"));
        // An exception thrown on that thread is caught here instead of ending the test run, and
        // then checked to be null.
        js.setUncaughtExceptionHandler((t, e) -> thrown.set(e));
        js.start();
        js.join();
        // The join finishes the bridge call; idling then runs what it posted to the main thread,
        // so the dialog is shown.
        ShadowLooper.idleMainLooper();
        assertNull(thrown.get());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Seat booked", text(shown, android.R.id.message));
    }

    @Test
    public void aLinkToAnotherHostGetsNeitherTheTokenCookieNorItsHeader() {
        Activity about = account(main(), R.id.twdap_about);
        WebView web = (WebView) about.findViewById(R.id.wb_main);
        String token = AuthController.getBasicAuth(about);
        // The first page gets the token both as the sb_token cookie and as a bearer Authorization
        // header.
        assertTrue(CookieManager.getInstance().getCookie(web.getUrl()).contains("sb_token=\"" + token));
        assertEquals("Bearer " + token, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        String elsewhere = "http://elsewhere.example/page";
        // The WebView client's own override is called, as a tapped link would call it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, elsewhere);
        assertEquals(elsewhere, web.getUrl());
        String cookies = CookieManager.getInstance().getCookie(elsewhere);
        // The other host may have no cookies at all, or only cookies without the token.
        assertTrue(cookies == null || !cookies.contains(token));
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // the same for a page that the page opens through the bridge
        bridge(about).openURL(elsewhere, null, null, "Elsewhere", null, null, false);
        WebView opened = (WebView) next(about).findViewById(R.id.wb_main);
        assertTrue(opened.getUrl().startsWith(elsewhere));
        assertNull(shadowOf(opened).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    /* ---------- helpers ---------- */

    /** Logs the demo user in through the login screen; the main screen. */
    private static MainActivity main() {
        // Same steps as the login in StartTest, so every test here begins on the demo user's main
        // screen.
        Activity login = next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.et_password)).setText("sandbox1");
        login.findViewById(R.id.bt_login).performClick();
        return (MainActivity) next(login);
    }

    private static Activity next(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    private static void account(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
    }

    /** Taps this row of the account tab; the screen it opens. */
    private static Activity account(MainActivity main, int row) {
        account(main);
        main.findViewById(row).performClick();
        return next(main);
    }

    /**
     * The invoice screen, by its fragment type (nothing in the app opens it), once its categories
     * are loaded.
     */
    private static Activity invoice(MainActivity main) {
        // The invoice screen is opened by fragment type, in a no-collapsing detail screen.
        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(main, FragmentType.INVOICE, null);
        Activity invoice = follow(main);
        Spinner category = (Spinner) invoice.findViewById(R.id.sp_category);
        // The submit button is only used after the three categories have arrived, so a selection
        // can be made.
        waitUntil(() -> category.getAdapter().getCount() == 3);
        return invoice;
    }

    /** The order list of this status in the order history. */
    private static RecyclerView list(Activity history, String status) {
        // Idling creates the pager's fragments before they are searched.
        ShadowLooper.idleMainLooper();
        for (Fragment f : fragments(history)) {
            if (f instanceof OrderHistoryFragment) {
                for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                    String s = tab.getArguments().getString(FragmentOrderList.PARAM_STATUS);
                    // A null status picks the tab whose PARAM_STATUS argument is absent, which is
                    // the list of all orders.
                    if (status == null ? s == null : status.equals(s)) {
                        return (RecyclerView) tab.getView().findViewById(R.id.rv_items);
                    }
                }
            }
        }
        // No tab matched, which fails the test with the status asked for.
        throw new AssertionError("no list of " + status);
    }

    private static List<Fragment> fragments(Activity activity) {
        // The support fragment manager's list is copied before it is iterated.
        return new ArrayList<>(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
    }

    private static View row(RecyclerView list, int position) {
        // Only a row that is laid out has a holder; callers wait for children before calling this.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The JavaScript bridge the page's scripts call as "sandboxObject". */
    private static FragmentWebView.IJavascriptHandler bridge(Activity page) {
        WebView web = (WebView) page.findViewById(R.id.wb_main);
        // The interface is the object registered on the WebView under "sandboxObject", cast to the
        // fragment's handler type.
        return (FragmentWebView.IJavascriptHandler) shadowOf(web).getJavascriptInterface("sandboxObject");
    }

    private static String text(Activity activity, int view, int child) {
        return ((TextView) activity.findViewById(view).findViewById(child)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns null when the view is absent, which lets waits poll before a snackbar exists.
        return view == null ? null : view.getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // Text that does not parse as JSON fails the test.
            throw new AssertionError(e);
        }
    }
}
