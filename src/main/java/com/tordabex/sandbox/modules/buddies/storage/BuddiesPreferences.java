package com.tordabex.sandbox.modules.buddies.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordabex.sandbox.CommonPreferences;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Per-user preferences for contacts and contact requests.<br>
 */
public class BuddiesPreferences extends CommonPreferences {
    private static final String CONTACT_LIST = "contact_list";
    private static final String CONTACT_REQUESTS = "contact_request";
    
    /**
     * One shared instance per preference name; it lives for the rest of the process once created.
     */
    private static final HashMap<String, BuddiesPreferences> instances = new HashMap<>();

    /**
     * @param context used for creation (e. g. getting resources or application context).
     */
    protected BuddiesPreferences(Context context, String preferenceName) {
        super(context, preferenceName);
    }
    
    /**
     * Later calls with a known name return the cached instance, and their context is not used.
     */
    public static BuddiesPreferences getInstance(Context context, String preferenceName) {
        BuddiesPreferences buddiesPreferences = instances.get(preferenceName);
        if (buddiesPreferences == null) {
            buddiesPreferences = new BuddiesPreferences(context, preferenceName);
            instances.put(preferenceName, buddiesPreferences);
        }
        
        return buddiesPreferences;
    }

    /**
     * Store last server response after loading contact list.
     *
     * @param jsonObject array of contact objects from server request.
     */
    public void saveContactListResponse(JSONArray jsonObject) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // In SharedPreferences, putString with a null value removes the key, so a later read gets
        // the "" default and returns null.
        editor.putString(CONTACT_LIST, (jsonObject == null) ? null : NBSJSONArrayInstrumentation.toString(jsonObject));
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Gets last server response after loading contact list.
     *
     * @return contact array object or null if wasn't saved yet or can't be parsed.
     */
    public JSONArray getContactListResponse() {
        // The "" default cannot be parsed as an array, so nothing stored means null, not an empty
        // array.
        String jsonString = sharedPreferences.getString(CONTACT_LIST, "");

        JSONArray jsonArray = null;
        // Any parse failure is swallowed, so callers must handle null rather than an exception.
        try {
            jsonArray = NBSJSONArrayInstrumentation.init(jsonString);
        } catch (Exception ignored) {
        }
        return jsonArray;
    }

    /**
     * Store last server response after loading contact requests.
     *
     * @param jsonObject array of contact request objects from server request.
     */
    public void saveContactRequestsResponse(JSONArray jsonObject) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CONTACT_REQUESTS, (jsonObject == null) ? null : NBSJSONArrayInstrumentation.toString(jsonObject));
        editor.apply();
    }

    /**
     * Gets last server response after loading contact requests.
     *
     * @return array of contact request objects or null if wasn't saved yet or can't be parsed.
     */
    public JSONArray getContactRequestsResponse() {
        String jsonString = sharedPreferences.getString(CONTACT_REQUESTS, "");

        JSONArray jsonArray = null;
        try {
            jsonArray = NBSJSONArrayInstrumentation.init(jsonString);
        } catch (Exception ignored) {
        }
        return jsonArray;
    }
}
