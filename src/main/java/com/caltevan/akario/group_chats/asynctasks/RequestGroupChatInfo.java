/*
 * Requests the details of one group chat room over HTTP and merges the reply into a
 * GroupChatModel, which is then stored through CurrentSessionController. The room id sent comes
 * from getRoomID, which prefers the model's numeric id and falls back to its JID resource.
 * parseResponse fills in the id, room JID, name, mute flag and member list, creating a model if
 * none was passed in. getResultObject hands that same model back as the task's result. The model
 * field is therefore shared between building the request and parsing the reply, and it is replaced
 * only when it was null.
 */
package com.caltevan.akario.group_chats.asynctasks;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.HttpAuthAsyncTask;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.akario.http.MyHttpRequest;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.network.parsers.MemberParser;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGroupChatInfo extends HttpAuthAsyncTask {
    //===========================================================
    // Fields
    //===========================================================
    protected GroupChatModel groupChatModel = null;

    //===========================================================
    // Constructors
    //===========================================================
    public RequestGroupChatInfo(Messenger currentMessenger, GroupChatModel currentGroupChatModel) {
        super(currentMessenger);

        this.groupChatModel = currentGroupChatModel;
    }

    //===========================================================
    //	Methods
    //===========================================================
    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_REQUEST_GROUP_CHAT_INFO_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_REQUEST_GROUP_CHAT_INFO_FAIL;
    }

    @Override
    protected Object getResultObject() {
        return groupChatModel;
    }

    //Protected methods
    //
    protected int getRoomID(){
        // With no model, the request goes out with room id 0.
        if (groupChatModel == null)
            return 0;
        else {
            // For example, a stored id of 0 with a resource of "42" yields 42. What a non-numeric
            // resource gives is left to convertStringToInt.
            int roomId = groupChatModel.getRoomId();
            // Fall back to the room id carried in the JID resource
            if (roomId <= 0)
                roomId = StringUtil.convertStringToInt(groupChatModel.getResource());

            return roomId;
        }
    }

    @Override
    protected HttpResult sendRequest(String url) {
        // The url argument is ignored. Only the room id selects the request.
        return MyHttpRequest.getGroupChatInfo(getRoomID());
    }

    @Override
    protected Boolean parseResponse(String response) {
        if (StringUtil.isNull(response))
            return Boolean.FALSE;
        try {
            JSONObject groupChatJsonObject = NBSJSONObjectInstrumentation.init(response);

            // A reply without "id" leaves this at 0, and that 0 then overwrites both the room id
            // and the JID below.
            int groupRoomId = 0;
            if(groupChatJsonObject.has("id"))
                groupRoomId = groupChatJsonObject.getInt("id");

            if(groupChatModel == null)
                groupChatModel = new GroupChatModel();

            // The JID and the numeric id are both rebuilt from the server's id, so the server's
            // value replaces whatever the caller set.
            groupChatModel.setRoomJID(groupRoomId);
            groupChatModel.setRoomId(groupRoomId);
            // Optional fields are set only when present, so an absent name or mute flag keeps the
            // model's earlier value.
            if(groupChatJsonObject.has("name"))
                groupChatModel.setName(groupChatJsonObject.getString("name"));

            if(groupChatJsonObject.has("mute"))
                groupChatModel.setIsMute(groupChatJsonObject.getBoolean("mute"));

            if (groupChatJsonObject.has("members")) {
                // Members are keyed by the room id as a string, read after it was set from the
                // reply.
                CurrentSession.addGroupChatMembers(String.valueOf(groupChatModel.getRoomId()),
                        MemberParser.parseMembers(getService(), groupChatJsonObject.getJSONArray("members")));
            }

            // Stored only after every field is set. A JSONException above skips storing entirely.
            CurrentSessionController.putGroupChatModel(getService(), groupChatModel, true);

            return Boolean.TRUE;
        } catch (JSONException e) {
            XMPPServiceController.printStackTrace(e);
        }
        return Boolean.FALSE;
    }
}
