/*
 * Turns member JSON into MemberModel and MemberRequestModel objects, handing the nested profile,
 * building and company objects to UserProfileParser, LocationsParser and CompanyParser. The list
 * methods walk a JSONArray by index and drop entries whose parse returns null. Pending requests
 * are counted by parsePendingRequestCount and collected by parseNewRequests; both first run
 * parseBuddyRequests and then keep only pending requests that the current REST user did not send.
 * parseMember also saves the raw profile and its jid into the current user's SandboxPreferences.
 * The shared static inputFormat is only used inside a lock on itself.
 */
package com.caltevan.network.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.contentdata.BuddyRequestType;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.MemberModel;
import com.caltevan.models.MemberRequestModel;
import com.caltevan.utils.SandboxPreferences;
import com.caltevan.utils.json.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberParser extends BaseParser {
    protected static final String PARAM_COMPANY = "company";
    protected static final String PARAM_PROFILE = "profile";
    //request
    private static final String PARAM_MESSAGE = "message";
    private static final String PARAM_ASK_USER_ID = "ask_user_id";
    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by every caller, so any use
     * must synchronize on it, as parseBuddyRequest does; ZZZ writes the zone as a numeric offset
     * such as +0200.
     */
    public static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.ENGLISH);

    public static final MemberModel parseMember(Context context, JSONObject object) {
        MemberModel item = null;
        if (object != null) {
            item = new MemberModel();
            item.setId(JsonUtils.getInt(object, "id"));
            String jid = null;
            JSONObject objectInfo = JsonUtils.getJsonObject(object, PARAM_PROFILE);
            // Preferences are looked up for the username of the current session; the null check
            // below skips the save when none is returned.
            SandboxPreferences sandboxPreferences = SandboxPreferences.getInstance(context, CurrentSession.getCurrentUserUsername());
            // jid is read only when a profile object exists and has the key; on a JSONException
            // the trace is printed and jid stays null.
            if (objectInfo != null && objectInfo.has("jid")) {
                try {
                    jid = objectInfo.getString("jid");
                } catch (JSONException e) {
                    XMPPServiceController.printStackTrace(e);
                }
            }
            // objectInfo and jid are passed on as they are, so either may be null at this point.
            if (sandboxPreferences != null) {
                sandboxPreferences.saveUserProfile(objectInfo, jid);
            }
            item.setProfile(UserProfileParser.parseProfile(context, objectInfo));
            item.getProfile();
            item.setBuilding(LocationsParser.parseBuilding(JsonUtils.getJsonObject(object, "building")));
            item.setCompany(CompanyParser.parseCompany(JsonUtils.getJsonObject(object, PARAM_COMPANY)));
            item.setStatus(JsonUtils.getString(object, "status"));
        }
        return item;
    }

    public static final MemberModel parseMemberFromUserProfileAPI(Context context, JSONObject object) {
        MemberModel item = null;
        if (object != null) {
            item = new MemberModel();
            item.setProfile(UserProfileParser.parseProfile(context, object));
        }

        return item;
    }

    /**
     * Applies the same test as parseNewRequests, so the result equals the size of that list for
     * the same array. Example: a request pending from user 7, one pending whose ask_user_id is the
     * current user 5, and one accepted gives 1. A null array gives 0.
     */
    public static int parsePendingRequestCount(Context context, JSONArray array) {
        int count = 0;
        if (null != array) {

            List<MemberRequestModel> arrayList = parseBuddyRequests(context, array);
            for (MemberRequestModel requestModel : arrayList) {
                BuddyRequestType requestType = requestModel.getRequestType();
                // A missing type is treated as none, so the equals call below has a non-null
                // receiver and the request is not counted.
                if (null == requestType)
                    requestType = BuddyRequestType.none;
                // Requests whose ask_user_id is the current REST user are skipped, so requests
                // this user sent are left out.
                if (requestType.equals(BuddyRequestType.pending) && requestModel.getAsk_user_id() != CurrentSession.getCurrentRestUserId())
                    count++;
            }
        }
        return count;
    }

    /**
     * No null check is needed here because parseBuddyRequests returns an empty list for a null
     * array.
     */
    public static List<MemberRequestModel> parseNewRequests(Context context, JSONArray array) {
        List<MemberRequestModel> allrequets = parseBuddyRequests(context, array);
        List<MemberRequestModel> newRequets = new ArrayList<>();
        for (MemberRequestModel requestModel : allrequets) {

            BuddyRequestType requestType = requestModel.getRequestType();
            if (null == requestType)
                requestType = BuddyRequestType.none;
            if (requestType.equals(BuddyRequestType.pending) && requestModel.getAsk_user_id() != CurrentSession.getCurrentRestUserId())
                newRequets.add(requestModel);
        }
        return newRequets;
    }

    public static final MemberRequestModel parseBuddyRequest(Context context, JSONObject object) {
        MemberRequestModel item = null;
        if (object != null) {
            item = new MemberRequestModel();
            item.setId(JsonUtils.getInt(object, "id"));

            JSONObject objectInfo = JsonUtils.getJsonObject(object, PARAM_PROFILE);

            item.setProfile(UserProfileParser.parseProfile(context, objectInfo));

            item.setBuilding(LocationsParser.parseBuilding(JsonUtils.getJsonObject(object, "building")));
            item.setCompany(CompanyParser.parseCompany(JsonUtils.getJsonObject(object, PARAM_COMPANY)));
            item.setRequestType(BuddyRequestType.getBuddyRequestType(JsonUtils.getString(object, "status")));
            item.setAsk_user_id(JsonUtils.getInt(object, PARAM_ASK_USER_ID));
            item.setMessage(JsonUtils.getString(object, PARAM_MESSAGE));
            String time = JsonUtils.getString(object, "creation_date");
            // A null or empty creation_date is replaced with the current time in inputFormat's
            // pattern, so every parsed request carries a date string.
            if (TextUtils.isEmpty(time)) {

                Calendar cal = Calendar.getInstance();
                synchronized (inputFormat) {
                    time = inputFormat.format(cal.getTime());
                }
                item.setCreation_date(time);
            } else
                item.setCreation_date(time);
        }
        return item;
    }

    /**
     * Keeps array order and skips entries for which parseMember returns null.
     */
    public static List<MemberModel> parseMembers(Context context, JSONArray array) {
        List<MemberModel> items = new ArrayList<>();
        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                MemberModel item = parseMember(context, JsonUtils.getJSONObjectFromArray(i, array));
                if (item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    public static List<MemberRequestModel> parseBuddyRequests(Context context, JSONArray array) {
        List<MemberRequestModel> items = new ArrayList<>();
        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                MemberRequestModel item = parseBuddyRequest(context, JsonUtils.getJSONObjectFromArray(i, array));
                if (item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Unlike the other list methods, this adds one item for every index without a null check; each
     * item holds only a profile, and its other fields keep the model's defaults.
     */
    public static List<MemberRequestModel> parseMatchingContacts(Context context, JSONArray array) {
        List<MemberRequestModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                MemberRequestModel item = new MemberRequestModel();
                JSONObject profile = JsonUtils.getJsonObject(JsonUtils.getJSONObjectFromArray(i, array), PARAM_PROFILE);
                item.setProfile(UserProfileParser.parseProfile(context, profile));
                items.add(item);
            }
        }
        return items;
    }


}
