/*
 * Fetches the list of friend requests over HTTP, counts how many have not been reviewed yet and
 * publishes that count to MessageCountManager. It plugs into HttpAuthAsyncTask by supplying the
 * success and fail command codes, the request to send and the parser for the reply body. The
 * reviewed-request database is opened in the constructor and queried once for each parsed request.
 * Requests whose user id already exists there are left out of the count.
 */
package com.caltevan.akario.favorite.task;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.HttpAuthAsyncTask;
import com.caltevan.akario.db.models.ReviewedContactsRequestDB;
import com.caltevan.akario.group_chats.manager.MessageCountManager;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.akario.http.MyHttpRequest;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.MemberRequestModel;
import com.caltevan.network.parsers.MemberParser;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListFriendRequestsTask extends HttpAuthAsyncTask {

    /**
     * Built in the constructor and read only by parseResponse, to tell reviewed requests apart
     * from new ones.
     */
    private ReviewedContactsRequestDB reviewedContactsRequestDB;

    //===========================================================
    // Constructors
    //===========================================================
    public ListFriendRequestsTask(Messenger currentMessenger) {
        super(currentMessenger);
        // Opened with the service returned by getService(), after the base constructor has run.
        this.reviewedContactsRequestDB = new ReviewedContactsRequestDB(getService());
    }

    //===========================================================
    //	Methods
    //===========================================================
    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_LIST_FRIEND_REQUESTS_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_LIST_FRIEND_REQUESTS_FAIL;
    }

    @Override
    protected HttpResult sendRequest(String url) {
        // The url argument is not used. The target comes from
        // MyHttpRequest.getFriendRequestsList() alone.
        return MyHttpRequest.getFriendRequestsList();
    }

    @Override
    protected Boolean parseResponse(String response) {
        // A null or empty body counts as failure without any attempt to parse it.
        if (StringUtil.isNull(response))
            return Boolean.FALSE;
        try {
            JSONArray memberJAR = NBSJSONArrayInstrumentation.init(response);
            List<MemberRequestModel> members = MemberParser.parseNewRequests(getService(), memberJAR);
            // Count only the requests that have not been reviewed yet
            int newFriendRequestCount = 0;
            for (MemberRequestModel member : members) {
                // For example, three parsed requests of which one user id is already in the
                // database give a count of 2. If the database field were null, no request would be
                // counted and the count would stay 0.
                if (reviewedContactsRequestDB != null && !reviewedContactsRequestDB.exist(member.getUser_id())) {
                    newFriendRequestCount += 1;
                }
            }
            // Called even when the count is zero, so a fetch with no new requests still reports a
            // value.
            MessageCountManager.getInstance().setFriendRequestCount(newFriendRequestCount);

            return Boolean.TRUE;
        } catch (JSONException e) {
            XMPPServiceController.printStackTrace(e);
        }
        return Boolean.FALSE;
    }
}
