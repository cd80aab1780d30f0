/*
 * Builds location requests under ROOT_API + "/location": all buildings, the buildings in one city,
 * and one building. It also builds avatar image URLs for a building without sending any request.
 * Ids fill %d slots using Locale.ENGLISH, and each request goes to RequestFactory with a TAG_
 * constant.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.Locale;

public class LocationsRequests  extends ServerRequest
{

    protected final static String URL_LOCATIONS         = ROOT_API + "/location";
    protected final static String	URL_BUILDINGS		= URL_LOCATIONS + "/buildings";
    protected final static String	URL_CITIES			= URL_LOCATIONS + "/cities";
    /**
     * City 4 gives ROOT_API + "/location/cities/4/buildings".
     */
    protected final static String	URL_BUILDINGS_IN_CITY= URL_CITIES + "/%d/buildings";
    protected final static String	URL_BUILDING		= URL_BUILDINGS + "/%d";
    protected final static String	URL_BUILDING_AVATAR	= URL_BUILDING + "/avatar";
    protected final static String	URL_BUILDING_AVATAR_LARGE = URL_BUILDING + "/avatar_large.jpg";

    /**
     * Tags are only labels built from URL prefixes with no slash, so TAG_CITIES is URL_LOCATIONS
     * followed directly by "cities".
     */
    public static final String TAG_LOCATIONS			= ROOT_API + "locations";
    public static final String TAG_BUILDINGS			= URL_LOCATIONS + "buildings";
    public static final String TAG_CITIES				= URL_LOCATIONS + "cities";
    public static final String TAG_BUILDINGS_IN_CITY	= URL_CITIES    + "buildings_in_city";
    public static final String TAG_BUILDING				= URL_BUILDINGS + "building";

    public static void getBuildings (Context context, final NetworkResponseInterface caller)
    {
        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_BUILDINGS, null, caller, TAG_BUILDINGS, null);
    }

    public static void getBuildings (Context context, final NetworkResponseInterface caller, final int cityId)
    {
        RequestFactory.makeArrayRequest(context, Request.Method.GET, String.format(Locale.ENGLISH, URL_BUILDINGS_IN_CITY, cityId), null, caller, TAG_BUILDINGS_IN_CITY, null);
    }

    /**
     * Fetches one building but still asks RequestFactory for an array request.
     */
    public static void getBuilding (Context context, final NetworkResponseInterface caller, final int buildingId)
    {
        RequestFactory.makeArrayRequest(context, Request.Method.GET, String.format(Locale.ENGLISH, URL_BUILDING, buildingId), null, caller, TAG_BUILDING, null);
    }

    /**
     * Returns a URL only; building 12 gives ROOT_API + "/location/buildings/12/avatar".
     */
    public static final String	getBuildingAvatarURL (final int buildingId)
    {
        return String.format(Locale.ENGLISH, URL_BUILDING_AVATAR, buildingId);
    }

    /**
     * Same path as the small avatar but ending in "/avatar_large.jpg".
     */
    public static final String	getBuildingLargeAvatarURL (final int buildingId)
    {
        return String.format(Locale.ENGLISH, URL_BUILDING_AVATAR_LARGE, buildingId);
    }
}
