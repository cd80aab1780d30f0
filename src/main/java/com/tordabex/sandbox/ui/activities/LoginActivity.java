/*
 * Logs the user in with a phone number or email and a password, with WeChat, or as a guest, then
 * opens the main screen in a fresh task. A WeChat login is a round trip: wechatLogin sends an auth
 * request to the WeChat app, and the answer is picked up from SandboxApp in onResume, which then
 * sends it to the server. Each server request records username, nationCode and loginType first,
 * because the LoginInterface callbacks carry only the answer and saveLogin needs them. The static
 * helpers saveLogin, refreshLogin and requestLoad are also used by LoadingActivity to store
 * credentials, renew an expired token and ask the service to load.
 */
package com.tordabex.sandbox.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.contentdata.LoginType;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.network.volley.BstXMPPApp;
import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.SandboxApp;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.models.PhoneCode;
import com.tordabex.sandbox.modules.selectors.phoneCode.PhoneCodeSelector;
import com.tordabex.sandbox.modules.selectors.phoneCode.fragments.FragmentPhoneCodeSelector;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.LoginRequest;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;

/**
 * Login with a phone number (and its country code) or an email address and a password, with
 * WeChat, or as a guest. Links to registration and to the forgotten password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
    LoginRequest.LoginInterface {

    /**
     * Intent extra holding a URL; after a successful login goToMain opens it above the main
     * screen.
     */
    public static final String GO_TO_WEB_PAGE = "GO_TO_WEB_PAGE";
    /**
     * Matched in onActivityResult to pick up the chosen country code.
     */
    private static final int REQUEST_PHONE_CODE = 100;
    /**
     * Shown when no country code is stored.
     */
    private static final String DEFAULT_PHONE_CODE = "86";

    /**
     * Decides the hint, the keyboard type and whether the country code is sent and stored.
     */
    private boolean phoneMode = true;
    private TextView tv_phone_code, tv_switch_mode;
    private TextInputLayout til_user_name, til_password;
    private EditText et_user_name, et_password;
    private View bt_login, bt_wechat, tv_register, tv_forgot_password, tv_guest;
    /**
     * These three are set just before a request and read in onSuccess and onError, which get only
     * the server's answer.
     */
    private String username;
    private String nationCode;
    private LoginType loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BstXMPPApp.applyLanguage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViews() {
        super.findViews();
        tv_phone_code = (TextView) findViewById(R.id.tv_phone_code);
        til_user_name = (TextInputLayout) findViewById(R.id.til_user_name);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        til_password = (TextInputLayout) findViewById(R.id.til_password);
        et_password = (EditText) findViewById(R.id.et_password);
        bt_login = findViewById(R.id.bt_login);
        tv_switch_mode = (TextView) findViewById(R.id.tv_switch_mode);
        bt_wechat = findViewById(R.id.bt_wechat);
        tv_register = findViewById(R.id.tv_register);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_guest = findViewById(R.id.tv_guest);

        // An email login stores an empty country code, so a stored username with no code reopens
        // in email mode; no stored username, or a stored code, gives phone mode.
        String countryCode = bstXMPPPreferences.getCountryCode();
        tv_phone_code.setText(TextUtils.isEmpty(countryCode) ? DEFAULT_PHONE_CODE : countryCode);
        setPhoneMode(TextUtils.isEmpty(bstXMPPPreferences.getUsername())
            || !TextUtils.isEmpty(countryCode));
        et_user_name.setText(bstXMPPPreferences.getUsername());
    }

    @Override
    protected void setupListeners() {
        // ViewsController.setClickListener is used for every view that starts an action.
        for (View view : new View[] {tv_phone_code, bt_login, tv_switch_mode, bt_wechat,
            tv_register, tv_forgot_password, tv_guest}) {
            ViewsController.setClickListener(view, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the WeChat answer arrives through SandboxApp while this screen was away
        BaseResp resp = SandboxApp.getInstance().getWechatObject();
        // The stored answer is cleared before use, so a later resume does not send the same code
        // again.
        if (resp instanceof SendAuth.Resp) {
            SandboxApp.getInstance().setWechatObject(null);
            String code = ((SendAuth.Resp) resp).code;
            if (!TextUtils.isEmpty(code)) {
                bstXMPPPreferences.setWechatCode(code);
                // A null username lets saveLogin take "username" from the server's answer; the
                // empty nationCode is stored as the country code.
                username = null;
                nationCode = "";
                loginType = LoginType.WECHAT;
                // Inputs stay disabled until onSuccess or onError turns them back on, so a second
                // request cannot start meanwhile.
                disableViews();
                showWaitDialog();
                LoginRequest.wechatLogin(this, this, code);
            }
        }
    }

    private void setPhoneMode(boolean phone) {
        phoneMode = phone;
        ViewsController.setVisibility(tv_phone_code, phone ? View.VISIBLE : View.GONE);
        til_user_name.setHint(getString(phone ? R.string.login_hint_phone : R.string.login_hint_email));
        et_user_name.setInputType(phone ? InputType.TYPE_CLASS_PHONE
            : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        tv_switch_mode.setText(phone ? R.string.login_with_email : R.string.login_with_phone);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_phone_code:
                // The selector runs in DetailActivity; its answer comes back through
                // onActivityResult under REQUEST_PHONE_CODE.
                startActivityForResult(DetailActivity.makeIntent(this,
                    FragmentPhoneCodeSelector.class.getName(), null, true), REQUEST_PHONE_CODE);
                break;
            case R.id.tv_switch_mode:
                setPhoneMode(!phoneMode);
                // Text typed for one mode does not fit the other's input type, so the field is
                // emptied.
                et_user_name.setText(null);
                break;
            case R.id.bt_wechat:
                wechatLogin();
                break;
            case R.id.tv_register:
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(this,
                    FragmentType.STANDARD_REGISTRATION_STEP_ONE, null);
                break;
            case R.id.tv_forgot_password:
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(this,
                    FragmentType.FORGOT_PASSWORD, null);
                break;
            case R.id.tv_guest:
                setGuestUser();
                // the next start goes straight to the main screen
                bstXMPPPreferences.setLoginType(LoginType.GUEST);
                goToMain(null);
                break;
        }
    }

    private void login() {
        // Only the username is trimmed; the password is sent exactly as typed.
        username = et_user_name.getText().toString().trim();
        String password = et_password.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ViewsController.showEmptyFieldWarning(this, til_user_name,
                phoneMode ? R.string.login_hint_phone : R.string.login_hint_email);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ViewsController.showEmptyFieldWarning(this, til_password, R.string.login_hint_password);
            return;
        }
        // The country code is taken from the label, which shows the default, the stored code or
        // the selector's choice; email mode sends an empty code.
        nationCode = phoneMode ? tv_phone_code.getText().toString().trim() : "";
        loginType = LoginType.ACCOUNT;
        disableViews();
        showWaitDialog();
        LoginRequest.login(this, this, username, password, nationCode);
    }

    private void wechatLogin() {
        IWXAPI api = SandboxApp.getInstance().getWechatAPI();
        if (api == null || !api.isWXAppInstalled()) {
            SnackUtils.showSnackToast(main_layout, R.string.login_wechat_not_installed, true);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The WeChat app returns its answer to the app asynchronously, and onResume reads it from
        // SandboxApp when this screen comes back.
        req.scope = "snsapi_userinfo";
        req.state = "sandbox_login";
        api.sendReq(req);
    }

    @Override
    public void onSuccess(JSONObject response) {
        hideWaitDialog();
        enableViews();
        // Credentials are stored before the main screen starts, which reads them.
        saveLogin(this, response, username, nationCode, loginType);
        // a guest sent here by a web page's login prompt: the page resyncs its cookies
        if (CurrentSession.getGuestUUserLoginState() > 0) {
            CurrentSession.incrementGuestUUserLoginState();
        }
        goToMain(getIntent().getStringExtra(GO_TO_WEB_PAGE));
    }

    @Override
    public void onError(int errorCode, VolleyError error) {
        hideWaitDialog();
        enableViews();
        // A 404 for a WeChat login means no account yet; registration starts with the WeChat code
        // already stored by onResume.
        if (loginType == LoginType.WECHAT && errorCode == 404) {
            // no account for this WeChat user yet: register it (the code is stored)
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(this,
                FragmentType.WECHAT_REGISTRATION_STEP_ONE, null);
            return;
        }
        // An error code of -1 means no connection, the same value refreshLogin treats as offline.
        SnackUtils.showSnackToast(main_layout, errorCode == -1 ? R.string.connection_not_avalible
            : R.string.login_failed, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector answers with PHONE_SELECTED; a cancel or an empty code leaves the label
        // unchanged.
        if (requestCode == REQUEST_PHONE_CODE && resultCode == PhoneCodeSelector.PHONE_SELECTED
            && data != null) {
            PhoneCode phoneCode = (PhoneCode) data.getSerializableExtra(PhoneCodeSelector.PHONE_CODE);
            if (phoneCode != null && !TextUtils.isEmpty(phoneCode.getCode())) {
                tv_phone_code.setText(phoneCode.getCode());
            }
        }
    }

    @Override
    protected void disableViews() {
        // Only the inputs and the two login buttons are locked; the other links stay usable during
        // a request.
        for (View view : new View[] {et_user_name, et_password, bt_login, bt_wechat}) {
            ViewsController.disableView(view);
        }
    }

    @Override
    protected void enableViews() {
        for (View view : new View[] {et_user_name, et_password, bt_login, bt_wechat}) {
            ViewsController.enableView(view);
        }
    }

    /**
     * Starts the main screen in a new task, then the web page a guest was sent from, if any.
     */
    private void goToMain(String webUrl) {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen and anything under it, so Back from the main
        // screen does not return to the login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        if (!TextUtils.isEmpty(webUrl)) {
            // Started after the main screen, so the web page sits on top of it.
            NavigationController.goToWebView(this, webUrl);
        }
        finish();
    }

    /**
     * Stores the credentials of a login or refresh answer
     * ({token, refresh_token, client_id, user_id, xmpp_username, username?}); keys left out keep
     * the stored value. A null loginType keeps the stored type.
     */
    public static void saveLogin(Context context, JSONObject response, String username,
                                 String nationCode, LoginType loginType) {
        BstXMPPPreferences prefs = BstXMPPPreferences.getInstance(context);
        // optString and optInt fall back to the stored value, so a refresh answer without a key
        // keeps it; the username falls back to the argument instead.
        prefs.setToken(response.optString("token", prefs.getToken()));
        prefs.setRefreshToken(response.optString("refresh_token", prefs.getRefreshToken()));
        prefs.setClient_id(response.optInt("client_id", prefs.getClient_id()));
        prefs.setRestUserId(response.optInt("user_id", prefs.getRestUserId()));
        prefs.setXMPPUserName(response.optString("xmpp_username", prefs.getXMPPUserName()));
        prefs.setUsername(response.optString("username", username));
        // The country code is always overwritten, with an empty string for email or WeChat logins.
        prefs.setCountryCode(nationCode);
        if (loginType != null) {
            prefs.setLoginType(loginType);
        }
        // A new login clears the flag that marks the session as taken over by another device.
        CurrentSession.setIsLoginOnOtherDevice(false);
    }

    /**
     * Renews the token with the refresh token, then runs onRefreshed; a refused refresh logs out.
     * Offline, the stored token is kept.
     */
    static void refreshLogin(final BaseActivity activity, final Runnable onRefreshed) {
        final BstXMPPPreferences prefs = BstXMPPPreferences.getInstance(activity);
        LoginRequest.refreshLogin(activity, new LoginRequest.LoginInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                // The stored username and country code are passed back in, so a refresh keeps
                // them; the null loginType keeps the stored type.
                saveLogin(activity, response, prefs.getUsername(), prefs.getCountryCode(), null);
                onRefreshed.run();
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                // Offline the refresh cannot be checked, so the flow goes on with the stored
                // token.
                if (errorCode == -1) {
                    onRefreshed.run();
                } else {
                    activity.logout(false);
                }
            }
        }, prefs.getClient_id(), prefs.getRefreshToken());
    }

    /**
     * Asks the service to load: XMPP login with the stored credentials (answers 149 or 150).
     */
    static void requestLoad(BaseActivity activity) {
        // The load result comes back as a message to the activity's handleMessage, as in
        // LoadingActivity.
        Message msg = Message.obtain(null, XMPPConstants.CMD_LOAD);
        XMPPServiceController.addXmppRequestType(msg);
        activity.sendMessageToService(msg);
    }
}
