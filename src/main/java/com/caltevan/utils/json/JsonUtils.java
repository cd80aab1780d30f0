package com.caltevan.utils.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant JSON reads: a null object or array, an absent key and a JSON null all give the
 * empty answer (null for objects and arrays, "" for strings, 0 or false for numbers and flags).
 * Numbers and flags sent as strings are converted.
 */
public class JsonUtils {

    public static JSONObject getJSONObjectFromArray(int index, JSONArray array) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static String getString(JSONObject object, String key) {
        Object value = object == null ? null : object.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    public static int getInt(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key, 0);
    }

    public static long getLong(JSONObject object, String key) {
        return object == null ? 0 : object.optLong(key, 0);
    }

    public static double getDouble(JSONObject object, String key) {
        return object == null ? 0 : object.optDouble(key, 0);
    }

    public static boolean getBoolean(JSONObject object, String key) {
        return object != null && object.optBoolean(key, false);
    }
}
