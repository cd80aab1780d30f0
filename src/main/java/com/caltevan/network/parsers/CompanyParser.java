/*
 * Turns company JSON into CompaniesModel objects and hands nested pieces to other parsers:
 * LocationsParser for the building, IndustryParser for the industries, UserProfileParser for the
 * portfolios and MemberParser for the members. getParsedCompanies calls getParsedCompany for each
 * array element, and getParsedCompany calls parseCompany and then attaches the members.
 * parseCompany never reads members, so it needs no Context. Keys shared with other parsers (ID,
 * NAME, PHONE, EMAIL, BUILDING and so on) come from BaseParser, and the company-only keys are
 * declared here.
 */
package com.caltevan.network.parsers;

import android.content.Context;

import com.caltevan.models.CompaniesModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads companies. parseCompany reads a company without its members, as nested in a member;
 * the Context overloads add the members, which MemberParser reads.
 */
public class CompanyParser extends BaseParser {

    /**
     * Company-only JSON keys. A field renamed on the server needs its constant changed here,
     * because each getter matches the key exactly.
     */
    private static final String PARAM_ADDRESS = "address";
    private static final String PARAM_FAX = "fax";
    private static final String PARAM_WEBSITE = "website";
    private static final String PARAM_SINA_WEIBO = "sina_weibo";
    private static final String PARAM_TENCENT_WEIBO = "tencent_weibo";
    private static final String PARAM_FACEBOOK = "facebook";
    private static final String PARAM_LINKEDIN = "linkedin";
    private static final String PARAM_CREATOR_ID = "creator_id";
    private static final String PARAM_BANNED = "banned";
    private static final String PARAM_BAN_STATUS = "ban_status";
    /**
     * Read only by getParsedCompany and never by parseCompany, so a company nested inside a member
     * gets no member list.
     */
    private static final String PARAM_MEMBERS = "members";
    private static final String PARAM_INDUSTRIES = "industries";
    private static final String PARAM_PORTFOLIOS = "portfolios";

    /**
     * A null object gives null. Industries are [{industry: {id, industry_id, name}}] and
     * creator_id is the creator's REST user id as text.
     */
    public static CompaniesModel parseCompany(JSONObject object) {
        // Returning early lets getParsedCompany and getParsedCompanies test the result for null
        // instead of testing the input.
        if (object == null) {
            return null;
        }
        CompaniesModel model = new CompaniesModel();
        model.setId(JsonUtils.getInt(object, ID));
        model.setName(JsonUtils.getString(object, NAME));
        model.setDescription(JsonUtils.getString(object, DESCRIPTION));
        model.setAddress(JsonUtils.getString(object, PARAM_ADDRESS));
        model.setPhone(JsonUtils.getString(object, PHONE));
        model.setFax(JsonUtils.getString(object, PARAM_FAX));
        model.setEmail(JsonUtils.getString(object, EMAIL));
        model.setWebsite(JsonUtils.getString(object, PARAM_WEBSITE));
        model.setSina_weibo(JsonUtils.getString(object, PARAM_SINA_WEIBO));
        model.setTencent_weibo(JsonUtils.getString(object, PARAM_TENCENT_WEIBO));
        model.setFacebook(JsonUtils.getString(object, PARAM_FACEBOOK));
        model.setLinkedIn(JsonUtils.getString(object, PARAM_LINKEDIN));
        model.setCreator_id(JsonUtils.getString(object, PARAM_CREATOR_ID));
        // The ban is stored as two values, a boolean flag and a text status, each exactly as the
        // server sends it.
        model.setBanned(JsonUtils.getBoolean(object, PARAM_BANNED));
        model.setBan_status(JsonUtils.getString(object, PARAM_BAN_STATUS));
        // Each nested value goes to its own parser, and those parsers decide what an absent
        // building, industry list or portfolio list becomes.
        model.setBuildingModel(LocationsParser.parseBuilding(JsonUtils.getJsonObject(object, BUILDING)));
        model.setIndustiresList(IndustryParser.parseCompanyIndustries(JsonUtils.getJsonArray(object, PARAM_INDUSTRIES)));
        // Company portfolios have the same entry shape as user portfolios, so the user profile
        // reader is reused.
        model.setPortfolioModelList(UserProfileParser.parsePortfolios(JsonUtils.getJsonArray(object, PARAM_PORTFOLIOS)));
        return model;
    }

    /**
     * parseCompany plus the members (an empty list when absent).
     */
    public static CompaniesModel getParsedCompany(Context context, JSONObject object) {
        // The company is parsed first, so members are read only when there is a model to attach
        // them to.
        CompaniesModel model = parseCompany(object);
        if (model != null) {
            // The Context is passed on because MemberParser needs it.
            model.setMemebersList(MemberParser.parseMembers(context, JsonUtils.getJsonArray(object, PARAM_MEMBERS)));
        }
        return model;
    }

    /**
     * A null array gives an empty list; null elements are skipped.
     */
    public static List<CompaniesModel> getParsedCompanies(Context context, JSONArray array) {
        List<CompaniesModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A null element gives null here and is dropped below, and the remaining items
                // keep their order, so [a, null, b] gives a list of two.
                CompaniesModel item = getParsedCompany(context, JsonUtils.getJSONObjectFromArray(i, array));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
