/*
 * Background task that reports CMD_LOAD_SUCCESS or CMD_LOAD_FAIL to the service's current client.
 * Its doInBackground always returns the success code. onPostExecute clears the static
 * loadingInProgress flag, disconnects on failure, and sends the result code as the message's what.
 * addGroupChatModels refreshes group chats over HTTP and falls back to the local database when the
 * request fails.
 */
package com.caltevan.akario.asynctasks;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.controller.GroupDBController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.http.HttpResult;
import com.caltevan.akario.http.MyHttpRequest;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.network.parsers.ChatGroupParser;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

public class LoadingTask extends
		XMPPAsyncTask<Object, Void, Integer> {

	protected String wechatCode;
	protected String password;
	/**
	 * Static, so one flag is shared by every LoadingTask instance. onPostExecute resets it to
	 * false whatever the result.
	 */
	protected static final AtomicBoolean loadingInProgress = new AtomicBoolean(
			false);
	protected static final AtomicBoolean loginInProgress = new AtomicBoolean(
			false);
	
	protected String authOrizedErrorMessage = null;
	
	public LoadingTask(Messenger callback) {
		super(callback);
	}
	
	@Override
	protected int getSuccessResult(){
		return XMPPConstants.CMD_LOAD_SUCCESS;
	}
	
	@Override
	protected int getFailResult(){
		return XMPPConstants.CMD_LOAD_FAIL;
	}
	
	@Override
	protected Integer doInBackground(Object... params) { 
		return getSuccessResult();
	}

	@Override
	protected void onPostExecute(Integer result) {
		loadingInProgress.set(false);
		if (result.intValue() == getFailResult()) {
			try {
				ConnectionController.disconnect(getService());
			} catch (Exception e) {
				XMPPServiceController.printStackTrace(e);
			}
		}
		Message ack = Message.obtain(null, result.intValue());
		// A result equal to 401 carries authOrizedErrorMessage as obj for the client to show.
		if(result.intValue() == HttpAuthAsyncTask.TOKEN_EXPIRED_CODE){
			ack.obj = authOrizedErrorMessage;
		}
		sendToServiceCurrentClient(ack);
	}
	
	/**
	 * On HTTP failure, cached groups are loaded from the database and registered with false, and
	 * the method still returns false. On success the database is cleared first, then the parsed
	 * groups are registered with true. A JSON error after the clear therefore leaves the table
	 * empty and returns false.
	 */
	protected boolean addGroupChatModels(){
		boolean isSuccess = false;
		HttpResult httpResult = MyHttpRequest.getGroupChats();
		Context context = getService();
		if(!HttpAuthAsyncTask.isSuccess(httpResult)){
			Collection<GroupChatModel> groupChatModels = GroupDBController.loadGroupModelsFromDB(context);
			for(GroupChatModel cModel : groupChatModels){
				CurrentSession.putGroupChat(context, cModel, false);
			}
		}else{
			GroupDBController.clearGroupModelsFromDB(context);
			String result = httpResult.getResult();
			try {
				JSONArray jsonArray = NBSJSONArrayInstrumentation.init(result);

				Collection<GroupChatModel> groupModels = ChatGroupParser
						.parseChatGroups(context, jsonArray);
				for (GroupChatModel cModel : groupModels) {
					CurrentSession.putGroupChat(context, cModel, true);
				}
				isSuccess = true;
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}

		}
		return isSuccess;
	}
	
}
