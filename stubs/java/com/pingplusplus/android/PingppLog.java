// Stand-in for the Ping++ SDK's log.
package com.pingplusplus.android;

import android.util.Log;

public class PingppLog {
    private static final String TAG = "PING++";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
