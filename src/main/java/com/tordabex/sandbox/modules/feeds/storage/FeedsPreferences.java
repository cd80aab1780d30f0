/*
 * Caches raw feed responses as JSON strings in the inherited sharedPreferences, with one store per
 * email held in a static map. Each feed kind has a save method and a get method. The save method
 * serialises a JSONArray under a fixed key; user feeds use a key built from the user id. The get
 * method reads that string back and parses it. Saves use apply, so a later get on the same
 * instance sees the new value at once, and reads never throw.
 */
package com.tordabex.sandbox.modules.feeds.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordabex.sandbox.CommonPreferences;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Stores and provides cached feeds responses
 */
public class FeedsPreferences extends CommonPreferences {

    /**
     * Format pattern for per-user keys: user id 42 becomes "user_42", so each user's feed is kept
     * under its own key.
     */
    private static final String USER_FEEDS = "user_%d";
    private static final String ALL_FEEDS = "all_feeds";
    private static final String BUILDING_FEEDS = "building_feeds";
    private static final String COMPANY_FEEDS = "company_feeds";
    private static final String NEARBY_FEEDS = "nearby_feeds";
    private static final String BUDDY_FEEDS = "buddy_feeds";
    /**
     * Process-wide cache keyed by email; nothing here removes entries, so an instance lasts as
     * long as the process.
     */
    private static final HashMap<String, FeedsPreferences> instances = new HashMap<>();

    /**
     * Per-user instance of {@link FeedsPreferences}
     */
    public static FeedsPreferences getInstance(final Context context, final String email) {
        // The context from the first call for an email builds the instance; later calls with any
        // other context get that same instance back.
        FeedsPreferences preferences = instances.get(email);
        if (preferences == null) {
            preferences = new FeedsPreferences(context, email);
            instances.put(email, preferences);
        }

        return preferences;
    }

    protected FeedsPreferences(final Context context, final String email) {
        super(context, email);
    }

    /**
     * Saves User feeds response
     */
    public void saveUserFeedsRespone(final JSONArray response, final int user_id) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Locale.ENGLISH keeps the digits in the key ASCII on any device locale, so save and get
        // build the same key. A null response is stored as null, which for SharedPreferences
        // removes the key.
        editor.putString(String.format(Locale.ENGLISH, USER_FEEDS, user_id),
                response != null ? NBSJSONArrayInstrumentation.toString(response) : null);
        // apply updates the in-memory values at once and writes to disk in the background, so this
        // returns without waiting for the write.
        editor.apply();
    }

    /**
     * @return Saved User feeds response
     */
    public JSONArray getUserFeedsResponse(final int user_id) {
        // An absent key yields the empty default, which is handed to the parser like any stored
        // string.
        final String feedsJson =
                sharedPreferences.getString(String.format(Locale.ENGLISH, USER_FEEDS, user_id), "");

        JSONArray feeds = null;

        // Any exception from parsing is swallowed and leaves feeds null, so callers must treat
        // null as nothing usable cached.
        try {
            feeds = NBSJSONArrayInstrumentation.init(feedsJson);
        } catch (Exception e) {
        }

        return feeds;
    }

    /**
     * Saves all feeds response
     */
    public void saveAllFeedsResponse(final JSONArray response) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each feed kind has one fixed key, so a new response fully replaces the previous one.
        editor.putString(ALL_FEEDS, response != null ? NBSJSONArrayInstrumentation.toString(response) : null);
        editor.apply();
    }

    /**
     * @return saved all feeds
     */
    public JSONArray getAllFeedsResponse() {
        // Returns null rather than throwing when the stored string cannot be parsed.
        final String feedsJson = sharedPreferences.getString(ALL_FEEDS, "");
        JSONArray feeds = null;

        try {
            feeds = NBSJSONArrayInstrumentation.init(feedsJson);
        } catch (Exception e) {
        }

        return feeds;
    }

    /**
     * Saves building feeds response
     */
    public void saveBuildingFeedsResponse(final JSONArray response) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BUILDING_FEEDS, response != null ? NBSJSONArrayInstrumentation.toString(response) : null);
        editor.apply();
    }

    /**
     * @return saved building feeds
     */
    public JSONArray getBuildingFeedsResponse() {
        final String feedsJson = sharedPreferences.getString(BUILDING_FEEDS, "");

        JSONArray feeds = null;

        try {
            // Changes made to the returned array are not written back; a save call is needed to
            // persist them.
            feeds = NBSJSONArrayInstrumentation.init(feedsJson);
        } catch (Exception e) {
        }

        return feeds;
    }

    /**
     * Saves company feeds response
     */
    public void saveCompanyFeedsResponse(final JSONArray response) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COMPANY_FEEDS, response != null ? NBSJSONArrayInstrumentation.toString(response) : null);
        editor.apply();
    }

    /**
     * @return saved company feeds
     */
    public JSONArray getCompanyFeedsResponse() {
        final String feedsJson = sharedPreferences.getString(COMPANY_FEEDS, "");

        JSONArray feeds = null;

        try {
            // Same read-and-parse path as the other getters, with the same null result on failure.
            feeds = NBSJSONArrayInstrumentation.init(feedsJson);
        } catch (Exception e) {
        }
        return feeds;
    }

    /**
     * Saves nearby feeds response
     */
    public void saveNearbyFeedsResponse(final JSONArray response) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NEARBY_FEEDS, response != null ? NBSJSONArrayInstrumentation.toString(response) : null);
        editor.apply();
    }

    /**
     * @return saved nearby feeds
     */
    public JSONArray getNearbyFeedsResponse() {
        final String feedsJson = sharedPreferences.getString(NEARBY_FEEDS, "");
        JSONArray feeds = null;

        try {
            // Parsing happens again on every call, since only the string form is kept.
            feeds = NBSJSONArrayInstrumentation.init(feedsJson);
        } catch (Exception e) {
        }

        return feeds;
    }

    /**
     * Saves buddy feeds response
     */
    public void saveBuddyFeedsResponse(final JSONArray response) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BUDDY_FEEDS, response != null ? NBSJSONArrayInstrumentation.toString(response) : null);
        editor.apply();
    }

    /**
     * @return saved buddy feeds
     */
    public JSONArray getBuddyFeedsResponse() {
        final String feedsJson = sharedPreferences.getString(BUDDY_FEEDS, "");
        JSONArray feeds = null;

        try {
            // Like every getter here, the result reflects the last save under this key on this
            // instance.
            feeds = NBSJSONArrayInstrumentation.init(feedsJson);
        } catch (Exception e) {
        }

        return feeds;
    }
}
