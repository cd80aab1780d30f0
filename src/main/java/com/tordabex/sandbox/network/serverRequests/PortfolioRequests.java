/*
 * Sends the profile portfolio requests: it adds items as a posted JSON array, fetches a user's
 * items by id, and deletes items by listing their ids as repeated query parameters. All three
 * share the portfolios endpoint built on ROOT_API, and removePortfolio just wraps one model in a
 * list for removePortfolios.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.caltevan.models.PortfolioModel;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioRequests extends ServerRequest {
    /**
     * Ends with "?" so parameters can be appended directly, and URL_RETRIEVE relies on this; for
     * example, user id 7 gives "...portfolios?user_id=7".
     */
    protected static final String URL_BASE_PORTFOLIOS = ROOT_API + "/client/user/profile/portfolios?";
    protected static final String URL_RETRIEVE = URL_BASE_PORTFOLIOS + PARAM_USER_ID + "=%d";

    public static final String TAG_RETRIEVE = "verify_portfolio";
    public static final String TAG_ADD = "submit_portfolio";
    public static final String TAG_REMOVE = "remove_portfolio";

    /**
     * A null list sends nothing, while an empty list still posts an empty array. The model list is
     * also handed to RequestFactory alongside the JSON.
     */
    public static void addPortfolios(Context context, NetworkResponseInterface networkResponseInterface, List<PortfolioModel> portfolioList) {
        if (portfolioList == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (PortfolioModel portfolioModel : portfolioList) {
                JSONObject portfolioJSON = new JSONObject();
                // content is sent as its toString() text, and size as a decimal string rather than
                // a number.
                portfolioJSON.put(CONTENT, portfolioModel.getContent().toString());
                portfolioJSON.put(ATTACHMENT_TYPE, portfolioModel.getAttachment_type());
                portfolioJSON.put(FILE_NAME, portfolioModel.getFile_name());
                portfolioJSON.put(PREVIEW, portfolioModel.getPreview());
                portfolioJSON.put(SIZE, String.valueOf(portfolioModel.getSize()));
                jsonArray.put(portfolioJSON);
            }
        } catch (JSONException e) {
            MLog.e(LOG_TAG, e);
        }

        RequestFactory.makeArrayRequest(context,
                Request.Method.POST,
                URL_BASE_PORTFOLIOS, jsonArray, networkResponseInterface, TAG_ADD,
                portfolioList,
                null);
    }

    public static void retrievePortfolio(Context context,
                                         NetworkResponseInterface networkResponseInterface,
                                         int user_id) {
        String url = String.format(Locale.ENGLISH, URL_RETRIEVE, user_id);
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                url,
                null,
                networkResponseInterface,
                TAG_RETRIEVE,
                null);
    }

    public static void removePortfolio(Context context,
                                       NetworkResponseInterface networkResponseInterface,
                                       PortfolioModel portfolioModel) {
        // A null model stays in the list but is skipped by removePortfolios, which then sends the
        // base URL with no ids.
        List<PortfolioModel> portfolioModelList = new ArrayList<>();
        portfolioModelList.add(portfolioModel);
        removePortfolios(context, networkResponseInterface, portfolioModelList);
    }

    public static void removePortfolios(Context context,
                                        NetworkResponseInterface networkResponseInterface,
                                        List<PortfolioModel> portfolioModels) {
        if (portfolioModels == null) {
            return;
        }
        // Parsing the base URL gives an empty query, so the first appended id starts the query
        // without a leading "&".
        Uri uri = Uri.parse(URL_BASE_PORTFOLIOS);
        Uri.Builder uriBuilder = uri.buildUpon();
        String id = null;
        for (PortfolioModel model : portfolioModels) {
            if (model != null) {
                id = String.valueOf(model.getId());
                // Each id becomes its own id[] parameter, and Uri.Builder percent-encodes the
                // brackets; ids 3 and 5 give "id%5B%5D=3&id%5B%5D=5".
                uriBuilder.appendQueryParameter(ServerRequest.PARAM_ID_ARRAY, id);
            }
        }
        String url = uriBuilder.toString();
        RequestFactory.makeArrayRequest(context,
                Request.Method.DELETE,
                url, null, networkResponseInterface, TAG_REMOVE, portfolioModels, null);
    }


}
