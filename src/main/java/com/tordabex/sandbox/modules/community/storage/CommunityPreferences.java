/*
 * Caches four server responses (banners, members, companies, news) as JSON text in
 * SharedPreferences, one fixed key each, through a single shared instance built on the
 * sharedPreferences field inherited from CommonPreferences. Each save method serializes an array
 * to a string and writes it with apply. Each get method reads that string back and parses it into
 * a new JSONArray. Callers must handle a null result, because any parse exception is swallowed and
 * leaves null.
 */
package com.tordabex.sandbox.modules.community.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordabex.sandbox.CommonPreferences;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;

public class CommunityPreferences extends CommonPreferences {
    private static final String BANNERS = "banners";
    private static final String MEMBERS = "members";
    private static final String COMPANIES = "companies";
    private static final String NEWS = "news";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CommunityPreferences instance;

    /**
     * Only the first caller's context builds the instance; the context passed on later calls is
     * ignored and the same object is returned.
     */
    public static CommunityPreferences getInstance(Context context) {
        if (instance == null)
            instance = new CommunityPreferences(context);

        return instance;
    }

    protected CommunityPreferences(Context context) {
        super(context);
    }


    public void saveBannersResponse(JSONArray jsonArray) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null array is written as a null value, which SharedPreferences treats as removing the
        // key.
        editor.putString(BANNERS, jsonArray != null ? NBSJSONArrayInstrumentation.toString(jsonArray) : null);
        // apply updates the in-memory map at once and writes to disk in the background, so a get
        // right after this save already sees the new value.
        editor.apply();
    }

    public JSONArray getBannersResponse() {
        // The empty default goes through the same parse as a stored value; only a parse that
        // succeeds returns a non-null array.
        String jsonarray = sharedPreferences.getString(BANNERS, "");
        JSONArray jsonArray = null;
        try {
            // Any exception from parsing is caught below and leaves jsonArray null, so null means
            // no usable cached array.
            jsonArray = NBSJSONArrayInstrumentation.init(jsonarray);
        } catch (Exception e) {

        }
        return jsonArray;
    }

    /**
     * Members, companies and news use the same write and read steps as banners, each under its own
     * key.
     */
    public void saveMembersResponse(JSONArray jsonArray) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MEMBERS, jsonArray != null ? NBSJSONArrayInstrumentation.toString(jsonArray) : null);
        editor.apply();
    }

    public JSONArray getMembersResponse() {
        String jsonarray = sharedPreferences.getString(MEMBERS, "");
        JSONArray jsonArray = null;
        try {
            jsonArray = NBSJSONArrayInstrumentation.init(jsonarray);
        } catch (Exception e) {

        }
        return jsonArray;
    }


    public void saveCompaniesResponse(JSONArray jsonArray) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COMPANIES, jsonArray != null ? NBSJSONArrayInstrumentation.toString(jsonArray) : null);
        editor.apply();
    }

    public JSONArray getCompaniesResponse() {
        String jsonarray = sharedPreferences.getString(COMPANIES, "");
        JSONArray jsonArray = null;
        try {
            jsonArray = NBSJSONArrayInstrumentation.init(jsonarray);
        } catch (Exception e) {

        }
        return jsonArray;
    }

    public void saveNewsResponse(JSONArray jsonArray) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NEWS, jsonArray != null ? NBSJSONArrayInstrumentation.toString(jsonArray) : null);
        editor.apply();
    }

    public JSONArray getNewsResponse() {
        String jsonarray = sharedPreferences.getString(NEWS, "");
        JSONArray jsonArray = null;
        try {
            jsonArray = NBSJSONArrayInstrumentation.init(jsonarray);
        } catch (Exception e) {

        }
        return jsonArray;
    }

}
