/*
 * Sets up an Android application at process start: it configures a monitoring agent, a payment
 * library and the WeChat API, then records the formatted app version in preferences. It also keeps
 * the WeChat API handle and the last WeChat response so other components can read them.
 */
package com.tordabex.sandbox;

import com.caltevan.network.volley.BstXMPPApp;
import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.controllers.InstanceController;
import com.tordabex.sandbox.utils.AppUtils;
import com.networkbench.agent.impl.NBSAppAgent;
import com.pingplusplus.libone.PingppOne;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SandboxApp extends BstXMPPApp {

	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/** TINGYUN APP_KEY */
	public static final String TINGYUN_APP_ID = "YOUR_TINGYUN_APP_ID";

	private IWXAPI wechatAPI;

	/**
	 * Casts the base class's shared mInstance, so it only yields this type when the running
	 * application is a SandboxApp.
	 */
	public static synchronized SandboxApp getInstance() {
		return (SandboxApp) mInstance;
	}

	/**
	 * Null until setWechatObject stores a response; it is public, so it can also be read or
	 * written directly.
	 */
	public BaseResp wechatObject = null;

	@Override
	public void onCreate() {
		// Runs before super.onCreate, ahead of any base-class setup.
		InstanceController.assertIntance();
		super.onCreate();

		NBSAppAgent.setLicenseKey(TINGYUN_APP_ID).withLocationServiceEnabled(true).start(getApplicationContext());
		// The payment library is set through static fields, so these values apply to the whole
		// process, and only the "cnp" channel is enabled.
		PingppOne.enableChannels(new String[] { "cnp" });
		PingppOne.SUPPORT_FOREIGN_CARD = true;
		PingppOne.CONTENT_TYPE = "application/json";
		PingppOne.PUBLISHABLE_KEY = "YOUR_PINGPP_KEY";

		// The API handle is created and registered with the same app id, then kept for
		// getWechatAPI.
		wechatAPI = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
		wechatAPI.registerApp(WECHAT_APP_ID);

		BstXMPPPreferences.getInstance(this).setAppVersion(AppUtils.getAppFormattedVersion());
	}

	public IWXAPI getWechatAPI() {
		return wechatAPI;
	}

	public void setWechatAPI(IWXAPI wechatAPI) {
		this.wechatAPI = wechatAPI;
	}

	public BaseResp getWechatObject() {
		return wechatObject;
	}

	public void setWechatObject(BaseResp matchResp) {
		wechatObject = matchResp;
	}
}
