/*
 * Sends experience entries of a user profile to the server through RequestFactory, using static
 * methods that mirror the education requests. Adding posts an array of objects with start_date,
 * end_date and detail, and the one-item version wraps its model in a list first. Retrieval filters
 * by a user_id query. Modifying sends a PATCH of op/path/value objects to one record's URL.
 * Removal sends a DELETE whose ids travel as repeated id[] query parameters.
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
 * requests for the experience records of a user profile.
 */
public class ExperienceRequests extends ServerRequest {

    /**
     * Add and remove both use this base URL. Retrieve appends a query, and modify appends the
     * record id.
     */
    protected static final String URL_BASE_EXPERIENCE = ROOT_API + "/client/user/profile/experiences";

    /**
     * The user id is formatted in as a string, so user 5 gives ".../experiences?user_id=5".
     */
    protected static final String URL_RETRIEVE = URL_BASE_EXPERIENCE + "?user_id=%s";

    protected static final String URL_MODIFY = URL_BASE_EXPERIENCE + "/%s";


    public static final String TAG_ADD = "submit_experience";

    public static final String TAG_RETRIEVE = "verify_experience";

    /**
     * This value equals EducationRequests.TAG_MODIFY, so a callback cannot tell the two PATCH
     * kinds apart by tag.
     */
    public static final String TAG_MODIFY = "modify";

    public static final String TAG_REMOVE = "remove_experience";


    /**
     * json modification constants
     */
    private static final String OP = "op";

    private static final String ADD = "add";

    private static final String PATH = "path";

    private static final String VALUE = "value";

    /**
     * The slash-prefixed names are paths inside PATCH operations, and the bare names are keys in
     * the objects that add posts.
     */
    private static final String MODIFY_START_DATE = "/start_date";

    private static final String MODIFY_END_DATE = "/end_date";

    private static final String MODIFY_DETAIl = "/detail";

    private static final String START_DATE = "start_date";

    private static final String END_DATE = "end_date";

    private static final String DETAIl = "detail";


    /**
     * add experiences to server
     */
    public static void addExperiences(final Context context, final NetworkResponseInterface networkResponseInterface, List<ProfileInfoDetailModel> experienceModels) {

        // A null list sends nothing. A null field removes its key from that object on Android. A
        // null list element throws NullPointerException, which the JSONException catch does not
        // handle.
        if (experienceModels != null) {
            JSONArray experienceArray = new JSONArray();
            try {
                JSONObject object;

                for (ProfileInfoDetailModel model : experienceModels) {
                    object = new JSONObject();
                    object.put(START_DATE, model.getStart_date());
                    object.put(END_DATE, model.getEnd_date());
                    object.put(DETAIl, model.getDetail());
                    experienceArray.put(object);
                }


            } catch (JSONException e) {
                MLog.e("Server_request", e);
            }
            RequestFactory.makeArrayRequest(context, Request.Method.POST, URL_BASE_EXPERIENCE, experienceArray, networkResponseInterface, TAG_ADD, null);
        }
    }

    /**
     * add one single experience into server
     */
    public static void addExperience(final Context context, final NetworkResponseInterface networkResponseInterface, ProfileInfoDetailModel model) {
        // A null model is ignored here, whereas removeExperience passes it on.
        if (model != null) {
            List<ProfileInfoDetailModel> models = new ArrayList<>();
            models.add(model);
            addExperiences(context, networkResponseInterface, models);
        }
    }


    /**
     * get experiences for a user
     *
     * @param user_id                  user whose experiences are fetched
     */
    public static void retrieveExperience(final Context context, final NetworkResponseInterface networkResponseInterface, int user_id) {
        String finalUrl = String.format(Locale.ENGLISH, URL_RETRIEVE, String.valueOf(user_id));
        // The result is requested as an array under TAG_RETRIEVE.
        RequestFactory.makeArrayRequest(context, Request.Method.GET, finalUrl, null, networkResponseInterface, TAG_RETRIEVE, null);
    }

    /**
     * modify a certain experience record
     */
    public static void modifyExperience(Context context, final NetworkResponseInterface networkResponseInterface, int user_experience_id, String start_date, String end_date, String detail) {
        // An empty start date or detail makes the method return silently, with no request and no
        // callback.
        if (TextUtils.isEmpty(start_date) || TextUtils.isEmpty(detail)) {
            return;
        }
        String finalUrl = String.format(Locale.ENGLISH, URL_MODIFY, String.valueOf(user_experience_id));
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

            // Leaving the end date empty omits its operation, so only two operations are sent.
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
        // The PATCH body lists start_date, then detail, then end_date if it was given.
        RequestFactory.makeArrayRequest(context, Request.Method.PATCH, finalUrl, modifyArray, networkResponseInterface, TAG_MODIFY, null);
    }

    /**
     * remove a certain model from server
     */
    public static void removeExperience(final Context context, final NetworkResponseInterface networkResponseInterface, ProfileInfoDetailModel model) {

        // A null model ends up in the list. removeExperiences skips it, and the DELETE carries no
        // ids.
        List<ProfileInfoDetailModel> models = new ArrayList<>();
        models.add(model);

        removeExperiences(context, networkResponseInterface, models);
    }

    /**
     * remove certain profile models from server
     */
    public static void removeExperiences(final Context context, final NetworkResponseInterface networkResponseInterface, List<ProfileInfoDetailModel> models) {

        // Ids 3 and 8 give "?id%5B%5D=3&id%5B%5D=8" on the base URL. An empty list still sends a
        // DELETE with no ids, and the model list is passed to RequestFactory.
        if (models != null) {

            Uri uri = Uri.parse(URL_BASE_EXPERIENCE);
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
