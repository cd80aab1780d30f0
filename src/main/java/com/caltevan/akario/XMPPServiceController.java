/*
 * Builds the android.os.Message objects that clients send to the XMPP service, and holds static
 * helpers around the shared session kept in CurrentSession. Each factory method picks a command
 * code from XMPPConstants and fills a Bundle under string keys the service reads. It also tags the
 * bundle under "requestype" as Xmpp or Http, so the receiver can tell how to carry out the
 * request. The other helpers stamp and send IQ stanzas for the current user, and pass messages
 * through the running service with its Messenger as replyTo. They also create, test or tear down
 * the Jaxmpp connection stored in the session.
 */
package com.caltevan.akario;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.Parent;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.RequestType;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.akario.xmpp.listeners.XMPPConnectionListener;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.GetResourceUtil;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.xml.ElementUtils;

import java.io.Serializable;
import java.util.Collection;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class XMPPServiceController {

	/**
	 * The macAddress argument is stored under the key "url". companyid is added only when the
	 * notNull check passes, because putInt unboxes the Integer and a null value would throw
	 * NullPointerException.
	 */
	public static Message createReqeustQrCodeMessage(String macAddress, Integer companyId){
		Message message = Message.obtain(null, XMPPConstants.CMD_USER_QRCODE);
		Bundle data = new Bundle();
		data.putString("url", macAddress);
		if(StringUtil.notNull(companyId)){
			data.putInt("companyid", companyId);
		}
		addHttpRequestType(data);
		message.setData(data);
		return message;
	}

	/**
	 * The FileModel travels as message.obj. The Message overload of addHttpRequestType then
	 * installs a new Bundle that holds only the request type.
	 */
	public static Message createRequestPreviewMessage(FileModel uploadFileModel) {
		Message message = Message.obtain(null, XMPPConstants.CMD_CREATE_IMAGE_PREVIEW, uploadFileModel);
		
		addHttpRequestType(message);
		return message;
	}

	public static Message getCheckLoginMessage() {
		Message message = Message.obtain(null, XMPPConstants.CMD_CHECK_LOGIN);
		// These parameterless commands carry no data besides the tag. The Message overload
		// installs a fresh Bundle containing only "requestype".
		addXmppRequestType(message);
		return message;
	}

	public static Message getCheckLoadMessage() {
		Message message = Message.obtain(null, XMPPConstants.CMD_CHECK_LOAD);
		
		addXmppRequestType(message);
		return message;
	}

	public static Message getReconnectMessage() {
		Message message = Message.obtain(null, XMPPConstants.CMD_CONNECTION_RECONNECT);
		
		addXmppRequestType(message);
		return message;
	}

	/**
	 * The ChatMessage rides as obj while the bundle carries the status fields. The participant is
	 * flattened to its bare-JID string under "PARTICIPANT".
	 */
	public static Message createUpdateMessageReceiveStatusMessage(
			String status, String messageId, BareJID participant,
			String originalBody, String messageTime,
			ChatMessage updateChatMessage) {
		Message message = Message.obtain(null, XMPPConstants.UPDATE_MESSAGE_RECEIVE_STATUS, updateChatMessage);
		Bundle data = new Bundle();
		data.putString("MESSAGE_STATUS", status);
		data.putString("MESSAGE_ID", messageId);
		data.putString("PARTICIPANT", StringUtil.getBareJIDString(participant));
		data.putString("ORIGINAL_BODY", originalBody);
		data.putString("MESSAGE_TIME", messageTime);
		addXmppRequestType(data);
		message.setData(data);
		return message;
	}

	public static Message createUpdateReceiveStatusMessage(
			String receiveStatusID, JID participant) {
		Message message = Message.obtain(null, XMPPConstants.UPDATE_CHAT_RECEIVE_STATUS, null);
		Bundle data = new Bundle();
		data.putString("MESSAGE_STATUS", receiveStatusID);
		// Unlike the method above, PARTICIPANT holds a Serializable JID object rather than a
		// string, so it has to be read back with getSerializable.
		data.putSerializable("PARTICIPANT", participant);
		
		addXmppRequestType(data);
		message.setData(data);
		return message;
	}

	public static Message getLogoutMessage() {
		Message message = Message.obtain(null, XMPPConstants.CMD_LOGOUT);
		
		addXmppRequestType(message);
		return message;
	}

	public static Message createChangePasswordMessage(String orignalPassword,
			String newPassword) {
		Message message = Message.obtain(null, XMPPConstants.CMD_CHANGE_PASSWORD);
		Bundle data = new Bundle();
		data.putString("currentpassword", orignalPassword);
		data.putString("password", newPassword);
		
		addHttpRequestType(data);
		message.setData(data);
		return message;
	}

	/**
	 * The chat message rides as obj and the recipient as a bare-JID string, and the request is
	 * tagged Http, not Xmpp.
	 */
	public static Message createOutgoingChatMessage(BareJID participant,
			ChatMessage cm) {
		Message message = Message.obtain(null, XMPPConstants.CMD_OUTGOING_CHAT, cm);
		Bundle data = new Bundle();
		data.putString("PARTICIPANT", StringUtil.getBareJIDString(participant));
		addHttpRequestType(data);
		message.setData(data);
		return message;
	}

	public static Message createSearchContactsMessage(String searchKey,
			Collection<Parent> parents, boolean searchByUserName,
			boolean searchByDisplayName, boolean searchByEmail,
			boolean searchByCompanyName) {
		// The flags are packed in a fixed order: index 0 is user name, 1 display name, 2 email, 3
		// company name. A reader of "search by what" must use the same order.
		boolean[] searchByWhat = { searchByUserName, searchByDisplayName,
				searchByEmail, searchByCompanyName };
		Message message = Message.obtain(null, XMPPConstants.CMD_ADD_CONTACTS_SEARCH);
		Bundle data = new Bundle();
		// The cast requires parents to be a Serializable collection such as ArrayList. Any other
		// Collection type throws ClassCastException here.
		data.putSerializable("parent", (Serializable) parents);
		data.putString("search key", searchKey);
		data.putBooleanArray("search by what", searchByWhat);
		addXmppRequestType(data);
		message.setData(data);
		return message;
	}

	/**
	 * Paged form: the participant goes as a Serializable JID under USERJID and the window as two
	 * longs. The page size goes under "count", and the cursors under "after" and "before" (the
	 * befor parameter).
	 */
	public static Message createRequestChatHistoryMessage(JID participant,
			long startTimeLong, long endTimeLong, boolean isRefresh,
			int pageSize, String after, String befor) {
		Message message = Message.obtain(null, XMPPConstants.CMD_REQUEST_CHAT_HISTORY);
		Bundle data = new Bundle();
		data.putLong("start_time", startTimeLong);
		data.putLong("end_time", endTimeLong);
		data.putSerializable("USERJID", participant);
		data.putBoolean("refresh", isRefresh);
		data.putInt("count", pageSize);
		data.putString("after", after);
		data.putString("before", befor);
		addXmppRequestType(data);
		message.setData(data);
		return message;
	}

	/**
	 * Day-range form: USERJID holds a bare-JID string, not a JID object, and the day count travels
	 * in arg1 rather than the bundle. The same command code can therefore arrive with two payload
	 * shapes.
	 */
	public static Message createRequestChatHistoryMessage(
			BareJID participantJID, int days) {
		Message message = Message.obtain(null, XMPPConstants.CMD_REQUEST_CHAT_HISTORY);
		Bundle data = new Bundle();
		data.putString("USERJID", StringUtil.getBareJIDString(participantJID));
		addXmppRequestType(data);
		message.setData(data);
		message.arg1 = days;
		return message;
	}

	public static Message createRequestGroupList(Parent parent) {
		Message message = Message.obtain(null, XMPPConstants.CMD_REQUEST_GROUPITEM_LIST, null);
		Bundle data = new Bundle();
		data.putSerializable("parent", parent);
		addHttpRequestType(data);
		message.setData(data);
		return message;
	}

	public static Message createRequestFeedCommentList(Integer nodeId,
			Integer oneItem, String feedType, Integer companyId) {
		Message message = Message.obtain(null, XMPPConstants.CMD_REQUEST_FEED_COMMENT_LIST);
		Bundle data = new Bundle();
		// Each optional Integer is added only when it passes notNull, since putInt would throw on
		// an unboxed null. Absent values leave their key out entirely.
		if(StringUtil.notNull(oneItem)){
			data.putInt("lastitem", oneItem);
		}
		if(StringUtil.notNull(nodeId)){
			data.putInt("nodeid", nodeId);
		}
		if (StringUtil.notNull(companyId)) {
			data.putInt("companyid", companyId);
		}
		addHttpRequestType(data);
		// The type string is put unconditionally; putString accepts null.
		data.putString("type", feedType);
		message.setData(data);
		return message;
	}

	public static Message createSubmitFeedComment(Integer nodeId,
			ContentData item, String type, Integer companyId) {
		Message message = Message.obtain(null, XMPPConstants.CMD_SUBMIT_FEED_COMMENT, item);
		Bundle data = new Bundle();
		// putInt unboxes nodeId with no check, so callers must pass a non-null value.
		data.putInt("nodeid", nodeId);
		data.putString("type", type);
		if (StringUtil.notNull(companyId)) {
			data.putInt("companyid", companyId);
		}
		addHttpRequestType(data);
		message.setData(data);
		return message;
	}

	/**
	 * Convenience overload that leaves "type" as null in the bundle.
	 */
	public static Message createSubmitFeedComment(Integer nodeId,
			ContentData item, Integer companyId) {
		return createSubmitFeedComment(nodeId, item, null, companyId);
	}
	
	public static void showLog(String message){
		// A null message is replaced with fixed text, so Log.i always receives a non-null string.
		Log.i("BST_XMPP", message == null ? "log message null" : message);
	}
	
	public static void printStackTrace(Exception ex){
		ex.printStackTrace();
	}
	
	public static String getDomainString() {
		String domainString = CurrentSession.getInstanceModel()
				.getInstanceDomain();
		return domainString;
	}

	/**
	 * Sets the stanza type and then delegates. A null request returns false before anything is
	 * changed.
	 */
	public static Boolean submitIQForResponse(IQ requestIQ, StanzaType type,
			AsyncCallback responseCallBack) throws Exception {
		if (requestIQ == null) {
			return false;
		}
		requestIQ.setType(type);
		return submitIQForResponse(requestIQ, responseCallBack);
	}

	/**
	 * Returns false without sending when the request is null or no user is logged in. Otherwise it
	 * stamps the user's JID as from and the current language as xml:lang, then returns
	 * ConnectionController.sendPacket's result.
	 */
	public static Boolean submitIQForResponse(IQ requestIQ,
			AsyncCallback responseCallBack) throws Exception {
		if (requestIQ == null) {
			return false;
		}
		RosterModel currentUser = CurrentSession.getCurrentUser();
		if (currentUser == null) {
			return false;
		}
		requestIQ.setFrom(currentUser.getJID());
		ElementUtils.addAttribute(requestIQ, "xml:lang",
				GetResourceUtil.getLanguageStr());
		return ConnectionController.sendPacket(requestIQ, responseCallBack);
	}
	
	/**
	 * Returns null when CurrentSession holds no service.
	 */
	public static Messenger getServiceMessenger(){
		Messenger servecerMessenger = null;
		XMPPService service = getService();
		if(service != null){
			servecerMessenger = service.mMessenger;
		}
		return servecerMessenger;
	}
	
	public static XMPPService getService(){
		return CurrentSession.getService();
	}
	
	/**
	 * Drops the message silently when no service is registered. Otherwise it points replyTo at the
	 * service's own Messenger, so a reply from the client goes back to the service.
	 */
	public static void sendToServiceCurrentClient(Message message){
		XMPPService service = getService();
		if(service != null){
			message.replyTo = getServiceMessenger();
			service.sendToCurrentClient(message);
		}
	}
	
	/**
	 * Same as the method above, but routes to the given callback Messenger instead of the
	 * service's current client.
	 */
	public static void sendToServiceCallback(Message message, Messenger callbackMessenger){
		XMPPService service = getService();
		if(service != null){
			message.replyTo = getServiceMessenger();
			service.sendToCallbackMessenger(message, callbackMessenger);
		}
	}
	
	/**
	 * Does nothing when a connected Jaxmpp already exists. Otherwise it clears temporary session
	 * state, tries to disconnect the old instance and logs any failure. It then stores a new
	 * Jaxmpp in the session without connecting it.
	 */
	public static void initConnection() throws Exception{
		Jaxmpp currentConnection = CurrentSession.getConnection();
		if(currentConnection == null || !currentConnection.isConnected()){
			CurrentSession.cleanUpTemporal();
			if(currentConnection != null){
				try {
					if(currentConnection.isConnected()){
						currentConnection.disconnect();
					}
				} catch (Exception e) {
					XMPPServiceController.printStackTrace(e);
				}
			}
			if(CurrentSession.getInstanceModel().isBosh()){ //FOR BOSH SERVER 
				currentConnection = new Jaxmpp();
			}else{
				currentConnection = new Jaxmpp();
			}
			
			
			CurrentSession.setConnection(currentConnection);
		}
	}
	
	/**
	 * True only when both a connection object and a current user exist; the connection need not be
	 * connected. For example, a disconnected Jaxmpp with a logged-in user still yields true.
	 */
	public static boolean isServiceLoaded(){
		boolean mIsServiceLoaded = false;
		Jaxmpp connection = CurrentSession.getConnection();
		if (connection != null) {
			RosterModel user = CurrentSession.getCurrentUser();
			if (user != null) {
				mIsServiceLoaded = true;
			} else {
				mIsServiceLoaded = false;
			}

		} else {
			mIsServiceLoaded = false;
		}
		return mIsServiceLoaded;
	}
	
	public static void disConnectConnection(Context context) {
		// Order matters here: reconnect is switched off on the listener before the connection is
		// dropped.
		XMPPConnectionListener.getInstance().setReconnect(false);
		Jaxmpp mConnection = CurrentSession.getConnection();
		if (mConnection != null) {
			try {
				mConnection.disconnect();
			} catch (JaxmppException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		// Notification cleanup and ConnectionController.disconnect run only when a service is
		// registered. JaxmppExceptions from either disconnect are logged and swallowed, while
		// other exceptions propagate.
		XMPPService service = CurrentSession.getService();
		if (service != null) {
			NotificationManager mgr = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.cancelAll();
			try {
				ConnectionController.disconnect(context);
			} catch (JaxmppException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}
	}

	/**
	 * Replaces any data already on the message with a new Bundle holding only the Xmpp tag, so it
	 * suits only messages that carry no other bundle data. The Bundle overload below adds to an
	 * existing bundle instead.
	 */
	public static void addXmppRequestType(Message message) {
		Bundle data = new Bundle();
		addXmppRequestType(data);
		message.setData(data);
	}
	
	public static void addXmppRequestType(Bundle data) {
		if(data != null){
			data.putString("requestype", RequestType.Xmpp.toString());
		}
	}
	
	public static void addHttpRequestType(Message message) {
		Bundle data = new Bundle();
		addHttpRequestType(data);
		message.setData(data);
	}
	
	/**
	 * A null bundle is ignored, just as in the Xmpp variant.
	 */
	public static void addHttpRequestType(Bundle data) {
		if(data != null){
			data.putString("requestype", RequestType.Http.toString());
		}
	}
}
