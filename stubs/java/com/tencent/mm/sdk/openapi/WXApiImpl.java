// Stand-in for the WeChat SDK: the handle WXAPIFactory creates. Requests go to the WeChat app,
// which must be installed (package com.tencent.mm); it is not installed here, so nothing is sent
// and sendReq says so. Answers WeChat sends back arrive as intents that handleIntent decodes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApiImpl implements IWXAPI {
    private static final String TAG = "WXApi";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;
    private String appId;
    private boolean registered;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId != null) {
            this.appId = appId;
        }
        registered = this.appId != null;
        return registered;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Log.w(TAG, "request not sent: " + (!registered ? "app not registered"
                : isWXAppInstalled() ? "no channel to WeChat here" : "WeChat is not installed"));
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra("_wxapi_command_type", 0);
        BaseResp resp;
        if (type == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
            resp = auth;
        } else if (type == SendMessageToWX.TYPE) {
            resp = new SendMessageToWX.Resp();
        } else {
            // not an answer from WeChat
            return false;
        }
        handler.onResp(resp);
        return true;
    }
}
