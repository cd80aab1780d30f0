/*
 * Stores raw JSON arrays as strings under fixed keys in the SharedPreferences that
 * CommonPreferences provides, and parses them back on read. Instances are kept per username in a
 * static map, so every caller for the same user shares one object.
 */
package com.tordabex.sandbox.modules.companies.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordabex.sandbox.CommonPreferences;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Per-user cache of the first page of the nearby and industry company lists, shown before a fresh
 * response arrives.
 */
public class CompaniesPreferences extends CommonPreferences {
    private static final String NEARBY_COMPANIES = "nearby_companies";
    private static final String INDUSTRY_COMPANIES = "industry_companies";

    /**
     * The first call for a username builds the instance; later calls return it and ignore the
     * context they pass.
     */
    private static final HashMap<String, CompaniesPreferences> instances = new HashMap<>();

    protected CompaniesPreferences(Context context, String username) {
        super(context, username);
    }

    public static CompaniesPreferences getInstance(Context context, String username) {
        CompaniesPreferences preferences = instances.get(username);
        if (preferences == null) {
            preferences = new CompaniesPreferences(context, username);
            instances.put(username, preferences);
        }
        return preferences;
    }

    public void saveNearbyCompaniesResponse(JSONArray jsonArray) {
        save(NEARBY_COMPANIES, jsonArray);
    }

    /**
     * Null when nothing is stored.
     */
    public JSONArray getNearbyCompaniesResponse() {
        return get(NEARBY_COMPANIES);
    }

    public void saveIndustryCompaniesResponse(JSONArray jsonArray) {
        save(INDUSTRY_COMPANIES, jsonArray);
    }

    public JSONArray getIndustryCompaniesResponse() {
        return get(INDUSTRY_COMPANIES);
    }

    // a null array removes the key
    private void save(String key, JSONArray jsonArray) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // following get already sees the change.
        editor.putString(key, jsonArray == null ? null : NBSJSONArrayInstrumentation.toString(jsonArray));
        editor.apply();
    }

    private JSONArray get(String key) {
        String text = sharedPreferences.getString(key, null);
        // A key that was never written or has been removed gives null, so callers must handle
        // null.
        if (text == null) {
            return null;
        }
        try {
            return NBSJSONArrayInstrumentation.init(text);
        } catch (Exception e) {
            return null;
        }
    }
}
