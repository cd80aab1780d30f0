/*
 * Fetches the friend list over HTTP and saves the parsed members in CurrentSession. It supplies
 * HttpAuthAsyncTask with the success and fail command codes, the request to send and a parser. The
 * parser returns TRUE only when the body parses as a JSON array and the members are saved.
 */
package com.caltevan.akario.favorite.task;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.HttpAuthAsyncTask;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.akario.http.MyHttpRequest;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.network.parsers.MemberParser;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class ListFriendsTask extends HttpAuthAsyncTask {

    //===========================================================
    // Constructors
    //===========================================================
    public ListFriendsTask(Messenger currentMessenger) {
        super(currentMessenger);
    }

    //===========================================================
    //	Methods
    //===========================================================
    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_LIST_FRIEND_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_LIST_FRIEND_FAIL;
    }

    @Override
    protected HttpResult sendRequest(String url) {
        // The url argument is ignored and MyHttpRequest.getFriendsList() is called every time.
        return MyHttpRequest.getFriendsList();
    }

    @Override
    protected Boolean parseResponse(String response) {
        // No null or empty check is made here, unlike in ListFriendRequestsTask. Whatever body
        // arrives goes straight to the JSON array parser.
        try {
            JSONArray memberJAR = NBSJSONArrayInstrumentation.init(response);
            // If parsing throws, saveFriends is never reached, so the session keeps whatever
            // friends it held before.
            CurrentSession.saveFriends(MemberParser.parseMembers(getService(), memberJAR));

            return Boolean.TRUE;
        } catch (JSONException e) {
            // Logged and reported as failure through the FALSE return.
            XMPPServiceController.printStackTrace(e);
            return Boolean.FALSE;
        }
    }
}
