/*
 * Builds every chat group request against the /client/chatgroups endpoints and hands each to
 * RequestFactory as an array or object request. A group is addressed by an integer id formatted
 * into the URL; its members live under /members, and muting under /mute, where POST turns muting
 * on and DELETE turns it off. Bodies are JSON built locally: creation and additions send member
 * user ids, renames send a one-entry modification array. Each public method returns without
 * sending anything when context or responseInterface is null, so no callback arrives then.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.models.MemberModel;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;
import com.tordabex.sandbox.network.networkUtils.Modify;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupRequest extends ServerRequest {

    /**
     * Log tag for MLog, separate from the request tags below.
     */
    private static String TAG = ChatGroupRequest.class.getSimpleName();
    private static String URL_CHAT_GROUP = ROOT_API + "/client/chatgroups";
    /**
     * "%d" is filled with the group id and the URLs below extend this one, e.g. id 12 gives
     * ".../client/chatgroups/12/members".
     */
    private static String URL_GET_SINGLE_CHAT_GROUP = URL_CHAT_GROUP + "/%d";
    private static String URL_GET_EVERTHING_IN_A_SINGLE_CHAT_GROUP = URL_GET_SINGLE_CHAT_GROUP + "/all";
    private static String URL_GET_CHAT_GROUP_MEMBERS = URL_GET_SINGLE_CHAT_GROUP + "/members";
    private static String URL_MUTE_CHAT_GROUP = URL_GET_SINGLE_CHAT_GROUP + "/mute";

    /**
     * Request tags passed to RequestFactory; each call below uses exactly one.
     */
    public static String TAG_CREATE_CHAT_GROUP = "TAG_CREATE_CHAT_GROUP";
    public static String TAG_GET_MY_CHAT_GROUP = "TAG_GET_MY_CHAT_GROUP";
    public static String TAG_GET_CHAT_GROUP_BY_ID = "TAG_GET_CHAT_GROUP_BY_ID";
    public static String TAG_GET_EVERYTHING_IN_A_CHAT_GROUP = "TAG_GET_EVERYTHING_IN_A_CHAT_GROUP";
    public static String TAG_MODIFY_CHAT_GROUP_NAME = "TAG_MODIFY_CHAT_GROUP_NAME";
    public static String TAG_REMOVE_CHAT_GROUP = "TAG_REMOVE_CHAT_GROUP";
    public static String TAG_GET_CHAT_GROUP_MEMBERS = "TAG_GET_CHAT_GROUP_MEMBERS";
    public static String TAG_ADD_MEMBERS_TO_CHAT_GROUP = "TAG_ADD_MEMBERS_TO_CHAT_GROUP";
    public static String TAG_QUIT_GROUP_CHAT = "TAG_QUIT_GROUP_CHAT";
    public static String TAG_REMOVE_MEMBERS_FROM_GROUP_CHAT = "TAG_REMOVE_MEMBERS_FROM_GROUP_CHAT";
    public static String TAG_MUTE_CHAT_GROUP = "TAG_MUTE_CHAT_GROUP";
    public static String TAG_UNMUTE_CHAT_GROUP = "TAG_UNMUTE_CHAT_GROUP";


    /**
     * Key of the user id array in the create payload.
     */
    private static String MEMEBR_IDS = "member_ids";

    /**
     * POSTs a new group built from the members' user ids and an optional name; returns silently on
     * a null context, callback or member list.
     */
    public static void createChatGroup(Context context, NetworkResponseInterface responseInterface, List<MemberModel> members, String groupName) {

        if (context == null || responseInterface == null || members == null)
            return;

        JSONObject payload = createChatGroupPayload(members, groupName);
        if (payload == null)
            return;

        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_CHAT_GROUP, payload, responseInterface, TAG_CREATE_CHAT_GROUP, null);
    }

    /**
     * Fetches the group list from the base URL with a GET array request and no body.
     */
    public static void getMyChatGroups(Context context, NetworkResponseInterface responseInterface) {

        if (context == null || responseInterface == null)
            return;

        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_CHAT_GROUP, null, responseInterface, TAG_GET_MY_CHAT_GROUP, null);
    }

    public static void getChatGroupById(Context context, NetworkResponseInterface responseInterface, int groupChatId) {

        if (context == null || responseInterface == null)
            return;

        // Locale.ENGLISH keeps the id in ASCII digits under any device locale; every URL below is
        // formatted the same way.
        String url = String.format(Locale.ENGLISH, URL_GET_SINGLE_CHAT_GROUP, groupChatId);
        RequestFactory.makeObjectRequest(context, Request.Method.GET, url, null, responseInterface, TAG_GET_CHAT_GROUP_BY_ID, null);
    }

    public static void getEverythingInAChatGroup(Context context, NetworkResponseInterface responseInterface, int groupChatId) {

        if (context == null || responseInterface == null)
            return;

        // Group URL with /all appended, e.g. id 12 gives ".../client/chatgroups/12/all".
        String url = String.format(Locale.ENGLISH, URL_GET_EVERTHING_IN_A_SINGLE_CHAT_GROUP, groupChatId);
        RequestFactory.makeObjectRequest(context, Request.Method.GET, url, null, responseInterface, TAG_GET_EVERYTHING_IN_A_CHAT_GROUP, null);
    }

    /**
     * Renames a group by PATCHing a one-entry modification array at the group URL; an empty or
     * null name sends nothing.
     */
    public static void modifyChatGroupName(Context context, NetworkResponseInterface responseInterface, int groupChatId, String newName) {

        if (context == null || responseInterface == null || TextUtils.isEmpty(newName))
            return;

        JSONArray payload = new JSONArray();
        // The single entry is built by UserProfileRequests.parseModificationObject from the
        // Modify.NAME path "/name" and the new name.
        payload.put(UserProfileRequests.parseModificationObject(Modify.NAME, newName));

        String url = String.format(Locale.ENGLISH, URL_GET_SINGLE_CHAT_GROUP, groupChatId);

        RequestFactory.makeArrayRequest(context, Request.Method.PATCH, url, payload, responseInterface, TAG_MODIFY_CHAT_GROUP_NAME, null);
    }

    /**
     * DELETE on the group URL itself, unlike quitChatGroup, which sends DELETE to the /members URL
     * with no ids.
     */
    public static void quitAndDeleteGroupChat(Context context, NetworkResponseInterface responseInterface, int groupChatId) {

        if (context == null || responseInterface == null)
            return;


        String url = String.format(Locale.ENGLISH, URL_GET_SINGLE_CHAT_GROUP, groupChatId);
        RequestFactory.makeObjectRequest(context, Request.Method.DELETE, url, null, responseInterface, TAG_REMOVE_CHAT_GROUP, null);
    }

    /**
     * GETs the member list of the group with the given id as a JSON array.
     */
    public static void getChatGroupMembers(Context context, NetworkResponseInterface responseInterface, int chatGroupId) {

        if (context == null || responseInterface == null)
            return;

        String url = String.format(Locale.ENGLISH, URL_GET_CHAT_GROUP_MEMBERS, chatGroupId);
        RequestFactory.makeArrayRequest(context, Request.Method.GET, url, null, responseInterface, TAG_GET_CHAT_GROUP_MEMBERS, null);
    }

    /**
     * Same /members URL as the int overload, but the id comes from getRoomId and the
     * GroupChatModel is also handed to RequestFactory.
     */
    public static void getChatGroupMembers(Context context, NetworkResponseInterface responseInterface, GroupChatModel group) {

        if (context == null || responseInterface == null || group == null)
            return;

        String url = String.format(Locale.ENGLISH, URL_GET_CHAT_GROUP_MEMBERS, group.getRoomId());
        RequestFactory.makeArrayRequest(context, Request.Method.GET, url, null, responseInterface, TAG_GET_CHAT_GROUP_MEMBERS, group, null);
    }

    /**
     * POSTs the array of user ids to the /members URL and also passes the member list to
     * RequestFactory; a null list yields an empty array rather than skipping the request.
     */
    public static void addMembersToChatGroup(Context context, NetworkResponseInterface responseInterface, int chatGroupId, List<MemberModel> models) {

        if (context == null || responseInterface == null)
            return;

        String url = String.format(Locale.ENGLISH, URL_GET_CHAT_GROUP_MEMBERS, chatGroupId);
        JSONArray payload = createMembersIDSJsonArray(models);
        if (payload == null)
            return;
        RequestFactory.makeArrayRequest(context, Request.Method.POST, url, payload, responseInterface, TAG_ADD_MEMBERS_TO_CHAT_GROUP, models, null);
    }

    /**
     * DELETE with no body: the ids travel as repeated id[] query parameters taken from each
     * member's getId, while create and add send getUser_id values.
     */
    public static void removeMembersFromGroupChat(Context context, NetworkResponseInterface responseInterface, int chatGroupId, List<MemberModel> membersToRemove) {

        if (context == null || responseInterface == null)
            return;

        String urlRaw = String.format(Locale.ENGLISH, URL_GET_CHAT_GROUP_MEMBERS, chatGroupId);

        Uri uri = Uri.parse(urlRaw);
        Uri.Builder builder = uri.buildUpon();

        // Example: members with ids 4 and 9 append two id[] parameters, 4 then 9, in list order.
        for (MemberModel member : membersToRemove) {
            builder.appendQueryParameter("id[]", String.valueOf(member.getId()));
        }

        String url = builder.toString();

        // The removed members are handed to RequestFactory along with the tag.
        RequestFactory.makeObjectRequest(context, Request.Method.DELETE, url, null, responseInterface, TAG_REMOVE_MEMBERS_FROM_GROUP_CHAT, membersToRemove, null);

    }

    /**
     * Leaves the group with a DELETE on /members carrying no id parameters, e.g. id 12 targets
     * ".../client/chatgroups/12/members".
     */
    public static void quitChatGroup(Context context, NetworkResponseInterface responseInterface, int chatGroupId) {

        if (context == null || responseInterface == null)
            return;

        String url = String.format(Locale.ENGLISH, URL_GET_CHAT_GROUP_MEMBERS, chatGroupId);

        RequestFactory.makeObjectRequest(context, Request.Method.DELETE, url, null, responseInterface, TAG_QUIT_GROUP_CHAT, null);

    }

    /**
     * POST to /mute turns muting on; unMuteChatGroup sends DELETE to the same URL to turn it off.
     */
    public static void muteChatGroup(Context context, NetworkResponseInterface responseInterface, int chatGroupId) {

        if (context == null || responseInterface == null)
            return;

        String url = String.format(Locale.ENGLISH, URL_MUTE_CHAT_GROUP, chatGroupId);

        RequestFactory.makeObjectRequest(context, Request.Method.POST, url, null, responseInterface, TAG_MUTE_CHAT_GROUP, null);

    }

    public static void unMuteChatGroup(Context context, NetworkResponseInterface responseInterface, int chatGroupId) {

        if (context == null || responseInterface == null)
            return;

        String url = String.format(Locale.ENGLISH, URL_MUTE_CHAT_GROUP, chatGroupId);

        RequestFactory.makeObjectRequest(context, Request.Method.DELETE, url, null, responseInterface, TAG_UNMUTE_CHAT_GROUP, null);

    }

    /**
     * Builds a JSONArray holding the user ids of the given members.
     *
     * @param models
     * @return the JSONArray, empty when models is null
     */
    private static JSONArray createMembersIDSJsonArray(List<MemberModel> models) {
        JSONArray members = new JSONArray();
        if (models == null)
            return members;

        for (MemberModel model : models) {
            // Each entry is the member's getUser_id; order follows the list and duplicates are
            // kept.
            members.put(model.getUser_id());
        }

        return members;

    }

    /**
     * Returns null only for a null list; otherwise member_ids plus name when groupName is
     * non-empty, e.g. user ids 3 and 5 with "Team" give {"member_ids":[3,5],"name":"Team"}.
     */
    private static JSONObject createChatGroupPayload(List<MemberModel> models, String groupName) {
        JSONObject payload = new JSONObject();

        if (models == null)
            return null;

        try {
            JSONArray members = createMembersIDSJsonArray(models);
            payload.put(MEMEBR_IDS, members);

            if (!TextUtils.isEmpty(groupName))
                payload.put("name", groupName);

        } catch (JSONException e) {
            // A JSONException is logged and the partly filled payload is still returned, so the
            // caller sends it.
            MLog.e(TAG, e);
        }

        return payload;
    }
}
