// Stand-in for the Ping++ One SDK (channel list and card manager). Its settings hold what the app
// sets. No payment channel or card service can be reached from here: a payment ends unpaid
// (code -1, result "fail") through handlePaymentResult, and the card manager offers no operation.
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.pingplusplus.android.PingppLog;
import com.pingplusplus.nocard.minterface.PaymentHandler;

import java.util.Arrays;

public class PingppOne {
    public static String APP_ID;
    public static String PUBLISHABLE_KEY;
    public static String CONTENT_TYPE;
    public static boolean SUPPORT_FOREIGN_CARD;

    private static String[] channels = new String[0];

    public static void enableChannels(String[] enabled) {
        channels = enabled == null ? new String[0] : enabled.clone();
    }

    public static void showPaymentChannels(FragmentManager fragmentManager, String bill, String customer,
            String orderPayUrl, final PaymentHandler handler) {
        PingppLog.d("no channel of " + Arrays.toString(channels) + " reachable for " + bill);
        final Intent data = new Intent();
        data.putExtra("code", -1);
        data.putExtra("result", "fail");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.handlePaymentResult(data);
            }
        });
    }

    public static void openCardManager(Activity activity, String customer, PaymentHandler handler) {
        PingppLog.d("card manager unavailable: no card service reachable");
    }
}
