/*
 * Builds and sends HTTP requests for companies and their portfolios through RequestFactory, using
 * only static methods and constants with no shared state. List calls start from a base URL and use
 * Uri.Builder to add an offset, and for recommendations industry ids. Single-company calls format
 * the id into the path. Create posts a JSON object built by convertCompanyToJSON and its two array
 * helpers. Edit sends a PATCH array of op/path/value objects built through addToJsonArray and
 * parseModificationObject. Every call returns void, and the result arrives only through the
 * NetworkResponseInterface passed in.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.CompaniesModel;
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

public class CompanyRequests extends ServerRequest {

    /**
     * Base collection URL: GET on it lists the user's companies, POST on it creates one, and the
     * nearby, recommend and search URLs extend it.
     */
    private static final String URL_COMPANIES = ROOT_API + "/client/companies";

    private static final String URL_NEARBY_COMPANIES = URL_COMPANIES + "/nearby";

    private static final String URL_RECOMMENDED_COMPANIES = URL_COMPANIES + "/recommend";

    private static final String URL_SEARCH_COMPANY = URL_COMPANIES + "/search";

    /**
     * The %d is filled with the company id by String.format. Get, edit and delete all share it, so
     * id 42 gives ROOT_API + "/client/companies/42".
     */
    private static final String URL_GET_COMPANY = URL_COMPANIES + "/%d";

    /**
     * Same as URL_GET_COMPANY with "/all" appended, requested under its own tag so the callback
     * can tell a full fetch from a plain one.
     */
    private static final String URL_FULL_GET_COMPANY = URL_COMPANIES + "/%d/all";

    /**
     * Spelled out from ROOT_API but yields the same prefix as URL_COMPANIES. The %d is the company
     * id, and both the POST that adds portfolios and the DELETE that removes them use it.
     */
    private static final String URL_COMPANY_PORTFOLIO = ROOT_API + "/client/companies/%d/portfolios";


    /**
     * Tags are handed to RequestFactory with each request. Nearby, recommended and search all use
     * TAG_GET_COMPANIES, so that tag alone does not tell those three calls apart.
     */
    public static final String TAG_GET_COMPANIES = "get_companies";

    public static final String TAG_GET_COMPANY = "get_company";

    public static final String TAG_GET_FULL_COMPANY = "get_full_company";

    public static final String TAG_ADD_COMPANY_PORTFOLIO = "add_company_porfolio";

    public static final String TAG_REMOVE_COMPANY_PORTFOLIO = "remove_company_portfolio";

    public static final String TAG_MY_COMPANIES = "my_companies";

    public static final String TAG_CREATE_COMPANYY = "create_company";

    public static final String TAG_EDIT_COMPANT = "edit_company";

    public static final String TAG_DELETE_COMPANY = "delete_company";

    /**
     * These keys serve as plain JSON keys when creating a company. With a leading slash they
     * become the path values of the edit PATCH, e.g. "/phone".
     */
    protected static final String PARAM_ADDRESS = "address";

    protected static final String PARAM_DESCRIPTION = "description";

    protected static final String PARAM_EMAIL = "email";

    protected static final String PARAM_FACEBOOK = "facebook";

    protected static final String PARAM_FAX = "fax";

    protected static final String PARAM_ID = "id";

    protected static final String PARAM_LINKEDIN = "linkedin";

    protected static final String PARAM_NAME = "name";

    protected static final String PARAM_PHONE = "phone";

    protected static final String PARAM_SINA_WEIBO = "sina_weibo";

    protected static final String PARAM_TENCENT_WEIBO = "tencent_weibo";

    protected static final String PARAM_WEBSITE = "website";

    protected static final String PARAM_INDUSTRIES = "industries";

    protected static final String PARAM_PORTFOLIOS = "portfolios";

    /**
     * The brackets belong to the key itself. Uri.Builder percent-encodes them, and the key is
     * appended once per id, so the server receives a repeated parameter.
     */
    private static final String PARAM_INDUSTRY_ID_ARRAY = "industry_id[]";

    /**
     * json modification constants
     */
    private static final String OP = "op";

    private static final String ADD = "add";

    private static final String PATH = "path";

    private static final String VALUE = "value";

    /**
     * portfolio constants
     */
    private static final String CONTENT = "content";

    private static final String ATTACHMENT_TYPE = "attachment_type";

    private static final String FILE_NAME = "file_name";

    private static final String PREVIEW = "preview";

    /**
     * Each portfolio object carries size as a string, produced with String.valueOf.
     */
    private static final String SIZE = "size";


    /**
     * Fetches the user's companies. The offset is added only when greater than zero, so offset 0
     * requests the first page with no query, and offset 20 adds "?offset=20". The offset is also
     * passed to RequestFactory. A null offset throws NullPointerException when the comparison
     * unboxes it.
     */
    public static void getAllMyCompanies(Context context, NetworkResponseInterface networkResponseInterface, Integer offset) {
        Uri uri = Uri.parse(URL_COMPANIES);
        Uri.Builder builder = uri.buildUpon();
        if (offset > 0) {
            builder.appendQueryParameter("offset", offset.toString());
        }
        RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, networkResponseInterface, TAG_MY_COMPANIES, offset, null);
    }

    public static void getNearbyCompanies(final Context context, final NetworkResponseInterface networkResponseInterface, Integer offset) {
        Uri uri = Uri.parse(URL_NEARBY_COMPANIES);
        Uri.Builder builder = uri.buildUpon();
        if (offset > 0) {
            builder.appendQueryParameter("offset", offset.toString());
        }
        RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, networkResponseInterface, TAG_GET_COMPANIES, offset, null);
    }

    /**
     * Adds one industry_id[] parameter per non-null model. With offset 20 and ids 3 and 7 the
     * query is offset=20&industry_id%5B%5D=3&industry_id%5B%5D=7. A null list throws in the
     * for-each, and an empty list behaves like the overload without industries.
     */
    public static void getRecommendedCompanies(final Context context, final NetworkResponseInterface networkResponseInterface, List<BasicInfoModel> industry, Integer offset) {
        Uri uri = Uri.parse(URL_RECOMMENDED_COMPANIES);
        Uri.Builder builder = uri.buildUpon();
        if (offset > 0) {
            builder.appendQueryParameter("offset", offset.toString());
        }
        for (BasicInfoModel model : industry) {
            if (model != null) {
                builder.appendQueryParameter(PARAM_INDUSTRY_ID_ARRAY, String.valueOf(model.getId()));
            }
        }
        RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, networkResponseInterface, TAG_GET_COMPANIES, offset, null);
    }


    /**
     * Same request without any industry filter, sharing TAG_GET_COMPANIES with the filtered
     * overload.
     */
    public static void getRecommendedCompanies(final Context context, final NetworkResponseInterface networkResponseInterface, Integer offset) {
        Uri uri = Uri.parse(URL_RECOMMENDED_COMPANIES);
        Uri.Builder builder = uri.buildUpon();
        if (offset > 0) {
            builder.appendQueryParameter("offset", offset.toString());
        }
        RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, networkResponseInterface, TAG_GET_COMPANIES, offset, null);
    }

    /**
     * A null or empty key returns without sending anything, so the callback is never invoked in
     * that case.
     */
    public static void searchCompany(final Context context, final NetworkResponseInterface networkResponseInterface, String searchKey, Integer offset) {
        if (!TextUtils.isEmpty(searchKey)) {
            Uri uri = Uri.parse(URL_SEARCH_COMPANY);
            Uri.Builder builder = uri.buildUpon();
            if (offset > 0) {
                builder.appendQueryParameter("offset", offset.toString());
            }
            // The query goes after the offset, and Uri.Builder encodes spaces and reserved
            // characters in the key.
            builder.appendQueryParameter("query", searchKey);
            RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, networkResponseInterface, TAG_GET_COMPANIES, offset, null);
        }
    }

    public static void getCompany(final Context context, final NetworkResponseInterface networkResponseInterface, int companyId) {
        // Locale.ENGLISH keeps %d rendered as ASCII digits whatever the device locale is.
        String finalUrl = String.format(Locale.ENGLISH, URL_GET_COMPANY, companyId);
        RequestFactory.makeObjectRequest(context, Request.Method.GET, finalUrl, null, networkResponseInterface, TAG_GET_COMPANY, null);
    }

    /**
     * Uses the "/all" URL and TAG_GET_FULL_COMPANY, and otherwise matches getCompany.
     */
    public static void getFullCompany(final Context context, final NetworkResponseInterface networkResponseInterface, int companyId) {
        String finalUrl = String.format(Locale.ENGLISH, URL_FULL_GET_COMPANY, companyId);
        RequestFactory.makeObjectRequest(context, Request.Method.GET, finalUrl, null, networkResponseInterface, TAG_GET_FULL_COMPANY, null);
    }

    /**
     * @param context                 current activity
     * @param networkResponseInterface callback interface
     * @param company_name            name of company creating
     */
    public static void createCompany(final Context context, final NetworkResponseInterface networkResponseInterface, String company_name) {
        // An empty or null name sends nothing and gives no callback.
        if (!TextUtils.isEmpty(company_name)) {
            JSONObject object = new JSONObject();
            try {
                object.put(PARAM_NAME, company_name);
            } catch (JSONException e) {
                // If the put fails, the error is only logged and the POST still goes out with
                // whatever the object holds.
                MLog.e("Server_request", e);
            }
            RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_COMPANIES, object, networkResponseInterface, TAG_CREATE_COMPANYY, null);
        }
    }

    /**
     * @param model                    initialized CompaniesModel
     */
    public static void createCompany(Context context, final NetworkResponseInterface networkResponseInterface, CompaniesModel model) {
        // Has no emptiness check: a null model makes convertCompanyToJSON return an empty object,
        // and {} is posted.
        JSONObject object = convertCompanyToJSON(model);
        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_COMPANIES, object, networkResponseInterface, TAG_CREATE_COMPANYY, null);
    }


    /**
     * sends a patch with an "add" operation for every non-empty field
     */
    public static void editCompany(Context context, final NetworkResponseInterface networkResponseInterface, int company_id, String name, String phone, String fax, String building_id, String address
                                    , String email, String website, String about, String tencent, String sina, String facebook, String linkedin) {
        // The PATCH targets the same per-company path that getCompany reads.
        String finalUrl = String.format(Locale.ENGLISH, URL_GET_COMPANY, company_id);
        // Null or empty arguments are skipped. Only name "abc" set gives
        // [{"op":"add","path":"/name","value":"abc"}]. With every field empty, an empty array is
        // still sent.
        JSONArray modifyArray = new JSONArray();
        addToJsonArray(modifyArray, name, "/" + PARAM_NAME);
        addToJsonArray(modifyArray, email, "/" + PARAM_EMAIL);
        addToJsonArray(modifyArray, phone, "/" + PARAM_PHONE);
        addToJsonArray(modifyArray, fax, "/" + PARAM_FAX);
        // building_id has no PARAM constant, so its path is written out here.
        addToJsonArray(modifyArray, building_id, "/building_id");
        addToJsonArray(modifyArray, address, "/" + PARAM_ADDRESS);
        addToJsonArray(modifyArray, website, "/" + PARAM_WEBSITE);
        addToJsonArray(modifyArray, about, "/" + PARAM_DESCRIPTION);
        addToJsonArray(modifyArray, tencent, "/" + PARAM_TENCENT_WEIBO);
        addToJsonArray(modifyArray, sina, "/" + PARAM_SINA_WEIBO);
        addToJsonArray(modifyArray, facebook, "/" + PARAM_FACEBOOK);
        addToJsonArray(modifyArray, linkedin, "/" + PARAM_LINKEDIN);
        // The operations appear in the order of the calls above, not the parameter order; email,
        // for example, comes second.
        RequestFactory.makeArrayRequest(context, Request.Method.PATCH, finalUrl, modifyArray, networkResponseInterface, TAG_EDIT_COMPANT, null);
    }

    /**
     * Returns an empty object for a null model. On Android, putting a null value removes the key,
     * so null fields are left out. A JSONException stops the remaining puts, and the partly filled
     * object is still returned.
     */
    private static JSONObject convertCompanyToJSON(CompaniesModel model) {
        JSONObject object = new JSONObject();

        if (model != null) {
            try {
                object.put(PARAM_NAME, model.getName());
                object.put(PARAM_DESCRIPTION, model.getDescription());
                object.put(PARAM_ADDRESS, model.getAddress());
                object.put(PARAM_PHONE, model.getPhone());
                object.put(PARAM_FAX, model.getFax());
                object.put(PARAM_EMAIL, model.getEmail());
                object.put(PARAM_WEBSITE, model.getWebsite());
                object.put(PARAM_SINA_WEIBO, model.getSina_weibo());
                object.put(PARAM_TENCENT_WEIBO, model.getTencent_weibo());
                object.put(PARAM_FACEBOOK, model.getFacebook());
                object.put(PARAM_LINKEDIN, model.getLinkedIn());
                object.put(PARAM_SINA_WEIBO, model.getSina_weibo());
                // Industries and portfolios are always present as arrays, which are empty when
                // their lists are null.
                object.put(PARAM_INDUSTRIES, convertIndustriesToJSONArray(model.getIndustiresList()));
                object.put(PARAM_PORTFOLIOS, convertPortfoliosToJSONArray(model.getPortfolioModelList()));
            } catch (JSONException e) {
                MLog.e("Server_request", e);
            }
        }
        return object;
    }


    /**
     * parsing method for portfolios
     */
    private static JSONArray convertPortfoliosToJSONArray(List<PortfolioModel> portfolios) {
        // Returns an empty array for a null list. A null element is not skipped and throws
        // NullPointerException, which the JSONException catch does not handle.
        JSONArray finalModel = new JSONArray();
        if (portfolios != null) {
            try {
                for (PortfolioModel model : portfolios) {
                    JSONObject object = new JSONObject();
                    object.put(CONTENT, model.getContent());
                    object.put(ATTACHMENT_TYPE, model.getAttachment_type());
                    object.put(FILE_NAME, model.getFile_name());
                    object.put(PREVIEW, model.getPreview());
                    // A size of 2048 is sent as "2048".
                    object.put(SIZE, String.valueOf(model.getSize()));
                    finalModel.put(object);
                }
            } catch (JSONException e) {
                MLog.e("Server_request", e);
            }
        }
        return finalModel;
    }

    /**
     * converting industry into json array.
     */
    private static JSONArray convertIndustriesToJSONArray(List<BasicInfoModel> industories) {
        // Each industry becomes an object holding only its id, so ids 3 and 7 give
        // [{"id":3},{"id":7}]. A null list gives [].
        JSONArray industryArray = new JSONArray();
        if (industories != null) {
            try {
                JSONObject object;
                for (BasicInfoModel industry : industories) {
                    object = new JSONObject();
                    object.put(PARAM_ID, industry.getId());
                    industryArray.put(object);
                }
            } catch (JSONException e) {
                MLog.e("Server_request", e);
            }
        }
        return industryArray;
    }

    /**
     * convert POJO to json. iterate through the portfolio list to get available portfolios.
     * once converted, pass the converted JSON Array to the request factory to generate the request
     */
    public static void addCompanyPortfolio(final Context context, final NetworkResponseInterface networkResponseInterface, List<PortfolioModel> portfolioModels, int companyId) {

        // A null list sends nothing. The array is built here instead of through
        // convertPortfoliosToJSONArray, and content is turned into a string with toString, so a
        // null content throws NullPointerException. The original model list is passed to
        // RequestFactory along with the body.
        if (portfolioModels != null) {
            JSONArray portfolioArray = new JSONArray();
            try {
                JSONObject object;

                for (PortfolioModel portfolioModel : portfolioModels) {
                    object = new JSONObject();
                    object.put(CONTENT, portfolioModel.getContent().toString());
                    object.put(ATTACHMENT_TYPE, portfolioModel.getAttachment_type());
                    object.put(FILE_NAME, portfolioModel.getFile_name());
                    object.put(PREVIEW, portfolioModel.getPreview());
                    object.put(SIZE, String.valueOf(portfolioModel.getSize()));
                    portfolioArray.put(object);
                }


            } catch (JSONException e) {
                // After a logged JSONException the request is still sent with the entries added
                // before the failure.
                MLog.e("Server_request", e);
            }
            String finalUrl = String.format(Locale.ENGLISH, URL_COMPANY_PORTFOLIO, companyId);
            RequestFactory.makeArrayRequest(context, Request.Method.POST, finalUrl, portfolioArray, networkResponseInterface, TAG_ADD_COMPANY_PORTFOLIO, portfolioModels, null);
        }
    }

    /**
     * remove portfolio from list of portfolio
     */
    public static void removePortfolio(final Context context, final NetworkResponseInterface networkResponseInterface, PortfolioModel portfolioModel, int companyId) {
        // A null model still goes into the list. removePortfolios skips it, so a DELETE with no id
        // parameters is sent.
        List<PortfolioModel> portfolios = new ArrayList<>();
        portfolios.add(portfolioModel);
        removePortfolios(context, networkResponseInterface, portfolios, companyId);
    }

    /**
     * remove list of portfolio.
     */
    public static void removePortfolios(final Context context, final NetworkResponseInterface networkResponseInterface, List<PortfolioModel> portfolioModels, int companyId) {

        // Ids go into the query, not a body. Company 42 with portfolios 5 and 9 gives
        // ".../companies/42/portfolios?id%5B%5D=5&id%5B%5D=9". An empty list sends a DELETE with
        // no ids, and the model list is passed along to RequestFactory.
        if (portfolioModels != null) {
            String finalUrl = String.format(Locale.ENGLISH, URL_COMPANY_PORTFOLIO, companyId);

            Uri uri = Uri.parse(finalUrl);
            Uri.Builder builder = uri.buildUpon();
            for (PortfolioModel model : portfolioModels) {
                if (model != null) {
                    builder.appendQueryParameter("id[]", String.valueOf(model.getId()));
                }
            }
            RequestFactory.makeArrayRequest(context, Request.Method.DELETE, builder.toString(), null, networkResponseInterface, TAG_REMOVE_COMPANY_PORTFOLIO, portfolioModels, null);
        }
    }


    /**
     * @param context                 current activity
     * @param networkResponseInterface callback interface
     * @param companyId               company Id to be deleted
     */
    public static void deleteCompany(final Context context, final NetworkResponseInterface networkResponseInterface, int companyId) {
        // Deletes by DELETE on the same per-company URL used by getCompany and editCompany.
        String finalUrl = String.format(Locale.ENGLISH, URL_GET_COMPANY, companyId);
        RequestFactory.makeObjectRequest(context, Request.Method.DELETE, finalUrl, null, networkResponseInterface, TAG_DELETE_COMPANY, null);
    }

    /**
     * parse JSONObject for sending basic modifying statement
     *
     * @param parameter  /param name
     * @param parameter_value /param value
     * @return /JSONObject to be added into the json array
     */
    public static JSONObject parseModificationObject(String parameter, String parameter_value) {
        // ("/phone", "123") yields {"op":"add","path":"/phone","value":"123"}. A null value
        // removes the "value" key on Android.
        JSONObject object = new JSONObject();
        try {
            object.put(OP, ADD);
            object.put(PATH, parameter);
            object.put(VALUE, parameter_value);
        } catch (JSONException e) {
            MLog.e("Server_request", e);
        }
        return object;
    }

    /**
     * check whether the param and value is empty. if not, then add the value into the JSONArray
     */
    private static void addToJsonArray(JSONArray array, String parameter_value, String modifyParam) {
        // Nothing is added when the array is null, the value is empty, or the path is empty, so
        // optional edit fields can be passed as null or "".
        if (array != null) {
            if (!TextUtils.isEmpty(parameter_value)) {
                if (!TextUtils.isEmpty(modifyParam)) {
                    array.put(parseModificationObject(modifyParam, parameter_value));
                }
            }
        }
    }
}
