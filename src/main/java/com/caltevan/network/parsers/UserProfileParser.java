/*
 * Maps profile JSON to UserProfileModel. Its list readers are public so other parsers can reuse
 * them; CompanyParser calls parsePortfolios for company portfolios. parseProfile fills the scalar
 * fields first, hands the building to LocationsParser, and then fills each list through
 * parseHobbies, parseProfileInfoDetails or parsePortfolios. Every list reader follows the same
 * pattern: a fresh ArrayList, a walk over the array that skips null elements, and a returned list
 * that is never null, even for a null array. Experiences and educations have the same shape and
 * share one reader.
 */
package com.caltevan.network.parsers;

import android.content.Context;

import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.PortfolioModel;
import com.caltevan.models.ProfileInfoDetailModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads user profiles. The basic profile carries the scalar fields and the building; the full
 * profile adds hobbies, experiences, educations and portfolios, which are empty lists when absent.
 */
public class UserProfileParser extends BaseParser {

    /**
     * Profile-only keys. Shared keys such as ID, NAME, USER_ID and PARAM_JID come from BaseParser.
     */
    private static final String PARAM_DATE_OF_BIRTH = "date_of_birth";
    private static final String PARAM_ABOUT_ME = "about_me";
    private static final String PARAM_SINA_WEIBO = "sina_weibo";
    private static final String PARAM_TENCENT_WEIBO = "tencent_weibo";
    private static final String PARAM_FACEBOOK = "facebook";
    private static final String PARAM_LINKEDIN = "linkedin";
    private static final String PARAM_SKILL = "skill";
    private static final String PARAM_HOBBIES = "hobbies";
    private static final String PARAM_EXPERIENCES = "experiences";
    private static final String PARAM_EDUCATIONS = "educations";
    private static final String PARAM_PORTFOLIOS = "portfolios";
    /**
     * item_id and detail are read inside list entries, not at the profile's top level.
     */
    private static final String PARAM_ITEM_ID = "item_id";
    private static final String PARAM_DETAIL = "detail";
    private static final String PARAM_FILE_NAME = "file_name";

    /**
     * A null object gives null. jid is the user's bare XMPP JID.
     */
    public static UserProfileModel parseProfile(Context context, JSONObject object) {
        // Null in gives null out, so callers can pass a missing profile straight through.
        if (object == null) {
            return null;
        }
        UserProfileModel model = new UserProfileModel();
        model.setUser_id(JsonUtils.getInt(object, USER_ID));
        model.setJid(JsonUtils.getString(object, PARAM_JID));
        model.setName(JsonUtils.getString(object, NAME));
        model.setJob_title(JsonUtils.getString(object, JOB_TITLE));
        model.setGender(JsonUtils.getString(object, GENDER));
        model.setDate_of_birth(JsonUtils.getString(object, PARAM_DATE_OF_BIRTH));
        model.setPhone(JsonUtils.getString(object, PHONE));
        model.setEmail(JsonUtils.getString(object, EMAIL));
        model.setAbout_me(JsonUtils.getString(object, PARAM_ABOUT_ME));
        model.setSina_weibo(JsonUtils.getString(object, PARAM_SINA_WEIBO));
        model.setTencent_weibo(JsonUtils.getString(object, PARAM_TENCENT_WEIBO));
        model.setFacebook(JsonUtils.getString(object, PARAM_FACEBOOK));
        model.setLinkedIn(JsonUtils.getString(object, PARAM_LINKEDIN));
        // The skill key holds one string, which is stored unsplit as the skills.
        model.setSkills(JsonUtils.getString(object, PARAM_SKILL));
        model.setBuilding(LocationsParser.parseBuilding(JsonUtils.getJsonObject(object, BUILDING)));
        // Each list setter receives a list even when its key is missing, because the readers
        // return an empty list for a null array, so after this method the model's lists are
        // non-null.
        model.setHobbiesList(parseHobbies(JsonUtils.getJsonArray(object, PARAM_HOBBIES)));
        // The same reader serves experiences and educations. Which list an entry lands in depends
        // only on the key it was read from.
        model.setExperiencesList(parseProfileInfoDetails(JsonUtils.getJsonArray(object, PARAM_EXPERIENCES)));
        model.setEducationsList(parseProfileInfoDetails(JsonUtils.getJsonArray(object, PARAM_EDUCATIONS)));
        model.setPortfoliosList(parsePortfolios(JsonUtils.getJsonArray(object, PARAM_PORTFOLIOS)));
        return model;
    }

    /**
     * Hobbies as [{id, item_id, name}]: id is the user's hobby entry, item_id the catalogue hobby.
     */
    public static List<BasicInfoModel> parseHobbies(JSONArray array) {
        List<BasicInfoModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonUtils.getJSONObjectFromArray(i, array);
                if (object != null) {
                    // Every parsed hobby is built with the last constructor argument fixed to
                    // false.
                    items.add(new BasicInfoModel(JsonUtils.getInt(object, ID),
                            JsonUtils.getInt(object, PARAM_ITEM_ID), JsonUtils.getString(object, NAME), false));
                }
            }
        }
        return items;
    }

    /**
     * Experiences or educations as [{id, start_date, end_date, detail}].
     */
    public static List<ProfileInfoDetailModel> parseProfileInfoDetails(JSONArray array) {
        List<ProfileInfoDetailModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonUtils.getJSONObjectFromArray(i, array);
                // Null elements are skipped, and the others keep the array's order, because
                // nothing here sorts them.
                if (object != null) {
                    ProfileInfoDetailModel model = new ProfileInfoDetailModel();
                    model.setId(JsonUtils.getInt(object, ID));
                    model.setStart_date(JsonUtils.getString(object, START_DATE));
                    // Dates are kept as the server's strings. They are not parsed or checked, so
                    // an end date before the start date passes through unchanged.
                    model.setEnd_date(JsonUtils.getString(object, END_DATE));
                    model.setDetail(JsonUtils.getString(object, PARAM_DETAIL));
                    items.add(model);
                }
            }
        }
        return items;
    }

    /**
     * Portfolios of a user or company as [{id, content, attachment_type, file_name, preview,
     * size}], the keys the portfolio requests send.
     */
    public static List<PortfolioModel> parsePortfolios(JSONArray array) {
        List<PortfolioModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonUtils.getJSONObjectFromArray(i, array);
                // Null elements are skipped. content and preview are stored as text only; this
                // method neither fetches nor decodes them.
                if (object != null) {
                    PortfolioModel model = new PortfolioModel();
                    model.setId(JsonUtils.getInt(object, ID));
                    model.setContent(JsonUtils.getString(object, CONTENT));
                    model.setAttachment_type(JsonUtils.getString(object, ATTACHMENT_TYPE));
                    model.setFile_name(JsonUtils.getString(object, PARAM_FILE_NAME));
                    model.setPreview(JsonUtils.getString(object, PREVIEW));
                    // size is the one numeric field besides id, so it goes through getInt rather
                    // than getString.
                    model.setSize(JsonUtils.getInt(object, SIZE));
                    items.add(model);
                }
            }
        }
        return items;
    }
}
