/*
 * Hosts a web page in the app's WebView and links it to native features. Each loaded URL gets a
 * language query parameter, and the app's own hosts also get auth, guest, version and argument
 * cookies plus default headers. A JavaScript object lets the page start payments, sharing, login
 * prompts, dialogs and navigation. In a payment, a bridge call stores the order id, price or
 * payment code in fields, and a PaymentRequest answers through onSuccess with a charge that
 * launches a payment activity; onActivityResult or onPaymentSuccess then picks a message or
 * success page from current_payment_code. In sharing, the page's window.getShareObject is read,
 * its image downloaded or reused, and a two-target share grid shown.
 */
package com.tordabex.sandbox.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.caltevan.akario.controller.AuthController;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.ShareModel;
import com.caltevan.utils.MLog;
import com.caltevan.utils.RequestHeaderUtils;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.SandboxApp;
import com.tordabex.sandbox.SandboxSharedPreferences;
import com.tordabex.sandbox.callbacks.DownloadInterface;
import com.tordabex.sandbox.callbacks.LoginInterface;
import com.tordabex.sandbox.controllers.DownloadController;
import com.tordabex.sandbox.controllers.WechatController;
import com.tordabex.sandbox.modules.accountManager.handlers.SandboxPaymentHandler;
import com.tordabex.sandbox.modules.menus.main.models.CookieInfo;
import com.tordabex.sandbox.network.networkUtils.LanguageController;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.PaymentRequest;
import com.tordabex.sandbox.network.serverRequests.UserAccountRequests;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.activities.MainActivity;
import com.tordabex.sandbox.ui.adapters.ShareGridAdapter;
import com.tordabex.sandbox.ui.views.KeyboardLayout;
import com.tordabex.sandbox.ui.views.SandboxWebView;
import com.tordabex.sandbox.utils.ActivityUtils;
import com.tordabex.sandbox.utils.AppUtils;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PingppOne;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the web-load callback, it receives the chat SDK's event callbacks and the payment
 * handler's confirmation. It also gets the keyboard visibility callbacks, which are left empty,
 * and the network onSuccess variants inherited through the base fragment.
 */
