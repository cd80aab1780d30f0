/*
 * Holds a shared map position and its address. parseJsonData fills the fields from the share's
 * JSON, and getContentDataMap writes them back next to the base keys.
 */
package com.caltevan.akario.model.contentdata;

import java.util.Map;

import org.json.JSONObject;

/**
 * Location share. Besides the base keys it reads and writes "latitude", "longitude" and
 * "address".
 */
public class LocationContentData extends ContentData {

    private static final long serialVersionUID = 5637402914453601884L;

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ADDRESS = "address";

    /**
     * No initializers, as in FileContentData: an initializer would run after super() and overwrite
     * the values parseJsonData set there.
     */
    private double latitude;
    private double longitude;
    private String address;

    public LocationContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_LOCATION);
    }

    @Override
    protected void parseJsonData(JSONObject jsonObject) {
        super.parseJsonData(jsonObject);
        if (jsonObject == null) {
            return;
        }
        // A missing or unparseable coordinate becomes 0, so a position at 0,0 looks the same as
        // one that was never given.
        latitude = jsonObject.optDouble(LATITUDE, 0);
        longitude = jsonObject.optDouble(LONGITUDE, 0);
        // isNull is true for a missing key and for JSON null, so both leave address null rather
        // than becoming the text "null".
        address = jsonObject.isNull(ADDRESS) ? null : jsonObject.optString(ADDRESS);
    }

    @Override
    protected Map<String, Object> getContentDataMap() {
        Map<String, Object> map = super.getContentDataMap();
        // Coordinates are always written, even when 0, while the address is written only when
        // present.
        map.put(LATITUDE, latitude);
        map.put(LONGITUDE, longitude);
        if (address != null) {
            map.put(ADDRESS, address);
        }
        return map;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
