// Stand-in for the Ping++ SDK's PaymentActivity: takes a charge and pays it through its channel.
// No payment channel can be reached from here, so every charge ends unpaid; the result goes back
// the way Ping++ reports it, as the extras pay_result and error_msg.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    /** What a channel whose client is present answers: nothing here completes a payment. */
    private static String channelResult = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channel = "";
        try {
            String charge = getIntent().getStringExtra(EXTRA_CHARGE);
            channel = charge == null ? "" : new JSONObject(charge).optString("channel");
        } catch (JSONException e) {
            PingppLog.d("charge is not JSON: " + e.getMessage());
        }
        Intent result = new Intent();
        if (channel.isEmpty()) {
            putResult(result, "invalid", "invalid_charge_no_channel");
        } else if (channel.startsWith("wx")) {
            // the WeChat app is not installed here
            putResult(result, "invalid", "wx_app_not_installed");
        } else if (channel.startsWith("upacp") || channel.startsWith("upmp")) {
            putResult(result, "invalid", "unionpay_plugin_not_found");
        } else {
            putResult(result, channelResult, "channel_returns_fail");
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static void putResult(Intent result, String payResult, String errorMsg) {
        result.putExtra("pay_result", payResult);
        result.putExtra("error_msg", errorMsg);
    }
}
