package com.tordabex.sandbox.controllers;

import android.graphics.Bitmap;

import com.caltevan.utils.ToastUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.SandboxApp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Shares a web page to WeChat, to a chat or to Moments, through the app's WeChat handle.
 */
public class WechatController {
    /** WeChat refuses thumbnails over 32 KB; this size stays well below */
    private static final int THUMB_SIZE = 120;

    public static void shareLinkToWechatContacts(String url, String title, String desc, Bitmap bitmap) {
        shareLink(url, title, desc, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareLinkToWechatMoments(String url, String title, String desc, Bitmap bitmap) {
        shareLink(url, title, desc, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Tells the user when WeChat is not installed, since then nothing can be shared.
     */
    private static void shareLink(String url, String title, String desc, Bitmap bitmap, int scene) {
        SandboxApp app = SandboxApp.getInstance();
        IWXAPI api = app.getWechatAPI();
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtil.showToastShort(app, R.string.login_wechat_not_installed);
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        if (bitmap != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