public class FragmentWebView extends BaseFragment
                            implements KeyboardLayout.SoftKeyboardVisibilityChangeListener,
                                       SandboxWebView.WebLoadCallBackLisnter,
                                       IWXAPIEventHandler,
                                       SandboxPaymentHandler.OnPaymentSuccess {
    
    private static final String TAG = FragmentWebView.class.getSimpleName();

    /**
     * Argument bundle keys written by makeArguments and read back in onCreate; CURRENT_URL is also
     * the key under which mURL is saved across recreation.
     */
    public static final String CURRENT_URL = "current_url";
    public static final String DEFAULT_TITLE = "default_title";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE_URL = "imgurl";
    private static final String KEY_DESCRIPTION = "description";
    public static final String DEFAULT_COOKIES = "default_cookies";
    /**
     * Used both as the bundle key for the notification flag and as the cookie name that
     * setEventsCookies writes.
     */
    public static String MSGFLAG = "msgflag";
    /**
     * Share target ids stored in the ShareModel entries; showShareDialog switches on the literal
     * values 1 and 2, so these must keep those values.
     */
    private static int SHARE_TO_CHAT = 1;
    private static int SHARE_TO_MOMENTS = 2;
    private static int SHARE_TO_WEIBO = 3;

    /**
     * Name under which IJavascriptHandler is visible to page scripts, as window.sandboxObject.
     */
    private static final String SANDBOX_OBJECT = "sandboxObject";
    private static final String HTTP_HEADERS = "http_headers";

    //WebPage format is <mobile web>/order?orderid=5776&ptype=success
    private static final String ORDER_SUCCESS_URL = InstanceModel.getInstance().getMobileWeb() + "/order?orderid=%d&ptype=success";

    /**
     * Passed to WebSettings as the default text encoding for pages that declare none.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * Payment code.
     */
    private static final int VIP_PAYMENT_CODE = 1;
    /**
     * These codes select the success handling in showPaymentSuccessMessageByType and also serve as
     * the request code for startActivityForResult. NEW_FOOD and GLOBAL are set only by bridge
     * calls; the others come from parsePaymentTypeByUrl, which onResume reruns on defaultUrl.
     */
    private static final int ORDER_PAYMENT_CODE = 2;
    private static final int RECHARGE_PAYMENT_CODE = 3;
    private static final int FOOD_PAYMENT_CODE = 4;
    private static final int NEW_FOOD_PAYMENT_CODE = 5;
    private static final int GLOBAL_PAYMENT_CODE = 6;

    //Pingpp Result codes
    private static String APP_VERSION = "APP_VERSION";
    /**
     * Values compared against the pay_result extra in onActivityResult; INVALID is matched as a
     * substring, the others exactly.
     */
    private static final String CANCEL = "cancel";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String INVALID = "invalid";
    private static final String ERROR_MSG = "error_msg";
    private static final String NOT_FOUND = "not_found";
    private static final String NOT_INSTALLED = "not_installed";

    //Payment gate type
    private static final String PAY_RESULT = "pay_result";
    /**
     * Channel names searched for inside an error message by constructErrorMessage; FOOD is instead
     * searched for in the page URL by parsePaymentTypeByUrl.
     */
    private static final String WECHAT = "wx_app";
    private static final String ALIPAY = "alipay";
    private static final String UNION_PAY = "union";
    private static final String FOOD = "food";

    //latitude, longitude and coordTypes
    private static final String LATITUDE = "lat";
    /**
     * Keys of the JSON object that locationJson returns to the page.
     */
    private static final String LONGITUDE = "long";
    private static final String COORD_TYPE = "coord_type";

    /**
     * Query parameter that setURLContent appends when a URL lacks it.
     */
    private static final String LANG = "lang";

    private SandboxWebView wb_main;
    private KeyboardLayout kl_main;

    /**
     * Set together by onGlobalPayment. success_url is also what onPaymentSuccess loads after a
     * confirmed payment, so it stays empty until a bridge call sets it.
     */
    private String success_url = "";
    private String success_message = "";
    /**
     * Stays 0, matching no code, until parsePaymentTypeByUrl or a bridge call sets it.
     */
    private int current_payment_code = 0;
    /**
     * Stored by the order, coffee and shop-order bridge calls before the request, so the success
     * URL formatted later carries the same id.
     */
    private int order_id = 0;
    /**
     * Recharge amount, stored so the success message can format it.
     */
    private int price = 0;

    /**
     * Extra cookies passed in the arguments; may be null, in which case setDefaultCookies writes
     * none of them.
     */
    private List<CookieInfo> cookies;

    /**
     * Page URL with the language parameter, saved in instance state and restored in
     * onActivityCreated.
     */
    private String mURL = "";
    /**
     * Starting URL from the arguments after setURLContent; navigateToHomePage and the login alert
     * both return to it.
     */
    private String defaultUrl = "";


    private String defaultTitle = null;

    private boolean isGuestUser = false;
    private boolean haveNotification = false;

    /**
     * Set by navigateToHomePage and cleared in the next onPageFinished, which uses it to wipe
     * history and cache once.
     */
    private boolean navigateToHome = false;
    /**
     * Default request headers, rebuilt on each updateURLContent and reused by MyWebViewClient;
     * empty until the first updateURLContent call.
     */
    private Map<String,String> map = new HashMap<>();

    /**
     * Cached app version string, filled lazily by getVersion.
     */
    private String version = "";
    private String shareTitle;
    private String shareUrl;
    private String description;

    private SandboxPaymentHandler sandboxPaymentHandler;

    /**
     * Both created lazily on the first cookie sync and kept for later syncs.
     */
    private CookieSyncManager cookieSyncManager = null;
    private CookieManager cookieManager = null;

    /**
     * While paused, results of the asynchronous title script are dropped rather than written to
     * the title.
     */
    private boolean isPause = false;

    private List<ShareModel> sharePlatforms = new ArrayList<>();

    /**
     * Drives the share menu item's visibility; set by the page through needShare and reset on back
     * press.
     */
    private boolean needShare = false;
    /**
     * The last share image URL and its bitmap; when the page asks to share the same image again,
     * the bitmap is reused instead of downloaded.
     */
    private String shareImageUrl = "";
    private Bitmap bm = null;

    /**
     * A flag to indicate that this webview to be closed when pressing the back button from android.
     */
    private boolean backToClose = false;

    //Options Menu
    private MenuInflater menuInflater;
    /**
     * Kept so the menu can be rebuilt outside the framework callback, by optionsMenuTask and
     * onBackPressed.
     */
    private Menu menu;
    private MenuItem shareMenu;
    private MenuItem closeMenu;

    /**
     * Make the argument bundle for this fragment.
     */
    public static Bundle makeArguments(String current_url, String default_title, Boolean haveNotification, ArrayList<CookieInfo> cookies) {
        Bundle bundle = new Bundle();
        bundle.putString(CURRENT_URL, current_url);
        bundle.putString(DEFAULT_TITLE, default_title);
        // A null Boolean is stored as false, so onCreate always reads a defined flag.
        bundle.putBoolean(MSGFLAG, haveNotification != null ? haveNotification : false);
        // The list may be null; onCreate casts whatever comes back to List<CookieInfo>.
        bundle.putSerializable(DEFAULT_COOKIES, cookies);
        return bundle;
    }

    /**
     * Make a new instance of the {@link FragmentWebView} Fragment with the using {@link Bundle}
     * that contains required argument;
     */
    public static FragmentWebView makeFragment(String current_url, String default_title, Boolean haveNotification, ArrayList<CookieInfo> cookies) {
        FragmentWebView fragment = new FragmentWebView();
        fragment.setArguments(makeArguments(current_url, default_title, haveNotification, cookies));

        return fragment;
    }

    /**
     * Retrieve {@link Bundle} argument that
     * are required for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Computed here and recomputed on every resume, since the login state can change while the
        // fragment is in the background.
        isGuestUser = isGuestUser();
        Bundle args = getArguments();
        if (args != null) {
            cookies = (List<CookieInfo>) args.getSerializable(DEFAULT_COOKIES);
            // The starting URL gets the language parameter before it is stored, so defaultUrl and
            // mURL both carry it.
            defaultUrl = setURLContent(args.getString(CURRENT_URL));
            mURL = defaultUrl;
            defaultTitle = args.getString(DEFAULT_TITLE);
            haveNotification = args.getBoolean(MSGFLAG, false);
        }
        MLog.d(TAG, mURL);
        // The payment handler is created with the host activity and its onCreate and onResume are
        // forwarded from this fragment's lifecycle.
        sandboxPaymentHandler = new SandboxPaymentHandler(activity);
        sandboxPaymentHandler.setOnPaymentSuccess(this);
        sandboxPaymentHandler.onCreate();
    }

    /**
     * Exact matches against the VIP and balance page URLs come first, then any URL containing
     * "food" anywhere, then everything else counts as an order. For example, a URL with
     * "/food/menu" in its path gives FOOD_PAYMENT_CODE. An empty or null URL leaves the current
     * code unchanged.
     */
    private void parsePaymentTypeByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (UserAccountRequests.URL_VIP_WEBPAGE.equals(url)) {
                current_payment_code = VIP_PAYMENT_CODE;
            }
            else if (UserAccountRequests.URL_BALANCE_WEBPAGE.equals(url)) {
                current_payment_code = RECHARGE_PAYMENT_CODE;
            }
            else if (url.contains(FOOD)) {
                current_payment_code = FOOD_PAYMENT_CODE;
            }
            else {
                current_payment_code = ORDER_PAYMENT_CODE;
            }
        }
    }

    /**
     * Only a DetailActivity host gets the menu. It is cleared before inflating, so repeated
     * rebuilds from optionsMenuTask or onBackPressed do not duplicate items, and the share item's
     * visibility follows needShare at rebuild time.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        this.menuInflater = inflater;
        if (activity instanceof DetailActivity) {
            if(null != menu) {
                menu.clear();
            }
            inflater.inflate(R.menu.webview_with_share_detail, menu);

            this.shareMenu = (null != menu) ? menu.findItem(R.id.action_share_webview) : null;
            if (null != shareMenu) {
                shareMenu.setVisible(needShare);
            }
            this.closeMenu = (null != menu) ? menu.findItem(R.id.action_close_webview) : null;
            setOptionsMenuVisibility(true);
        }
    }

    /**
     * The close item is shown with the detail action bar and hidden with the main one.
     */
    @Override
    public void onDetailActionBar() {
        super.onDetailActionBar();
        setOptionsMenuVisibility(true);
    }

    @Override
    public void onMainActionBar() {
        super.onMainActionBar();
        setOptionsMenuVisibility(false);
    }

    private void setOptionsMenuVisibility(boolean show) {

        if( null != closeMenu ) {
            closeMenu.setVisible(show);
        }
    }


    /**
     * Finishes the whole host activity, not only this fragment.
     */
    private void closeWebView() {
        activity.finish();
    }

    /**
     * Share asks the page for its share object; close finishes the activity. Other items go to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_share_webview:
                getShareObject();
                break;
            case R.id.action_close_webview:
                closeWebView();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Restore the current url from the saved
     * instance state and load it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A saved URL overrides the one from the arguments; when the resulting URL is empty,
        // nothing is loaded.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mURL = savedInstanceState.getString(CURRENT_URL, "");
        }
        if (!TextUtils.isEmpty(mURL)) {
            updateURLContent(mURL);
        }
    }

    /**
     * Save the current url into the
     * instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_URL, mURL);
    }

    /**
     * Adds lang only when the parameter is missing or empty. For example, a URL ending "?a=1"
     * becomes "?a=1&lang=" plus the current language, and a URL that already has lang=en comes
     * back unchanged. A present but empty lang gets a second lang appended.
     */
    public String setURLContent(String URL) {
        Uri uri = Uri.parse(URL);
        //append language info to the Url
        if (TextUtils.isEmpty(uri.getQueryParameter(LANG))) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter(LANG, LanguageController.getStrLanguage(context));
            URL = builder.build().toString();
        }
        return URL;
    }

    /**
     * Default headers go only to the app's own hosts; other hosts are loaded with an empty header
     * map.
     */
    public void updateURLContent(String URL) {
        mURL = setURLContent(URL);
        // set the default Http headers
        map = RequestHeaderUtils.createDefaultHeaders(activity);
        wb_main.loadUrl(mURL, isOwnServer(mURL) ? map : new HashMap<String, String>());
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void addHeaders() {
        if (wb_main != null) {
            wb_main.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public String getHeader(String header_name) {
                    Map<String,String> map = RequestHeaderUtils.createDefaultHeaders(context);
                    return map.get(header_name);
                }
            }, HTTP_HEADERS);
        }
    }

    /**
     * On resume, sync the cookies for the current user and reload the current page.
     */
    @Override
    public void onResume() {
        // Resuming resets the title, recomputes the payment code from defaultUrl and refreshes the
        // guest flag before any cookie work.
        super.onResume();
        isPause = false;
        setTitle(defaultTitle);
        parsePaymentTypeByUrl(defaultUrl);

        isGuestUser = isGuestUser();

        // A user who is no longer a guest, with the session login state at 2, gets full cookies
        // for the current page and a reload. The state is then cleared so this happens once. A
        // guest instead gets the guest-flag cookie and a reload on every resume.
        if(!isGuestUser && CurrentSession.getGuestUUserLoginState() == 2){
            String url = wb_main.getUrl();
            synCookies(url);
            wb_main.loadUrl(url);

            addHeaders();

            CurrentSession.clearGuestUserLoginState();

        } else if(isGuestUser){
            String url = wb_main.getUrl();
            synGuestUserCookies(url);
            wb_main.loadUrl(url);
        }
        sandboxPaymentHandler.onResume();
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        // The WebView reference is set here, so the loading methods that use wb_main depend on
        // this having run first.
        kl_main = (KeyboardLayout) view.findViewById(R.id.kl_main);
        wb_main = (SandboxWebView) view.findViewById(R.id.wb_main);
        wb_main.setWebLoadCallBackLister(this);
        compileSharePlatformsList();
        WebSettings webSettings = wb_main.getSettings();
        webSettings.setDefaultTextEncodingName(UTF_8);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Link clicks go through MyWebViewClient, which decides between opening a new screen and
        // loading in place.
        wb_main.setWebViewClient(new MyWebViewClient());
        wb_main.setWebChromeClient(new WebChromeClient());
        wb_main.addJavascriptInterface(new IJavascriptHandler(), SANDBOX_OBJECT);

        addHeaders();
    }

    /**
     * Only the contacts and moments targets are added, so the share grid shows exactly these two.
     */
    private void compileSharePlatformsList() {
        ShareModel chatShare = new ShareModel(SHARE_TO_CHAT, R.drawable.ic_wechat, R.string.str_wechat);
        sharePlatforms.add(chatShare);
        ShareModel momentsShare = new ShareModel(SHARE_TO_MOMENTS, R.drawable.ic_moments, R.string.str_moments);
        sharePlatforms.add(momentsShare);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        kl_main.setOnSoftKeyboardVisibilityChangeListener(this);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Cookies are set for the given URL. A URL containing "event" also gets the notification flag
     * on top of the defaults. On Lollipop and later the store is flushed; earlier versions use the
     * sync manager. An empty URL does nothing.
     */
    private void synCookies(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (cookieSyncManager == null) {
                cookieSyncManager = getCookieSyncManager();
            }
            if (cookieManager == null) {
                cookieManager = getCookieManager();
            }

            cookieManager.setAcceptCookie(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(wb_main, true);
            }
            if (url.contains("event")) {
                setEventsCookies(url, cookieManager);
            }
            else {
                setDefaultCookies(url, cookieManager);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }
            else {
                cookieSyncManager.sync();
            }
        }
    }

    /**
     * Guests get only the guest-flag cookie, so no token, version or argument cookies are written
     * on this path.
     */
    private void synGuestUserCookies(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (cookieSyncManager == null) {
                cookieSyncManager = getCookieSyncManager();
            }
            if (cookieManager == null) {
                cookieManager = getCookieManager();
            }

            cookieManager.setAcceptCookie(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(wb_main, true);
            }
            setGuestUserFlagCookie(cookieManager, url);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }
            else {
                cookieSyncManager.sync();
            }
        }
    }

    /**
     * Writes the default cookies first, then msgflag="true" only while haveNotification is set; a
     * cleared flag writes nothing, so no false value replaces an earlier true.
     */
    private void setEventsCookies(String url, CookieManager cookieManager) {
        setDefaultCookies(url, cookieManager);
        if (!TextUtils.isEmpty(url) && cookieManager != null) {
            if (haveNotification) {
                cookieManager.setCookie(url, MSGFLAG + "=\"" + true + "\"");
            }
        }
    }

    /**
     * Written as isGuestUser="true" or isGuestUser="false" for the URL, from the flag computed at
     * the last create or resume.
     */
    private void setGuestUserFlagCookie(CookieManager cookieManager, String url) {
        if(!TextUtils.isEmpty(url) && cookieManager != null){
            String IS_GUEST_USER = "isGuestUser";
            if(isGuestUser){
                cookieManager.setCookie(url, IS_GUEST_USER + "=\"" +true+ "\"");
            } else{
                cookieManager.setCookie(url, IS_GUEST_USER + "=\"" +false+ "\"");

            }
        }
    }

    /**
     * Writes in order: token, guest flag, app version, then each argument cookie. Each value is
     * wrapped in double quotes, so a version string v becomes APP_VERSION="v". A later cookie with
     * the same name replaces an earlier one.
     */
    private void setDefaultCookies(String url, CookieManager cookieManager) {
        if (!TextUtils.isEmpty(url) && cookieManager != null) {
            setAuthCookie(cookieManager, url);
            setGuestUserFlagCookie(cookieManager, url);
            cookieManager.setCookie(url, APP_VERSION + "=\"" + getVersion() + "\"");
            if (!CollectionUtils.isEmpty(cookies)) {
                for (int i = 0; i < cookies.size(); i++) {
                    CookieInfo cookie = cookies.get(i);
                    cookieManager.setCookie(url, cookie.getKey() + "=\"" + cookie.getValue() + "\"");
                }
            }
        }
    }

    /**
     * A guest gets an empty sb_token, which replaces any token set before. A signed-in user gets
     * the basic-auth value only on the app's own hosts, and other hosts receive no sb_token from
     * this method.
     */
    private void setAuthCookie(CookieManager cookieManager, String url) {
        if (cookieManager != null) {
            String SB_TOKEN = "sb_token";
            if (isGuestUser) {
                cookieManager.setCookie(url, SB_TOKEN + "=\"" + "" + "\"");
            }
            else if (isOwnServer(url)) {
                cookieManager.setCookie(url, SB_TOKEN + "=\"" + AuthController.getBasicAuth(activity) + "\"");
            }
        }
    }

    /**
     * The user's token goes only to the app's own servers, not to a page on another host that a
     * followed link or a page's openURL loads.
     */
    private static boolean isOwnServer(String url) {
        // The host must equal one of the three configured hosts exactly, using String.equals, so a
        // subdomain or a different letter case does not match. A URL without a host, such as a
        // relative one, is never treated as own.
        String host = Uri.parse(url).getHost();
        InstanceModel instance = InstanceModel.getInstance();
        return host != null && (host.equals(Uri.parse(instance.getMobileWeb()).getHost())
                || host.equals(Uri.parse(instance.getCrm()).getHost())
                || host.equals(Uri.parse(instance.getRESTApiUrl()).getHost()));
    }

    /**
     * Fetched once and cached, so later cookie syncs reuse the same string.
     */
    private String getVersion() {
        if (TextUtils.isEmpty(version)) {
            version = AppUtils.getAppFormattedVersion();
        }
        MLog.e(TAG, "App Version: " + version);
        return version;
    }

    /**
     * Only the JSONObject variant carries a payment charge; the array and string variants are left
     * empty.
     */
    @Override
    public void onSuccess(String tag, Object statusCode, JSONArray object) {

    }

    @Override
    public void onSuccess(String tag, Object statusCode, JSONObject response) {
        // The charge response is serialized back to a string through the instrumentation helper
        // and launched with whatever payment code is current at that moment.
        final String charge = (!(response instanceof JSONObject))?response.toString():NBSJSONObjectInstrumentation.toString(response);
        goToPaymentPage(charge, current_payment_code);
    }

    @Override
    public void onSuccess(String tag, Object statusCode, String response) {

    }

    /**
     * An empty charge is ignored. Otherwise an explicit component is started with the charge in
     * the payment library's CHARGE extra, and the payment code is used as the request code.
     */
    private void goToPaymentPage(String charge, int type_code) {
        if (!TextUtils.isEmpty(charge)) {
            SnackUtils.showSnackToast(parentView, R.string.str_loading_payment, true);
            Intent intent = new Intent();
            String packageName = "com.sandhill.xiehe";
            ComponentName componentName = new ComponentName(packageName, "com.tordabex.sandbox.wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
            startActivityForResult(intent, type_code);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is handled, and requestCode is ignored; the success branch reads
        // current_payment_code instead. Results other than success, fail, cancel or invalid with a
        // message produce no feedback.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra(PAY_RESULT);
            final String error = data.getStringExtra(ERROR_MSG);
            if (SUCCESS.equals(result)) {
                showPaymentSuccessMessageByType();
            }
            else {
                if (result.equals(FAIL)) {
                    SnackUtils.showSnackToast(parentView, R.string.str_payment_failed, true);
                }
                else if (result.equals(CANCEL)) {
                    SnackUtils.showSnackToast(parentView, R.string.str_payment_cancelled, true);
                }
                else if (result.contains(INVALID) && !TextUtils.isEmpty(error)) {
                    SnackUtils.showSnackToast(parentView, constructErrorMessage(error), true);
                }
            }
        }
    }

    /**
     * Only errors naming not_installed or not_found are rewritten; others are returned as they
     * are. The channel is matched in the order WeChat, UnionPay, Alipay, then a generic plugin
     * name. For example, "wx_app not_installed" becomes the not-installed text formatted with the
     * WeChat name.
     */
    private String constructErrorMessage(String error) {
        if (TextUtils.isEmpty(error)) {
            error = "";
        }
        else {
            boolean isNotInstalledError = (error.contains(NOT_INSTALLED) || error.contains(NOT_FOUND)) ? true : false;
            if (isNotInstalledError) {
                String base_error = getString(R.string.str_payment_plugin_not_installed);
                if (error.contains(WECHAT)) {
                    error = String.format(base_error, getString(R.string.str_wechat));
                }
                else if (error.contains(UNION_PAY)) {
                    error = String.format(base_error, getString(R.string.str_union_pay));
                }
                else if (error.contains(ALIPAY)) {
                    error = String.format(base_error, getString(R.string.str_alipay));
                }
                else {
                    error = String.format(base_error, getString(R.string.str_plugin));
                }
            }
        }
        return error;
    }

    /**
     * Each code has its own outcome: a message alone (VIP); home page plus amount (recharge);
     * message plus a success page built from order_id or the food URL (order, food, shop order);
     * or the page given by onGlobalPayment.
     */
    private void showPaymentSuccessMessageByType() {
        if (VIP_PAYMENT_CODE == current_payment_code) {
            SnackUtils.showSnackToast(parentView, R.string.str_vip_payment_success, true);
        }
        else if (RECHARGE_PAYMENT_CODE == current_payment_code) {
            navigateToHomePage();
            SnackUtils.showSnackToast(parentView, getString(R.string.str_recharge_payment_success, price), true);
        }
        else if (ORDER_PAYMENT_CODE == current_payment_code) {
            SnackUtils.showSnackToast(parentView, R.string.str_order_payment_success, true);
            // Locale.ENGLISH keeps the digits ASCII; order_id 5776 gives
            // ".../order?orderid=5776&ptype=success".
            String url = String.format(Locale.ENGLISH, ORDER_SUCCESS_URL, order_id);
            updateURLContent(url);
        }
        else if (FOOD_PAYMENT_CODE == current_payment_code) {
            SnackUtils.showSnackToast(parentView, R.string.str_order_payment_success, true);
            String successURL = String.format("%s/index.php?route=checkout/success", sandboxPreferences.getFoodURL());
            updateURLContent(successURL);
        } else if (NEW_FOOD_PAYMENT_CODE == current_payment_code) {
            SnackUtils.showSnackToast(parentView, R.string.str_order_payment_success, true);
            String successURL = String.format(Locale.ENGLISH, "%s/order?ptype=success&orderid=%d", sandboxPreferences.getFoodURL(), order_id);
            updateURLContent(successURL);
        }else if (GLOBAL_PAYMENT_CODE == current_payment_code) {
            // With no success page given, only the message is shown; otherwise the page is loaded
            // and no message is shown.
            if(TextUtils.isEmpty(success_url)) {
                SnackUtils.showSnackToast(parentView, success_message, true);
            } else {
                updateURLContent(success_url);
            }
        }
    }

    /**
     * Reloads the starting page under a wait dialog. The flag makes onPageFinished clear the
     * history and cache, so back navigation cannot return to pages visited before.
     */
    private void navigateToHomePage() {
        showWaitDialog();
        navigateToHome = true;
        wb_main.loadUrl(defaultUrl);
        setTitle(defaultTitle);
    }

    /**
     * Inside MainActivity every link opens a new detail screen with its own fragment and the
     * current page stays put. Elsewhere the link is loaded in place, with the default headers only
     * for the app's own hosts.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOverride = true;
            if (activity instanceof MainActivity) {
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentWebView.class.getName(), makeArguments(url, null, false, null), true);
            }
            else {
                view.loadUrl(url, isOwnServer(url) ? map : new HashMap<String, String>());
                isOverride = false;
            }
            return isOverride;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs once after navigateToHomePage: history and cache are cleared after that load,
            // then the flag is reset and the dialog hidden.
            if (navigateToHome) {
                wb_main.clearHistory();
                wb_main.clearCache(true);
                navigateToHome = false;
                hideWaitDialog();
            }
            refreshTitle(view);
        }
    }


    /**
     * Returns the stored location as JSON, such as {"lat":..,"long":..,"coord_type":..}. A
     * JSONException is logged and whatever was put before it is still returned.
     */
    private String locationJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            SandboxSharedPreferences sandboxSharedPreferences = SandboxSharedPreferences.getInstance(activity);
            jsonObject.put(LATITUDE, sandboxSharedPreferences.getLatitude());
            jsonObject.put(LONGITUDE, sandboxSharedPreferences.getLongitude());
            jsonObject.put(COORD_TYPE, sandboxSharedPreferences.getCoordType());
        }
        catch (JSONException e) {
            MLog.e(TAG, e);
        }
        return (!(jsonObject instanceof JSONObject))?jsonObject.toString():NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    @Override
    public void onSoftKeyboardShow() {
    }

    @Override
    public void onSoftKeyboardHide() {
    }

    /**
     * Called by SandboxWebView with the URL it loads; the title is refreshed and cookies are
     * synced for that URL.
     */
    @Override
    public void onWebViewLoad(String loadUrl) {
        refreshTitle(wb_main);
        synCookies(loadUrl);
    }

    //handle Wechat API callback
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the activity's intent before the chat SDK reads it, so the SDK
        // sees the returned data; the callbacks it invokes, onReq and onResp, do nothing here.
        getActivity().setIntent(intent);
        //handle the returned Wechat button action
        SandboxApp.getInstance().getWechatAPI().handleIntent(getActivity().getIntent(), this);
    }

    /**
     * The required overridden method for Wechat API callback
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * The required overridden method for Wechat API callback
     */
    @Override
    public void onResp(BaseResp baseResp) {

    }

    /**
     * Handler to handle the PingPPPayment confirmation
     */
    @Override
    public void onPaymentSuccess(Intent data) {
        // Only a result code of 2 is parsed; any other code is only logged. The result JSON is
        // checked in order: an error object shows an error snackbar, a success object shows its
        // optional message and loads success_url, and a true "paid" field also loads success_url.
        if (data != null) {
            Bundle bundle = data.getExtras();
            int resultCode = bundle.getInt("code");


            if (resultCode != 2) {
                PingppLog.d(bundle.getString("result") + "  " + resultCode);
            } else {
                String result = data.getStringExtra("result");

                try {
                    JSONObject resultJson = NBSJSONObjectInstrumentation.init(result);
                    JSONObject error = JsonUtils.getJsonObject(resultJson, "error");
                    JSONObject success = JsonUtils.getJsonObject(resultJson, "success");

                    if (error != null) {
                        String errorMsg = JsonUtils.getString(error, "message");
                        SnackUtils.showErrorSnackBar(activity, rootView,
                                errorMsg, R.string.str_network_error);
                    } else if (success != null) {
                        String successMsg = JsonUtils.getString(success, "message");
                        if(! TextUtils.isEmpty(successMsg)) {
                            SnackUtils.showSnackToast(rootView, successMsg, false);
                        }
                        wb_main.loadUrl(success_url);
                    } else if(resultJson.optBoolean("paid", false)) {
                        wb_main.loadUrl(success_url);
                    }

                    PingppLog.d("result::"+result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the options menu on the UI thread with the stored menu and inflater. It can be run
     * directly from the bridge thread because run only posts the work.
     */
    class optionsMenuTask implements Runnable {

        boolean show = false;

        public optionsMenuTask(boolean show) {
            this.show = show;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCreateOptionsMenu(menu, menuInflater);
                }
            });

        }
    }

    /**
     * Page scripts call these methods on a WebView background thread, so each method that touches
     * views first switches to the UI thread with runOnUiThread.
     */
    final class IJavascriptHandler {
        @JavascriptInterface
        public void showMessage(final String message) {
            // Shows a one-button dialog; an empty message yields a dialog with only the button.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SandboxDialogBox);
                    if (!TextUtils.isEmpty(message)) {
                        builder.setMessage(message);
                    }
                    builder.setPositiveButton(R.string.str_done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }

        @JavascriptInterface
        public String getCurrentLocationOfUser() {
            return locationJson();
        }

        @JavascriptInterface
        public void goBackToOrderList() {
            ActivityUtils.getInstance().backToMainActivityOrderListFragment(getActivity());
        }

        @JavascriptInterface
        public void onVipPayment(String channel, int price, int product_id) {
            PaymentRequest.vip(context, FragmentWebView.this, channel, price, product_id);
        }

        @JavascriptInterface
        public void onOrderPayment(String channel, int order_id) {
            // Stored before the request, so the order success URL uses this id.
            FragmentWebView.this.order_id = order_id;
            PaymentRequest.order(context, FragmentWebView.this, channel, order_id);
        }

        @JavascriptInterface
        public void onRechargePayment(String channel, int price) {
            // Stored so the recharge success message can include the amount.
            FragmentWebView.this.price = price;
            PaymentRequest.recharge(context, FragmentWebView.this, channel, price);
        }

        @JavascriptInterface
        public void onCoffeePayment(String subject, String orderNo, String amount, String channel) {
            // The order number must parse as an int. The payment code still comes from the URL
            // parse, which gives FOOD when the starting URL contains "food".
            FragmentWebView.this.order_id = Integer.valueOf(orderNo);
            PaymentRequest.food(context, FragmentWebView.this, subject, orderNo, channel, amount);
        }

        @JavascriptInterface
        public void needShare(boolean isCard) {
            // The share flag is updated first, so the menu rebuild that follows shows or hides the
            // share item to match.
            needShare = isCard;
            optionsMenuTask task_needShow = new optionsMenuTask(needShare);
            task_needShow.run();
        }

        @JavascriptInterface
        public void onGlobalPayment(int order_id, String channel, String orderPayUrl, String successPageUrl, String successMessage) {
            // Sets the code and the success data before the request, so the later result uses this
            // order's page or message.
            FragmentWebView.this.current_payment_code = GLOBAL_PAYMENT_CODE;
            FragmentWebView.this.success_url = successPageUrl;
            FragmentWebView.this.success_message = successMessage;
            PaymentRequest.globalPayment(context,  FragmentWebView.this,  orderPayUrl, channel);
        }

        /**
         * Pay with PingPP. Shows the payment channels for the order number
         * and amount, using the given backend API url.
         */
        @JavascriptInterface
        public void onQuickPayment(String orderNo, String amount, String channel, String orderPayUrl, String successPageUrl, String successMessage) {
            Log.i(TAG, "OnQuickPayment, params are:\nOrderNo: " + orderNo + ",\nAmount: " + amount + ",\nChannel: " + channel + ",\nApi Url: " + orderPayUrl + ",\nSuccess Url: " + successPageUrl + ",\nSuccess Message: " + successMessage + ",\n");
            // A non-empty success message means no payment: the message is shown as a dialog and
            // the method returns.
            if (!TextUtils.isEmpty(successMessage)) {
                showMessage(successMessage);
            }
            else {
                JSONObject bill = new JSONObject();
                try {
                    // The amount is converted to cents, so "12.34" becomes 1234 after rounding. A
                    // non-numeric amount ends the call without showing the channels.
                    int priceInCent = Math.round(Float.valueOf(amount)*100);
                    bill.put("order_no", orderNo);
                    bill.put("amount", priceInCent);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                // The channel picker reports back through sandboxPaymentHandler, whose
                // confirmation arrives in onPaymentSuccess.
                PingppOne.showPaymentChannels(getFragmentManager(), (!(bill instanceof JSONObject))?bill.toString():NBSJSONObjectInstrumentation.toString(bill), sandboxPaymentHandler.getCustomerJson(), orderPayUrl, sandboxPaymentHandler);
            }
        }

        @JavascriptInterface
        public void onShare(String url) {
            // This value is replaced once the page's share object is parsed, because
            // onReceiveShareJson sets shareUrl from it.
            shareUrl = url;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getShareObject();
                }
            });
        }

        /**
         * Pay a shop order with PingPP channel.
         */
        @JavascriptInterface
        public void onShopOrderPayment(String orderId, String channel) {
            // The shop order id must parse as an int; the code is set so success loads the shop
            // success page for this id.
            FragmentWebView.this.order_id = Integer.valueOf(orderId);
            FragmentWebView.this.current_payment_code = NEW_FOOD_PAYMENT_CODE;
            PaymentRequest.shopOrder(context, FragmentWebView.this, orderId, channel);
        }

        /**
         * Clears the stored event notifications
         * and hides the notification flag.
         */
        @JavascriptInterface
        public void onHideNotificationFlag() {
            // The flag is cleared only when the notification store exists, so event cookies keep
            // the flag otherwise.
            if (eventsNotificationDB != null) {
                eventsNotificationDB.clearDB();
                haveNotification = false;
            }
        }

        /**
         * Triggers customized Login popup dialog that is popped from
         * WebView when Guest user clicks on Any feature.
         */
        @JavascriptInterface
        public void showLoginDialog() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The login alert returns to defaultUrl, and loginInterface updates the
                    // session login state that onResume checks.
                    baseActivity.showLoginAlert(context, loginInterface, defaultUrl);
                }
            });
        }

        /**
         * When call this method from Javascript, the web view will be closed when pressing back button
         * instead of going back to the history.
         */
        @JavascriptInterface
        public void backToClose() {
            // Without an argument this turns close-on-back on; the overload below can also turn it
            // off again.
            backToClose = true;
        }
        @JavascriptInterface
        public void backToClose(boolean backToClose) {
            FragmentWebView.this.backToClose = backToClose;
        }

        /**
         * Open URL in a new page, optionally closing the current one.
         */
        @JavascriptInterface
        public void openURL(String url, String categoryId, String navigate, String title, String imgUrl, final String category, boolean isCloseCurrent) {
            // Only url and title are used; the other arguments are ignored. The page opens in a
            // new detail activity, and the current one is finished when asked.
            Intent intent = DetailActivityNoCollapsing.makeIntent(activity, FragmentWebView.class.getName(), FragmentWebView.makeArguments(url, title, false, null), true);
            startActivity(intent);
            if (isCloseCurrent) {
                closeWebView();
            }
        }
    }

    /**
     *  Listener to trigger login alert when Logged out user hits
     *  a button or a link somewhere.
     */
    LoginInterface loginInterface = new LoginInterface() {
        // Going to login increments the session login state that onResume checks; cancelling
        // clears it.
        @Override
        public void onRedirectToLogin() {
            CurrentSession.incrementGuestUUserLoginState();
        }

        @Override
        public void onCancelLogin() {
            CurrentSession.clearGuestUserLoginState();
        }
    };

    @Override
    public boolean onBackPressed() {
        // Returns false when there is no WebView or no earlier history entry, leaving the back
        // press to the caller.
        boolean isConsumed = false;
        if(wb_main != null){

            if (backToClose) {
                closeWebView();
                isConsumed = true;
            } else {
                // Leaving a page hides the share item, since the page that asked for it is being
                // left.
                if (needShare) {
                    needShare = false;
                    onCreateOptionsMenu(menu, menuInflater);
                }

                // An index of 0 means the first page, so back is not consumed there.
                int index = wb_main.copyBackForwardList().getCurrentIndex();
                if(index > 0){

                    wb_main.goBack();
                    isConsumed = true;
                }
            }

        }

        return isConsumed;
    }

    /**
     * Needs evaluateJavascript, so this does nothing below KitKat. The returned string is a JSON
     * string literal, such as "{\"url\":\"a\"}": all backslashes are dropped and then the outer
     * quotes cut, leaving {"url":"a"}.
     */
    private void getShareObject() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.wb_main.evaluateJavascript("(function() { return window.getShareObject(); })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    String output = s.replace("\\", "");
                    output = output.substring(1, output.length() - 1);
                    if (!TextUtils.isEmpty(output)) {
                        onReceiveShareJson(output);
                    }
                    else {
                        SnackUtils.showSnackToast(parentView, "Couldn't fetch share data", false);
                        MLog.d(TAG, "Share json format is incorrect");
                    }
                }
            });
        }
    }

    /**
     * Reads url, title, imgurl and description. When the image URL equals the cached one and a
     * bitmap exists, the dialog is shown at once. Otherwise the image is downloaded and
     * shareImageDownloadInterface shows the dialog when the bitmap arrives.
     */
    private void onReceiveShareJson(String json) {
        if (TextUtils.isEmpty(json)) {
            SnackUtils.showSnackToast(parentView, "Share object is empty", true);
        }
        else {
            try {
                JSONObject obj = NBSJSONObjectInstrumentation.init(json);
                shareUrl = JsonUtils.getString(obj, KEY_URL);
                shareTitle = JsonUtils.getString(obj, KEY_TITLE);
                String imgUrl = JsonUtils.getString(obj, KEY_IMAGE_URL);
                description = JsonUtils.getString(obj, KEY_DESCRIPTION);
                if (!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.equals(imgUrl) && null != bm) {
                    hideWaitDialog();
                    showShareDialog();
                }
                else {
                    shareImageUrl = imgUrl;
                    new DownloadController.DownloadFileFromURL(shareImageDownloadInterface, "shareImage", ".jpg").execute(imgUrl);
                }
            } catch (JSONException e) {
                MLog.d(TAG, "Share json format is incorrect");
            }
        }
    }

    /**
     * The dialog's child views exist only after show(), so they are looked up afterwards; if
     * either is missing, the dialog stays without handlers.
     */
    protected void showShareDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.SandboxDialogBox);
        dialog.setView(R.layout.layout_share_grid);
        final AlertDialog popup = dialog.create();
        popup.show();

        GridView gv_share = (GridView) popup.findViewById(R.id.gv_share);
        final TextView tv_cancel = (TextView) popup.findViewById(R.id.tv_cancel);

        if (gv_share != null && tv_cancel != null) {
            ShareGridAdapter shareGridAdapter = new ShareGridAdapter(context, sharePlatforms);
            gv_share.setAdapter(shareGridAdapter);
            gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position is checked against the list, and the model id chooses between
                    // contacts and moments, both shared with the cached bitmap.
                    if (position < sharePlatforms.size()) {
                        ShareModel model = sharePlatforms.get(position);
                        if (null == model) {
                            return;
                        }

                        switch (model.getId()) {
                            case 1: WechatController.shareLinkToWechatContacts(shareUrl, shareTitle, description, bm);
                                break;
                            case 2: WechatController.shareLinkToWechatMoments(shareUrl, shareTitle, description, bm);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }

    }

    private void refreshTitle(WebView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String javascript = "(function() { var titles = document.getElementsByTagName(\"title\");" +
                    "if (titles == null || titles.length != 1) return \"\";" +
                    "return titles[0].textContent; })();";
            wb_main.evaluateJavascript(javascript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (!isPause) {
                        String htmlTitleString = s.replace("\"", "");
                        if (htmlTitleString != null && htmlTitleString.length() > 0) {
                            setTitle(convert(htmlTitleString));
                        }
                    }
                }
            });
        }
        else {
            String htmlTitleString = null == view ? "" : view.getTitle();
            if (htmlTitleString != null && htmlTitleString.length() > 0) {
                setTitle(htmlTitleString);
            }
        }
    }

    /**
     * DownloadFileFromURL share image download interface.
     */
    DownloadInterface shareImageDownloadInterface = new DownloadInterface() {
        // Download start shows the wait dialog; the bitmap result caches the image, hides the
        // dialog and opens the share grid. The file-path result is ignored.
        @Override
        public void onDownloadStarted() {
            showWaitDialog();
        }
        @Override
        public void onDownloading(int percentage) {
        }
        @Override
        public void onDownloadFinish(String filePath) {
        }
        @Override
        public void onDownloadFinish(Bitmap bitmap) {
            bm = bitmap;
            hideWaitDialog();
            showShareDialog();
        }
    };

    /**
     * Decodes \\uXXXX escapes in the given string.
     */
    public String convert(String utfString){
        StringBuilder sb = new StringBuilder();
        int i = -1;
        int pos = 0;

        while((i = utfString.indexOf("\\u", pos)) != -1){
            sb.append(utfString.substring(pos, i));
            if(i + 5 < utfString.length()){
                pos = i + 6;
                sb.append((char)Integer.parseInt(utfString.substring(i + 2, i + 6), 16));
            } else {
                pos = i;
                break;
            }
        }
        sb.append(utfString.substring(pos));
        String content = sb.toString();
        if (StringUtil.isNull(content)) {
            content = utfString;
        }

        return content;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending title callbacks from changing the title while the fragment is not in
        // front.
        isPause = true;
    }
}
