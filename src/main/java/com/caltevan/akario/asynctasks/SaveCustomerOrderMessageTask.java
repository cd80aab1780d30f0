/*
 * Fetches an order by id, turns it into a text chat message about the order action, and stores
 * that message locally for the conversations it concerns. parseResponse builds the text with
 * parseOrderResponse, then saves messages and registers chats through putChatModel. When the
 * current user is the sender, one outgoing message is stored per receiver; otherwise one incoming
 * message from the sender is stored.
 */
package com.caltevan.akario.asynctasks;

import android.annotation.SuppressLint;
import android.os.Messenger;

import com.caltevan.R;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.akario.http.MyHttpRequest;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.OrderModel;
import com.caltevan.network.parsers.OrdersParser;
import com.caltevan.utils.GetResourceUtil;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

public class SaveCustomerOrderMessageTask extends HttpAuthAsyncTask {

    private String fromUserName;
    private List<String> receiverUserNames;
    private int orderId;
    private String orderNumber;
    private String actionType;


    public SaveCustomerOrderMessageTask(Messenger callbackMessenger, String fromUserName, List<String> receiverUserNames
            , int orderId, String orderNumber, String actionType) {
        super(callbackMessenger);
        this.fromUserName = fromUserName;
        this.receiverUserNames = receiverUserNames;
        this.orderId = orderId;
        this.orderNumber = orderNumber;
        this.actionType = actionType;
    }

    @Override
    protected HttpResult sendRequest(String requestInfo){
        // The order is requested by orderId alone.
        return MyHttpRequest.getOrderInfo(this.orderId);
    }

    @Override
    protected int getSuccessResult() {
        return 205;
    }

    /**
     * Returns false when the reply is empty or holds no "order" object. Otherwise it returns true
     * after saving, even when receiverUserNames is empty and nothing is saved.
     */
    @Override
    protected Boolean parseResponse(String response) {
        Boolean result = Boolean.FALSE;
        if (StringUtil.isNull(response)) {
            return result;
        }

        ContentData orderContentData = parseOrderResponse(response);
        if (orderContentData == null) {
            return result;
        }

        String currentXmppUserName = CurrentSession.getCurrentUserXMPPUsername();
        // When the current user is the one who acted, each receiver gets its own copy, sent from
        // the current user's JID.
        if(currentXmppUserName.equals(this.fromUserName)){
            for (String toUserNameString: this.receiverUserNames){
                // Every message gets a fresh random UUID, the session's message counter value and
                // the current time as its timestamp.
                ChatMessage chatMessage =
                        new ChatMessage(CurrentSession.getCurrentUser().getJID(),
                                JID.jidInstanceFromUserId(toUserNameString),
                                CurrentSession.getCurrentUser().getJID(), orderContentData,
                                6, 1,
                                CurrentSession.getMessageCounter(), UUID.randomUUID().toString(),new FileModel());
                chatMessage.setTimeStamp(System.currentTimeMillis());

                MessageDBController.saveMessageToDB(getService(), chatMessage);
                this.putChatModel(chatMessage.getRemoteUserBareJIDString());
            }
        }else{
            // In this branch the sender's JID fills both places that the outgoing branch fills
            // with the receiver and the current user.
            JID fromJid = JID.jidInstanceFromUserId(this.fromUserName);
            ChatMessage chatMessage = new ChatMessage(CurrentSession.getCurrentUser()
                    .getJID(), fromJid, fromJid, orderContentData,
                    6, 1,
                    CurrentSession.getMessageCounter(), UUID
                    .randomUUID().toString(), new FileModel());
            chatMessage.setTimeStamp(System.currentTimeMillis());
            MessageDBController.saveMessageToDB(getService(), chatMessage);
            this.putChatModel(chatMessage.getRemoteUserBareJIDString());
        }

        result = Boolean.TRUE;
        return result;
    }

    /**
     * Ensures a single-chat entry exists for the remote bare JID by reusing the one CurrentSession
     * already holds, or by creating a ChatModel with that JID. Either way the entry is then put
     * into the session; a null or empty JID string is ignored.
     */
    protected void putChatModel(String remoteBareJidString){
        if(StringUtil.isNull(remoteBareJidString)){
            return;
        }
        ChatModel singeChatModel = CurrentSession.getSingeChatModelByBareJIDString(remoteBareJidString);
        if(singeChatModel==null) {
            singeChatModel = new ChatModel();
            singeChatModel.setJID(
                    BareJID.bareJIDInstance(remoteBareJidString));
        }
        CurrentSession.putSingeChat(getService(), singeChatModel);
    }

    @SuppressLint("StringFormatMatches")
    protected ContentData parseOrderResponse(String response){
        ContentData contentData = null;

        try {
            JSONObject responseObject = NBSJSONObjectInstrumentation.init(response);
            if(responseObject.has("order")) {
                OrderModel orderModel = OrdersParser.parseOrder(responseObject.getJSONObject("order"));
                int formatId = R.string.message_invite_point_remove;
                if ("appoint_add".equals(this.actionType) || "invite_add".equals(this.actionType)){
                    formatId = R.string.message_invite_point_add;
                }
                String contentValue = String.format(GetResourceUtil.getString(getService(), formatId),
                        orderModel.getCityName(), orderModel.getRoomName(), orderModel.getBuildingName());
                contentData = ContentDataController.createMessageContentData(contentValue, null);
            }
        } catch (JSONException e) {
            XMPPServiceController.printStackTrace(e);
        }

        return contentData;
    }
}
