package com.tordabex.sandbox.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.contentdata.LoginType;
import com.caltevan.common.XMPPConstants;
import com.caltevan.network.volley.BstXMPPApp;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.serverRequests.LoginRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher. Once the service is bound (BaseActivity asks it for the load state) it goes on to
 * the main screen when loaded or for a guest, or to the login screen without a stored login. A
 * stored login is checked (refreshed when expired) before the service loads it.
 */
public class LoadingActivity extends BaseActivity implements NetworkResponseInterface {

    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            LoginActivity.requestLoad(LoadingActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BstXMPPApp.applyLanguage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    public void handleMessage(Message msg) {
        // 150 (load failed) goes to the login screen there
        super.handleMessage(msg);
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            // load success, loaded
            case XMPPConstants.CMD_LOAD_SUCCESS:
            case XMPPConstants.CMD_LOADED:
                goOn(MainActivity.class);
                break;
            // loading: ask again when it may have ended
            case XMPPConstants.CMD_LOAD_IN_PROGRESS:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToService(XMPPServiceController.getCheckLoadMessage());
                    }
                }, 500);
                break;
            // not loaded
            case XMPPConstants.CMD_NOT_LOADED:
                if (isGuestUser()) {
                    // a guest goes on as a guest
                    goOn(bstXMPPPreferences.getLoginType() == LoginType.GUEST
                        ? MainActivity.class : LoginActivity.class);
                } else {
                    LoginRequest.checkLoginStatus(this, this, bstXMPPPreferences.getToken());
                }
                break;
            // token expired while loading
            case XMPPConstants.CMD_TOKEN_EXPIRED:
            case XMPPConstants.CMD_UNAUTHORIZED:
                LoginActivity.refreshLogin(this, load);
                break;
        }
    }

    private void goOn(Class<?> next) {
        startActivity(new Intent(this, next));
        finish();
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        load.run();
    }

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        load.run();
    }

    @Override
    public void onSuccess(String tag, Object key, String response) {
        load.run();
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError e) {
        if (errorCode == 401) {
            LoginActivity.refreshLogin(this, load);
        } else {
            load.run();
        }
    }

    // offline: the service tries the stored login
    @Override
    public void onNetworkUnAvailable(String tag, Object key, boolean isConnectedToInternet) {
        load.run();
    }
}
