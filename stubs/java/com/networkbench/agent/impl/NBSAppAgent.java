// Stand-in for the NetworkBench (Tingyun) APM agent. No collector is reachable from here, so
// start() only records that the agent was asked to run; nothing is measured or sent.
package com.networkbench.agent.impl;

import android.content.Context;
import android.util.Log;

public class NBSAppAgent {
    private static final String TAG = "NBSAppAgent";

    private final String licenseKey;
    private boolean locationServiceEnabled;

    private NBSAppAgent(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent(licenseKey);
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        locationServiceEnabled = enabled;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "APM agent for key " + licenseKey + " (location " + locationServiceEnabled
                + ") not reporting: no collector here");
    }
}
