/*
 * Stores one customer response as a JSON string under a single preferences key. Instances are
 * cached per key in a static map, so callers asking for the same key share one object. Saving
 * writes the string with apply. Reading parses the stored string again on every call.
 */
package com.tordabex.sandbox.modules.accountManager.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltevan.akario.XMPPServiceController;
import com.tordabex.sandbox.CommonPreferences;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountManagerPreferences extends CommonPreferences {

    private static final String PARAM_CUSTOMER = "PARAM_CUSTOMER";

    /**
     * Entries are never removed, so each instance lives as long as the process.
     */
    private static final HashMap<String, AccountManagerPreferences> instances = new HashMap<>();

    /**
     * Only the first call for a key constructs an instance. Later calls return the cached one and
     * ignore the context they pass in.
     */
    public static AccountManagerPreferences getInstance(Context context, String key) {
        AccountManagerPreferences instance = instances.get(key);
        if (null == instance) {
            instance = new AccountManagerPreferences(context, key);
            instances.put(key, instance);
        }
        return instance;
    }

    protected AccountManagerPreferences(Context context, String key) {
        super(context, key);
    }

    /**
     * CUSTOMER
     */
    public void saveCustomerResponse(JSONObject response) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A non-null response is serialized with NBSJSONObjectInstrumentation.toString. A null
        // response stores null, which SharedPreferences treats as removing the entry.
        editor.putString(PARAM_CUSTOMER, null != response ? response instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(response) : response.toString() : null);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getCustomerResponse right after this already sees the new value.
        editor.apply();
    }

    public JSONObject getCustomerResponse() {
        JSONObject result = null;
        try {
            // If reading or parsing throws, for example on malformed stored text, the exception is
            // logged and null is returned, so callers must handle a null result.
            String responseString = sharedPreferences.getString(PARAM_CUSTOMER, null);
            result = NBSJSONObjectInstrumentation.init(responseString);
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
        return result;
    }

}
