/*
 * Static helpers build requests for company industries: the full industry catalogue, one company's
 * industries, adding industries to a company and removing them. Company-specific calls put the
 * company id into the path template with Locale.ENGLISH. Added industries go out as a JSON array
 * of {"id": ...} objects, and removed ones as repeated "id[]" query parameters. Each request goes
 * through RequestFactory tagged with a TAG_ constant.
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

public class IndustryRequests extends ServerRequest  {

    public static final String TAG_GET_INDUSTRY 		= "get_industry";
    public static final String TAG_GET_ALL_INDUSTRIES 	= "get_all_industires";
    public static final String TAG_ADD_INDUSTRY 		= "add_industry";
	public static final String TAG_REMOVE_INDUSTRY 		= "remove_industry";

    /**
     * The %d slot takes the company id, so company 9 gives ROOT_API +
     * "/client/companies/9/industries".
     */
    private static final String URL_INDUSTRY 			= ROOT_API + "/client/companies/%d/industries";
    /**
     * Formatted with the company id before query parameters are appended to it.
     */
    private static final String URL_DELETE_INDUSCTRY 	= URL_INDUSTRY + "?";
    /**
     * Catalogue of all industries, not tied to a company.
     */
    private static final String	URL_GET_INDUSTRIES 		= ROOT_API + "/company/industries";



    /**
     * Fetches only the industries linked to the given company.
     */
    public static void getCompanyIndustires(Context context, final NetworkResponseInterface caller, int company_id)
    {
        final String url = String.format(Locale.ENGLISH, URL_INDUSTRY, company_id);
        RequestFactory.makeArrayRequest(context, Request.Method.GET, url, null, caller, TAG_GET_INDUSTRY, null);
    }

    public static void getIndustries(Context context, final NetworkResponseInterface caller)
    {
        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_GET_INDUSTRIES, null, caller, TAG_GET_ALL_INDUSTRIES, null);
    }

    public static void addIndustriesToCompany(Context context,  final NetworkResponseInterface caller, int company_id, List<BasicInfoModel> industries)
    {
        final String url = String.format(Locale.ENGLISH, URL_INDUSTRY, company_id);
        // The body is built by parseIndustriesToJson, so a null list posts an empty array.
        RequestFactory.makeArrayRequest(context, Request.Method.POST, url, parseIndustriesToJson(industries), caller, TAG_ADD_INDUSTRY, null);
    }

    /**
     * Each industry becomes an object holding only its id. A JSONException is logged and ends the
     * loop, so the returned array keeps the entries already added.
     */
    public static JSONArray parseIndustriesToJson(List<BasicInfoModel> industries){
        JSONArray industriesJson = new JSONArray();
        if(industries!=null) {
            try {
                for (BasicInfoModel industry : industries) {
                    JSONObject industryJson = new JSONObject();
                    industryJson.put("id", industry.getId());
                    industriesJson.put(industryJson);
                }
            } catch (JSONException e) {
                MLog.e("Server_request", e);
            }
        }
        return industriesJson;
    }


	/**
	 * A null industry sends nothing; otherwise it is wrapped in a one-element list for the list
	 * overload.
	 */
	public static void removeIndustries(Context context, final NetworkResponseInterface caller, int company_id, BasicInfoModel industry) {
		if(industry != null)
		{
			List<BasicInfoModel> list = new ArrayList<>();
			list.add(industry);
			removeIndustries(context, caller, company_id, list);
		}
	}



	public static void removeIndustries(Context context, final NetworkResponseInterface caller, int company_id, List<BasicInfoModel> list) {
		// A null list sends no request at all.
		if(list != null) {
			String url = String.format(Locale.ENGLISH, URL_DELETE_INDUSCTRY, company_id);
			final Uri uri = Uri.parse(url);
			Uri.Builder builder = uri.buildUpon();
			// Ids to delete are sent as repeated "id[]" query parameters
			for (BasicInfoModel item : list) {
				if(item != null) {
					// Null entries are skipped, and ids 4 and 7 for company 2 give
					// ".../client/companies/2/industries?id%5B%5D=4&id%5B%5D=7" once Uri.Builder
					// encodes the brackets.
					builder.appendQueryParameter("id[]", String.valueOf(item.getId()));
				}
			}
			// The list itself is also passed to RequestFactory next to the tag.
			RequestFactory.makeArrayRequest(context, Request.Method.DELETE, builder.toString(), null, caller, TAG_REMOVE_INDUSTRY, list, null);
		}

	}
}
