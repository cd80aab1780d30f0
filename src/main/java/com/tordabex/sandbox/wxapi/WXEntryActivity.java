package com.tordabex.sandbox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tordabex.sandbox.SandboxApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's answer to the app's requests (started by WeChat under the manifest's alias): kept in
 * SandboxApp for the screen below, which reads it when it resumes (LoginActivity: the auth code).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SandboxApp.getInstance().getWechatAPI().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        SandboxApp.getInstance().setWechatObject(resp);
    }
}
