/*
 * Keeps a single lazily created wrapper over a private SharedPreferences file named after the
 * class. It stores the last latitude and longitude, a coordinate system name and a cached
 * main-menu JSON array. Writes use apply, so they are visible in memory at once and reach disk
 * asynchronously.
 */
package com.tordabex.sandbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;

public class SandboxSharedPreferences {

    private static final String LATITUDE = "latitude";

    private static final String LONGITUDE = "longitude";

    private static final String COORD_TYPE = "coord_type";

    private static final String MAIN_MENU = "main_menu";

    private SharedPreferences sandboxPreferences;

    private static SandboxSharedPreferences sandboxSharedPreferences;

    /**
     * The first call with a non-null context creates the instance and later contexts are ignored;
     * a null context before that returns null.
     */
    public static SandboxSharedPreferences getInstance(Context context) {
        if (sandboxSharedPreferences == null && context != null) {
            sandboxSharedPreferences = new SandboxSharedPreferences(context);
        }

        return sandboxSharedPreferences;
    }

    private SandboxSharedPreferences(Context context) {
        sandboxPreferences = context.getSharedPreferences(SandboxSharedPreferences.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public void saveLatitude(double latitude) {
        SharedPreferences.Editor editor = sandboxPreferences.edit();
        // SharedPreferences has no double type, so the raw IEEE bits are stored as a long; the
        // round trip is exact, e.g. 31.2304 reads back as 31.2304.
        editor.putLong(LATITUDE, Double.doubleToRawLongBits(latitude));
        editor.apply();
    }

    public double getLatitude() {
        double latitude;

        // A missing key yields bits 0, which decode to 0.0, so an unsaved latitude reads as 0.0,
        // the same as a saved 0.0.
        long latitudeBits = sandboxPreferences.getLong(LATITUDE, 0);

        latitude = Double.longBitsToDouble(latitudeBits);

        return latitude;
    }

    public void saveLongitude(double longitude) {
        SharedPreferences.Editor editor = sandboxPreferences.edit();
        editor.putLong(LONGITUDE, Double.doubleToRawLongBits(longitude));
        editor.apply();
    }

    public double getLongitude() {
        double longitude;

        long longitudeBits = sandboxPreferences.getLong(LONGITUDE, 0);

        longitude = Double.longBitsToDouble(longitudeBits);

        return longitude;
    }

    public void saveCoordType(String coodType) {
        SharedPreferences.Editor editor = sandboxPreferences.edit();
        editor.putString(COORD_TYPE, coodType);
        editor.apply();
    }

    public String getCoordType() {
        // Returns GCJ02 until another coordinate type has been saved.
        return sandboxPreferences.getString(COORD_TYPE, Constants.GCJ02);
    }

    public void saveMainMenuResponse(JSONArray responseObject) {
        SharedPreferences.Editor editor = sandboxPreferences.edit();
        // A null array stores null, which per the SharedPreferences editor contract removes the
        // key.
        editor.putString(MAIN_MENU, responseObject != null ? NBSJSONArrayInstrumentation.toString(responseObject) : null);
        editor.apply();
    }
    public JSONArray getMainMenuResponse() {
        String mainMenuResponse = sandboxPreferences.getString(MAIN_MENU, null);

        JSONArray responseObject = null;

        // Any exception, from a missing value (null string) or malformed JSON, is swallowed and
        // the method returns null.
        try {
            responseObject = NBSJSONArrayInstrumentation.init(mainMenuResponse);
        } catch (Exception e) {
        }
        return responseObject;

    }
}
