/*
 * Caches the last member card JSON answer as a string, one instance per username. getInstance is
 * synchronized around a static map, so concurrent callers share one object per user. Values are
 * written and read through the inherited sharedPreferences, keyed by PARAM_MEMBER_CARD.
 */
package com.tordabex.sandbox.modules.memberCard.storage;

import android.content.Context;

import com.tordabex.sandbox.CommonPreferences;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user cache of the last member card answer. One instance per username for the process.
 */
public class MemberCardPreferences extends CommonPreferences {
    private static final String PARAM_MEMBER_CARD = "PARAM_MEMBER_CARD";

    /**
     * Entries are never removed, so each username's instance lives for the rest of the process.
     */
    private static final HashMap<String, MemberCardPreferences> instances = new HashMap<>();

    public static synchronized MemberCardPreferences getInstance(Context context, String username) {
        MemberCardPreferences instance = instances.get(username);
        if (instance == null) {
            instance = new MemberCardPreferences(context, username);
            // Stored under the given username, so a null username gets its own entry just like any
            // other key.
            instances.put(username, instance);
        }
        return instance;
    }

    protected MemberCardPreferences(Context context, String username) {
        super(context, username);
    }

    /**
     * A null response clears the cache.
     */
    public void saveMemberCardResponse(JSONObject response) {
        // apply writes in the background, so a read straight after sees the new value in memory.
        sharedPreferences.edit().putString(PARAM_MEMBER_CARD, response == null ? null : response.toString()).apply();
    }

    /**
     * Null when nothing (or nothing readable) is stored.
     */
    public JSONObject getMemberCardResponse() {
        String stored = sharedPreferences.getString(PARAM_MEMBER_CARD, null);
        try {
            // Parsed anew on every call, so each caller gets its own JSONObject.
            return stored == null ? null : new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }
}
