/*
 * Sends education entries of a user profile to the server through RequestFactory, all from static
 * methods. Add posts an array of start_date/end_date/detail objects to the base URL, and the
 * single-item add wraps its model in a list. Retrieve reads one user's entries by a user_id query.
 * Modify sends a PATCH of op/path/value objects for one record. Removal sends a DELETE with
 * repeated id[] query parameters.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.caltevan.models.ProfileInfoDetailModel;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * requests for the education records of a user profile.
 */
public class EducationRequests extends ServerRequest {

    /**
     * Add and remove both use this base URL. Retrieve adds a query, and modify adds an id to the
     * path.
     */
    protected static final String URL_BASE_EDUCATION = ROOT_API + "/client/user/profile/educations";

    /**
     * The %s takes the user id as a string, so user 5 gives ".../educations?user_id=5".
     */
    protected static final String URL_RETRIEVE = URL_BASE_EDUCATION + "?user_id=%s";

    protected static final String URL_MODIFY = URL_BASE_EDUCATION + "/%s";


    public static final String TAG_ADD = "submit_education";

    public static final String TAG_RETRIEVE = "verify_education";

    /**
     * This is the same string as ExperienceRequests.TAG_MODIFY, so the tag alone does not say
     * which kind of record a PATCH changed.
     */
    public static final String TAG_MODIFY = "modify";

    public static final String TAG_REMOVE = "remove_education";


    /**
     * json modification constants
     */
    private static final String OP = "op";

    private static final String ADD = "add";

    private static final String PATH = "path";

    private static final String VALUE = "value";

    /**
     * The slash-prefixed names are PATCH paths, and the bare names below are keys in the objects
     * that add posts.
     */
    private static final String MODIFY_START_DATE = "/start_date";

    private static final String MODIFY_END_DATE = "/end_date";

    private static final String MODIFY_DETAIl = "/detail";

    private static final String START_DATE = "start_date";

    private static final String END_DATE = "end_date";

    private static final String DETAIl = "detail";


    /**
     * add educations to server
     */
    public static void addEducations(final Context context, final NetworkResponseInterface networkResponseInterface, List<ProfileInfoDetailModel> educationModels) {

        // A null list sends nothing. Null fields are left out, because putting a null value
        // removes the key on Android. A null element throws NullPointerException, which the catch
        // does not handle.
        if (educationModels != null) {
            JSONArray educationArray = new JSONArray();
            try {
                JSONObject object;

                for (ProfileInfoDetailModel model : educationModels) {
                    object = new JSONObject();
                    object.put(START_DATE, model.getStart_date());
                    object.put(END_DATE, model.getEnd_date());
                    object.put(DETAIl, model.getDetail());
                    educationArray.put(object);
                }


            } catch (JSONException e) {
                MLog.e("Server_request", e);
            }
            RequestFactory.makeArrayRequest(context, Request.Method.POST, URL_BASE_EDUCATION, educationArray, networkResponseInterface, TAG_ADD, null);
        }
    }

    /**
     * add one single education into server
     */
    public static void addEducation(final Context context, final NetworkResponseInterface networkResponseInterface, ProfileInfoDetailModel model) {
        // A null model sends nothing, unlike removeEducation, which does not check.
        if (model != null) {
            List<ProfileInfoDetailModel> models = new ArrayList<>();
            models.add(model);
            addEducations(context, networkResponseInterface, models);
        }
    }


    /**
     * get educations for a user
     *
     * @param user_id                  user whose educations are fetched
     */
    public static void retrieveEducation(final Context context, final NetworkResponseInterface networkResponseInterface, int user_id) {
        // The GET result is requested as an array under TAG_RETRIEVE.
        String finalUrl = String.format(Locale.ENGLISH, URL_RETRIEVE, String.valueOf(user_id));
        RequestFactory.makeArrayRequest(context, Request.Method.GET, finalUrl, null, networkResponseInterface, TAG_RETRIEVE, null);
    }

    /**
     * modify a certain education record
     */
    public static void modifyEducation(Context context, final NetworkResponseInterface networkResponseInterface, int user_education_id, String start_date, String end_date, String detail) {
        // Start date and detail are required. If either is empty, the method returns silently
        // without a request or a callback.
        if (TextUtils.isEmpty(start_date) || TextUtils.isEmpty(detail)) {
            return;
        }
        String finalUrl = String.format(Locale.ENGLISH, URL_MODIFY, String.valueOf(user_education_id));
        JSONArray modifyArray = new JSONArray();

        try {
            JSONObject object = new JSONObject();
            object.put(OP, ADD);
            object.put(PATH, MODIFY_START_DATE);
            object.put(VALUE, start_date);

            modifyArray.put(object);


            object = new JSONObject();
            object.put(OP, ADD);
            object.put(PATH, MODIFY_DETAIl);
            object.put(VALUE, detail);

            modifyArray.put(object);

            // End date is optional. When it is empty, no end_date operation is sent, so the PATCH
            // holds two operations instead of three.
            if (!TextUtils.isEmpty(end_date)) {
                object = new JSONObject();
                object.put(OP, ADD);
                object.put(PATH, MODIFY_END_DATE);
                object.put(VALUE, end_date);
                modifyArray.put(object);
            }


        } catch (JSONException e) {
            MLog.e("Server_request", e);
        }
        // The operations go in the order start_date, detail, end_date.
        RequestFactory.makeArrayRequest(context, Request.Method.PATCH, finalUrl, modifyArray, networkResponseInterface, TAG_MODIFY, null);
    }

    /**
     * remove a certain model from server
     */
    public static void removeEducation(final Context context, final NetworkResponseInterface networkResponseInterface, ProfileInfoDetailModel model) {

        // A null model is still added. removeEducations skips it and sends a DELETE with no id
        // parameters.
        List<ProfileInfoDetailModel> models = new ArrayList<>();
        models.add(model);

        removeEducations(context, networkResponseInterface, models);
    }

    /**
     * remove certain profile models from server
     */
    public static void removeEducations(final Context context, final NetworkResponseInterface networkResponseInterface, List<ProfileInfoDetailModel> models) {

        // Entries with ids 3 and 8 give "?id%5B%5D=3&id%5B%5D=8" on the base URL. An empty list
        // sends a DELETE with no ids, and the models are passed along to RequestFactory.
        if (models != null) {

            Uri uri = Uri.parse(URL_BASE_EDUCATION);
            Uri.Builder builder = uri.buildUpon();
            for (ProfileInfoDetailModel model : models) {
                if (model != null) {
                    builder.appendQueryParameter("id[]", String.valueOf(model.getId()));
                }
            }
            RequestFactory.makeArrayRequest(context, Request.Method.DELETE, builder.toString(), null, networkResponseInterface, TAG_REMOVE, models, null);
        }
    }
}
