/*
 * Builds and sends user profile requests: fetching the basic or full profile for a user id,
 * creating a profile from a UserProfileModel, and editing basic fields. Edits become a JSON array
 * of patch operations, each {"op":"add","path":"/field","value":...}. modifyProfile assembles this
 * array through addToJsonArray and parseModificationObject and sends it with PATCH via
 * RequestFactory.makeArrayRequest. Creation flattens the model into one JSON object, turns its
 * hobby, experience, education and portfolio lists into arrays through the private converters, and
 * posts it. Every call hands the caller's NetworkResponseInterface and a tag to RequestFactory;
 * nothing is returned or cached.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.PortfolioModel;
import com.caltevan.models.ProfileInfoDetailModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileRequests extends ServerRequest {

    public final static String TAG_RETRIEVE_FULL_PROFILE = "retrieve_full_profile";
    public final static String TAG_RETRIEVE_BASIC_PROFILE = "verify_basic_profile";
    public final static String TAG_MODIFY_PROFILE = "modify_profile";
    public final static String TAG_CREATE_PROFILE = "create_profile";
    protected final static String URL_PROFILE = ROOT_API + "/client/user/profile";
    /**
     * Format pattern for retrieveFullProfile, where %d takes the user id; for example, 42 gives
     * URL_PROFILE + "?user_id=42".
     */
    protected final static String URL_RETRIEVE = URL_PROFILE + "?user_id=%d";
    protected static final String URL_BASE_BASIC_PROFILE = URL_PROFILE + "/basic";
    private static final String ABOUT_ME = "about_me";
    private static final String JOB_TITLE = "job_title";
    private static final String GENDER = "gender";
    private static final String TENCENT = "tencent_weibo";
    private static final String SINA = "sina_weibo";
    private static final String FACEBOOK = "facebook";
    private static final String LINKEDIN = "linkedIn";
    private static final String SKILL = "skill";
    private static final String HOBBY_IDS = "hobby_ids";
    private static final String EXPERIENCE = "experiences";
    private static final String EDUCATION = "educations";
    private static final String PORTFOLIO = "portfolios";
    private static final String DATE_OF_BIRTH = "date_of_birth";
    private static final String END_DATE = "end_date";
    private static final String START_DATE = "start_date";
    private static final String DETAIl = "detail";
    private static final String CONTENT = "content";
    private static final String ATTACHMENT_TYPE = "attachment_type";
    private static final String FILE_NAME = "file_name";
    private static final String PREVIEW = "preview";
    private static final String SIZE = "size";
    /**
     * Appends user_id through Uri.Builder, so 42 yields URL_BASE_BASIC_PROFILE + "?user_id=42"
     * with the value URL-encoded. It then issues a GET with no body.
     */
    public static void retrieveBasicProfile(Context context, NetworkResponseInterface networkResponseInterface, int user_id) {
        Uri uri = Uri.parse(URL_BASE_BASIC_PROFILE);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("user_id", String.valueOf(user_id));
        String url = builder.toString();
        RequestFactory.makeObjectRequest(context, Request.Method.GET, url, null, networkResponseInterface, TAG_RETRIEVE_BASIC_PROFILE, null);
    }

    public static void modifyProfile(Context context, NetworkResponseInterface networkResponseInterface, String name,
                                     String date_of_birth, String email, String phone, String about_me, String job_title,
                                     String gender, String tencent, String sina, String facebook, String linkedin, String skills
            , String building_id, String company_id) {
        // Only non-empty arguments become operations, in the order of these calls, so a field
        // passed as null is left out of the request. For example, name "Ann" with every other
        // argument null sends [{"op":"add","path":"/name","value":"Ann"}]. An empty array is still
        // sent when every argument is empty.
        JSONArray input = new JSONArray();
        addToJsonArray(input, name, "/name");
        addToJsonArray(input, date_of_birth, "/date_of_birth");
        addToJsonArray(input, email, "/email");
        addToJsonArray(input, phone, "/phone");
        addToJsonArray(input, gender, "/gender");
        addToJsonArray(input, job_title, "/job_title");
        addToJsonArray(input, about_me, "/about_me");
        addToJsonArray(input, tencent, "/tencent_weibo");
        addToJsonArray(input, sina, "/sina_weibo");
        addToJsonArray(input, facebook, "/facebook");
        addToJsonArray(input, linkedin, "/linkedin");
        addToJsonArray(input, skills, "/skill");
        addToJsonArray(input, building_id, "/building_id");
        addToJsonArray(input, company_id, "/company_id");
        RequestFactory.makeArrayRequest(context, Request.Method.PATCH, URL_BASE_BASIC_PROFILE, input, networkResponseInterface, TAG_MODIFY_PROFILE, null);
    }

    /**
     * Returns silently when the array is null or the path is empty. For "/skill" only a null value
     * is skipped, so an empty string still produces an operation with value "". For every other
     * path, both null and "" are skipped. For example, ("", "/skill") appends one operation, while
     * ("", "/name") appends none.
     */
    public static void addToJsonArray(JSONArray jsonArray, String value, String modifyType) {
        if (null == jsonArray || TextUtils.isEmpty(modifyType) || ("/skill".equals(modifyType) ? null == value : TextUtils.isEmpty(value))) {
            return;
        }
        JSONObject modificationObject = parseModificationObject(modifyType, value);
        jsonArray.put(modificationObject);
    }

    /**
     * Always uses op "add", whatever the field's current state. With org.json's JSONObject,
     * putting a null value removes the key, so a null value here would yield an object without
     * "value"; addToJsonArray never passes null.
     */
    public static JSONObject parseModificationObject(String modifyType, String value) {

        JSONObject modificationObject = new JSONObject();

        try {
            modificationObject.put("op", "add");
            modificationObject.put("path", modifyType);
            modificationObject.put("value", value);
        } catch (JSONException e) {
            MLog.e("Server_request", e);
        }
        return modificationObject;
    }

    /**
     * 获取用户信息
     */
    public static void retrieveFullProfile(Context context, NetworkResponseInterface networkResponseInterface, Integer user_id) {
        // Locale.ENGLISH keeps the id in ASCII digits whatever the device locale. A null user_id
        // is formatted as the text "null".
        String url = String.format(Locale.ENGLISH, URL_RETRIEVE, user_id);
        RequestFactory.makeObjectRequest(context, Request.Method.GET, url, null, networkResponseInterface, TAG_RETRIEVE_FULL_PROFILE, null);
    }

    public static void createProfile(Context context, NetworkResponseInterface networkResponseInterface, UserProfileModel userProfileModel) {
        // A null model returns without making any request.
        if (userProfileModel != null) {
            JSONObject input = new JSONObject();
            // Scalar fields are copied under their wire keys. Where a getter returns null, the key
            // is dropped rather than sent as null. If a converter throws JSONException, the
            // remaining puts are skipped, the exception is logged, and the object built so far is
            // still posted.
            try {
                input.put("name", userProfileModel.getName());
                input.put("job_title", userProfileModel.getJob_title());
                input.put("gender", userProfileModel.getGender());
                input.put("date_of_birth", userProfileModel.getDate_of_birth());
                input.put("phone", userProfileModel.getPhone());
                input.put("email", userProfileModel.getEmail());
                input.put("about_me", userProfileModel.getAbout_me());
                input.put("sina_weibo", userProfileModel.getSina_weibo());
                input.put("tencent_weibo", userProfileModel.getTencent_weibo());
                input.put("facebook", userProfileModel.getFacebook());
                input.put("linkedIn", userProfileModel.getLinkedIn());
                input.put("skill", userProfileModel.getSkills());
                input.put("hobby_ids", convertHobbiesListToJsonArray(userProfileModel.getHobbiesList()));
                input.put("experiences", convertExperiencesListToJsonArray(userProfileModel.getExperiencesList()));
                input.put("educations", convertEducationsListToJsonArray(userProfileModel.getEducationsList()));
                input.put("portfolios", convertportfoliosListToJsonArray(userProfileModel.getPortfoliosList()));
            } catch (JSONException e) {
                MLog.e("Server_request", e);
            }
            RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_PROFILE, input, networkResponseInterface, TAG_CREATE_PROFILE, null);
        }
    }

    /**
     * Each hobby becomes {"id": item_id}. A null list gives an empty array, so "hobby_ids" is
     * always an array. A null element throws NullPointerException, which the JSONException handler
     * in createProfile does not catch.
     */
    private static JSONArray convertHobbiesListToJsonArray(List<BasicInfoModel> hobbiesList) throws JSONException {
        JSONArray jsonArray;
        if (hobbiesList == null) {
            jsonArray = new JSONArray();
        } else {
            jsonArray = new JSONArray();
            for (BasicInfoModel basicInfoModel : hobbiesList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", basicInfoModel.getItem_id());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Each experience keeps only start_date, end_date and detail, in list order, so two entries
     * yield a two-element array. A null list gives an empty array.
     */
    private static JSONArray convertExperiencesListToJsonArray(List<ProfileInfoDetailModel> experiencesList) throws JSONException {
        JSONArray jsonArray;
        if (experiencesList == null) {
            jsonArray = new JSONArray();
        } else {
            jsonArray = new JSONArray();
            for (ProfileInfoDetailModel experiencesModel : experiencesList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("start_date", experiencesModel.getStart_date());
                jsonObject.put("end_date", experiencesModel.getEnd_date());
                jsonObject.put("detail", experiencesModel.getDetail());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Uses the same object shape and null-list handling as the experience converter, applied to
     * the education list.
     */
    private static JSONArray convertEducationsListToJsonArray(List<ProfileInfoDetailModel> educationsList) throws JSONException {
        JSONArray jsonArray;
        if (educationsList == null) {
            jsonArray = new JSONArray();
        } else {
            jsonArray = new JSONArray();
            for (ProfileInfoDetailModel educationsModel : educationsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("start_date", educationsModel.getStart_date());
                jsonObject.put("end_date", educationsModel.getEnd_date());
                jsonObject.put("detail", educationsModel.getDetail());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Each portfolio item becomes an object with content, attachment_type, file_name, preview and
     * size, in list order. A null list gives an empty array.
     */
    private static JSONArray convertportfoliosListToJsonArray(List<PortfolioModel> portfoliosList) throws JSONException {
        JSONArray jsonArray;
        if (portfoliosList == null) {
            jsonArray = new JSONArray();
        } else {
            jsonArray = new JSONArray();
            for (PortfolioModel portfolioModel : portfoliosList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("content", portfolioModel.getContent());
                jsonObject.put("attachment_type", portfolioModel.getAttachment_type());
                jsonObject.put("file_name", portfolioModel.getFile_name());
                jsonObject.put("preview", portfolioModel.getPreview());
                jsonObject.put("size", portfolioModel.getSize());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }
}
