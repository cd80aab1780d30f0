/*
 * Static helpers build requests for user hobbies: the full hobby catalogue, one user's hobbies,
 * adding hobbies and removing them. Hobby lists go out as JSON arrays of {"id": ...} objects for
 * adds and as repeated query parameters for removals. All requests go through RequestFactory with
 * a TAG_ constant.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HobbiesRequests extends ServerRequest{

	public static final String TAG_GET_ALL_HOBBIES	= "get_all_hobbies";
	public static final String TAG_ADD				= "submit_hobby";
	public static final String TAG_RETRIEVE			= "retrieve_hobbies";
	public static final String TAG_REMOVE			= "remove_hobby";

	/**
	 * Base path used for add, retrieve and remove; the full catalogue lives under a different
	 * path.
	 */
	protected static final String URL_BASE_HOBBIES	= ROOT_API + "/client/user/profile/hobbies";
	protected static final String URL_REMOVE_HOBBIES	= URL_BASE_HOBBIES + "?";
	protected static final String URL_RETRIEVE		= URL_BASE_HOBBIES + "?user_id=%d";
	protected static final String URL_GET_ALL_HOBBIES	= ROOT_API + "/user/hobbies";

	public HobbiesRequests()
	{	}

	public static void getAllHobbies(Context context, final NetworkResponseInterface caller)
	{
		RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_GET_ALL_HOBBIES,
				null, caller, TAG_GET_ALL_HOBBIES, null);
	}

	public static void addHobbies(Context context, NetworkResponseInterface caller, List<BasicInfoModel> hobbies)
	{
		RequestFactory.makeArrayRequest(context, Request.Method.POST,URL_BASE_HOBBIES,
				parseHobbiesToJsonArray(hobbies), caller, TAG_ADD, null);
	}

	/**
	 * A null list gives an empty array, and each hobby becomes an object with only its id. A
	 * JSONException is logged and stops the loop, so the array keeps the hobbies added before it.
	 */
	public static JSONArray parseHobbiesToJsonArray(List<BasicInfoModel> hobbies){
		JSONArray hobitesJson = new JSONArray();
		if(hobbies!=null) {
			try {
				for (BasicInfoModel hobby :
						hobbies) {
					JSONObject hobbyJson = new JSONObject();
					hobbyJson.put("id", hobby.getId());
					hobitesJson.put(hobbyJson);
				}
			} catch (JSONException e) {
				MLog.e("Server_request", e);
			}
		}
		return hobitesJson;
	}

	public static void retrieveHobbies (Context context, final NetworkResponseInterface caller, int user_hobby_id)
	{
		// User id 42 gives ".../client/user/profile/hobbies?user_id=42".
		final String url = String.format(Locale.ENGLISH, URL_RETRIEVE, user_hobby_id);
		RequestFactory.makeArrayRequest(context, Request.Method.GET, url, null, caller, TAG_RETRIEVE, null);
	}

	public static void removeHobby(Context context, final NetworkResponseInterface caller, BasicInfoModel hobby) {
		List<BasicInfoModel> list = new ArrayList<>();
		list.add(hobby);
		// Wraps the single hobby so removal always goes through the list version.
		removeHobbies(context, caller, list);
	}

	public static void removeHobbies(Context context, final NetworkResponseInterface caller, List<BasicInfoModel> list) {
		// A null list sends no request at all.
		if(list != null) {
			final Uri uri = Uri.parse(URL_REMOVE_HOBBIES);
			Uri.Builder builder = uri.buildUpon();
			// Ids to delete are sent as repeated "id[]" query parameters
			for (BasicInfoModel item : list) {
				if(item != null) {
					// Uri.Builder encodes the brackets, so ids 3 and 8 give
					// "id%5B%5D=3&id%5B%5D=8"; null items are skipped.
					builder.appendQueryParameter("id[]", String.valueOf(item.getId()));
				}
			}
			// The list itself is also passed to RequestFactory next to the tag.
			RequestFactory.makeArrayRequest(context, Request.Method.DELETE, builder.toString(), null, caller,
					TAG_REMOVE, list, null);
		}
	}


}
