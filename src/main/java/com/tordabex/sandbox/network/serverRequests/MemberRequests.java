/*
 * Builds REST calls for buddies, company membership and member discovery, turning each method's
 * arguments into a URL, an optional JSON body and a tag before handing off to RequestFactory. List
 * endpoints use array requests, while single items and deletions use object or string requests.
 * Paths containing %d are filled with String.format under Locale.ENGLISH. Query strings are built
 * with Uri.Builder, which percent-encodes values. Paged lookups add offset only when it is
 * positive, and they pass offset on in the extra-object slot.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.caltevan.models.CompaniesModel;
import com.caltevan.models.MemberModel;
import com.caltevan.models.MemberRequestModel;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRequests extends ServerRequest{


    /********************************* Buddies **********************************/
    public static final String TAG_GET_BUDDIES = "get_buddies";
    public static final String TAG_SEARCH_BUDDIES = "search_buddies";
    public static final String TAG_ADD_BUDDY = "add_buddy";
    public static final String TAG_REMOVE_BUDDY = "remove_buddy";
    public static final String TAG_ACCEPT_BUDDY = "accept_buddy";
    public static final String TAG_GET_BUDDY_REQUESTS = "get_buddy_requests";
    /**
     * Base for the buddy list, for removal by an appended id, and for the search and request paths
     * below.
     */
    protected static final String URL_BASE_BUDDIES = ROOT_API + "/client/buddies";
    protected static final String URL_BUDDIES_SEARCH = URL_BASE_BUDDIES + "/search";
    // get buddy requests && add buddy request
    protected static final String URL_BUDDIES_REQUESTS = URL_BASE_BUDDIES + "/requests";
    /**
     * Buddy request by request id; patched with a JSON array to accept it.
     */
    protected static final String URL_BUDDY_REQUEST = URL_BUDDIES_REQUESTS + "/%d";
    /******************************* Buddies **********************************/

    /**************************** Company Members *****************************/
    public static final String TAG_GET_COMPANY_MEMBERS = "get_company_members";
    public static final String TAG_ADD_MEMBER = "add_member";
    public static final String TAG_DELETE_MEMBER = "delete_member";
    public static final String TAG_QUIT_COMPANY = "TAG_QUIT_COMPANY";
    protected static final String URL_COMPANIES = ROOT_API + "/client/companies";
    // get company members by company id && add members by company id && delete members by company_id && id list
    protected static final String URL_GET_MEMBERS = URL_COMPANIES + "/%d/members";
    /**
     * Same path as URL_GET_MEMBERS; adding members, deleting one member and quitting all use it
     * with different methods and parameters.
     */
    protected static final String URL_ADD_MEMBERS_TO_COMPANIES = URL_COMPANIES + "/%d/members";
    /*************************** Company Members *****************************/

    /********************************** Members ********************************/
    public static final String TAG_GET_MEMBERS = "get_members";
    public static final String TAG_SEARCH_MEMBERS = "search_members";
    protected static final String URL_BASE_MEMBERS = ROOT_API + "/client/members";
    protected static final String URL_RECOMMENDED_MEMBERS = URL_BASE_MEMBERS + "/recommend";
    protected static final String URL_SEARCH_MEMBERS = URL_BASE_MEMBERS + "/search";
    protected static final String URL_VISITOR_MEMBERS = URL_BASE_MEMBERS + "/visitor";
    protected static final String URL_NEARBY_MEMBERS = URL_BASE_MEMBERS + "/nearby";
    /********************************** Members *********************************/

    /************************* Buddies *****************************/
    public static void getBuddies(Context context, NetworkResponseInterface networkResponseInterface){
        // Fetches the whole buddy list with GET, sending no body and no extra object.
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                URL_BASE_BUDDIES,
                null,
                networkResponseInterface,
                TAG_GET_BUDDIES,
                null);
    }

    public static void searchBuddies(Context context, NetworkResponseInterface networkResponseInterface,  String query){
        Uri uri = Uri.parse(URL_BUDDIES_SEARCH);
        Uri.Builder uriBuilder = uri.buildUpon();
        // An empty or null query sends the bare search URL; otherwise "ann lee" becomes
        // ?query=ann%20lee after encoding.
        if(!TextUtils.isEmpty(query)){
            uriBuilder.appendQueryParameter("query", query);
        }
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_SEARCH_BUDDIES,
                null);
    }


    public static void addBuddy(Context context, NetworkResponseInterface networkResponseInterface,
                                int user_id, String message, MemberRequestModel buddyRequestModel){
        // user_id 5 and message "hi" give {"user_id":5,"message":"hi"}; an empty message is left
        // out of the body entirely.
        JSONObject postData = new JSONObject();
        try{
            postData.put("user_id", user_id);
            if(!TextUtils.isEmpty(message)){
                postData.put("message", message);
            }
        }catch (Exception exception){
            MLog.e("Buddy Request", exception);
        }
        // buddyRequestModel fills the extra-object slot that the paged list calls use for offset.
        RequestFactory.makeObjectRequest(context,
                Request.Method.POST,
                URL_BUDDIES_REQUESTS,
                postData,
                networkResponseInterface,
                TAG_ADD_BUDDY,
                buddyRequestModel,
                null);
    }

    /**
     * Remove Buddy.
     * @param context
     * @param networkResponseInterface
     * @param buddy_id
     * @param member
     */
    public static void removeBuddy(Context context, NetworkResponseInterface networkResponseInterface, Integer buddy_id, MemberModel member){
        // buddy_id must not be null, since toString is called on it; the id becomes a path
        // segment, e.g. 12 gives .../client/buddies/12.
        Uri uri = Uri.parse(URL_BASE_BUDDIES);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendPath(buddy_id.toString());
        // The DELETE goes out as a string request, with member in the extra-object slot and no
        // body or headers.
        RequestFactory.makeStringRequest(context,
                Request.Method.DELETE,
                uriBuilder.toString(),
				networkResponseInterface,
				TAG_REMOVE_BUDDY,
				member,
				null,
				null);
    }

    /**
     * Accepts request id with a JSON Patch style array whose single operation sets /status to
     * "accepted"; id 9 patches .../client/buddies/requests/9.
     */
    public static void acceptBuddy(Context context, NetworkResponseInterface networkResponseInterface, int id, MemberRequestModel buddyRequestModel){
        JSONObject postData = new JSONObject();
        try{
            postData.put("op", "add");
            postData.put("path", "/status");
            postData.put("value", "accepted");
        }catch (Exception exception){
            MLog.e("Buddy Request", exception);
        }
        JSONArray postArray = new JSONArray();
        postArray.put(postData);
        RequestFactory.makeArrayRequest(context,
                Request.Method.PATCH,
                String.format(Locale.ENGLISH, URL_BUDDY_REQUEST, id),
                postArray,
				networkResponseInterface,
				TAG_ACCEPT_BUDDY,
				buddyRequestModel,
				null);
    }


    /**
     * Same URL that addBuddy posts to, but read with GET, returning pending requests as an array.
     */
    public static void getBuddyRequests(Context context, NetworkResponseInterface networkResponseInterface){


        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                URL_BUDDIES_REQUESTS,
                null,
                networkResponseInterface,
                TAG_GET_BUDDY_REQUESTS,
                null);
    }

    /************************* Buddies *****************************/


    /************************* Company - Members *****************************/
    public static void getCompanyMembers(Context context, NetworkResponseInterface networkResponseInterface, int company_id){
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale; company 3 gives
        // .../client/companies/3/members.
        String getMembersUrl = String.format(Locale.ENGLISH, URL_GET_MEMBERS, company_id);
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                getMembersUrl,
                null,
                networkResponseInterface,
                TAG_GET_COMPANY_MEMBERS,
                null);
    }

    public static void addMemeberToCompany(Context context, NetworkResponseInterface networkResponseInterface, int company_id, List<MemberModel> members){
        // A null list sends nothing and never calls the interface; an empty list still posts [].
        if(members != null){
            String getMembersUrl = String.format(Locale.ENGLISH, URL_ADD_MEMBERS_TO_COMPANIES, company_id);
            RequestFactory.makeArrayRequest(context,
                    Request.Method.POST,
                    getMembersUrl,
                    parseMemebersToJsonArray(members),
					networkResponseInterface,
					TAG_ADD_MEMBER,
					null,
					null);
        }
    }

    /**
     * Turns each member into {"id": profile user id}, e.g. user ids 4 and 7 give
     * [{"id":4},{"id":7}]; a null list yields an empty array.
     */
    public static JSONArray parseMemebersToJsonArray(List<MemberModel> members){
        JSONArray array = new JSONArray();
        if(members != null){
            try{

                for(MemberModel member: members){
                    JSONObject object = new JSONObject();
                    object.put("id", member.getProfile().getUser_id());
                    array.put(object);
                }
            }catch (JSONException exception){
                MLog.e("Server_request", exception);
            }
        }
        return array;
    }

    /**
     * Removes one member through the query parameter id[] set to member.getId(), e.g. 8 gives
     * ?id%5B%5D=8 once the brackets are encoded. Adding uses the profile's user id instead, and
     * member must not be null.
     */
    public static void deleteMemeber(Context context, NetworkResponseInterface networkResponseInterface, int company_id, MemberModel member){
        String getMembersUrl = String.format(Locale.ENGLISH, URL_ADD_MEMBERS_TO_COMPANIES, company_id);
        Uri uri = Uri.parse(getMembersUrl);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("id[]", String.valueOf(member.getId()));

        RequestFactory.makeObjectRequest(context,
                Request.Method.DELETE,
                uriBuilder.toString(),
				null,
				networkResponseInterface,
				TAG_DELETE_MEMBER,
				member,
				null);
    }

    public static void quitCompany(Context context, NetworkResponseInterface networkResponseInterface, CompaniesModel companiesModel){

        // A null company sends nothing; otherwise the DELETE targets the members collection
        // without the id[] parameter that deleteMemeber adds, with companiesModel in the
        // extra-object slot.
        if(companiesModel != null) {

            String getMembersUrl = String.format(Locale.ENGLISH, URL_ADD_MEMBERS_TO_COMPANIES, companiesModel.getId());
            RequestFactory.makeObjectRequest(context,
                    Request.Method.DELETE,
                    getMembersUrl,
                    null,
                    networkResponseInterface,
                    TAG_QUIT_COMPANY,
                    companiesModel,
                    null);
        }

    }

    /************************* Company - Members *****************************/


    /************************** Members *****************************/
    public static void getRecommendedMembers(Context context, NetworkResponseInterface networkResponseInterface, Integer offset){
        // offset must not be null, since the comparison unboxes it; 0 or a negative value omits
        // the parameter, while 20 gives .../recommend?offset=20.
        Uri uri = Uri.parse(URL_RECOMMENDED_MEMBERS);
        Uri.Builder uriBuilder = uri.buildUpon();
        if(offset > 0){
            uriBuilder.appendQueryParameter("offset", offset.toString());
        }
        // TAG_GET_MEMBERS is also used by the visitor, nearby and search lists, so the tag alone
        // does not say which endpoint answered.
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_GET_MEMBERS,
                offset,
                null);
    }

    /**
     * Same paging rules as getRecommendedMembers, against the visitor endpoint.
     */
    public static void getVisitorMembers(Context context, NetworkResponseInterface networkResponseInterface, Integer offset){
        Uri uri = Uri.parse(URL_VISITOR_MEMBERS);
        Uri.Builder uriBuilder = uri.buildUpon();
        if(offset > 0){
            uriBuilder.appendQueryParameter("offset", offset.toString());
        }
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_GET_MEMBERS,
                offset,
                null);
    }

    /**
     * Same paging rules, against the nearby endpoint; only offset is added here, nothing else.
     */
    public static void getNearbyMembers(Context context, NetworkResponseInterface networkResponseInterface, Integer offset){
        Uri uri = Uri.parse(URL_NEARBY_MEMBERS);
        Uri.Builder uriBuilder = uri.buildUpon();
        if(offset > 0){
            uriBuilder.appendQueryParameter("offset", offset.toString());
        }
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_GET_MEMBERS,
                offset,
                null);
    }

    /**
     * Both parameters are optional and are appended offset first, so offset 10 and query "bo" give
     * .../search?offset=10&query=bo.
     */
    public static void searchMembers(Context context, NetworkResponseInterface networkResponseInterface, Integer offset, String query){
        Uri uri = Uri.parse(URL_SEARCH_MEMBERS);
        Uri.Builder uriBuilder = uri.buildUpon();
        if(offset > 0){
            uriBuilder.appendQueryParameter("offset", offset.toString());
        }
        if(!TextUtils.isEmpty(query)){
            uriBuilder.appendQueryParameter("query", query);
        }
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_GET_MEMBERS,
                offset,
                null);
    }


    /************************** Members ***************************/
}
