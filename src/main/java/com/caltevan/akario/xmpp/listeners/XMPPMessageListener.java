/*
 * Routes every XMPP message event from the jaxmpp client to one of three paths. Archive results
 * (urn:xmpp:mam:0 "result") are unwrapped and saved as history. Archive "fin" markers close a
 * history query. Live stanzas are offered first to JSON event parsers, then to pubsub and MUC
 * element handlers and subject checks, and otherwise become chat messages. A chat message goes
 * through updateMessageExtras, assertMessage (receipts update the stored message and stop there),
 * timestamp and sender resolution, and finally addMessageToSystem, which applies group-chat events
 * to CurrentSession and writes to the message database. Results reach the service's current client
 * as android.os.Message objects whose what codes come from XMPPConstants. The static singleton,
 * the static DB helpers and CurrentSession carry the state that all these paths share.
 */
package com.caltevan.akario.xmpp.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.caltevan.akario.XMPPService;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.MultiUserChatTask;
import com.caltevan.akario.asynctasks.SaveCustomerOrderMessageTask;
import com.caltevan.akario.controller.AsyncTaskController;
import com.caltevan.akario.controller.ChatModelController;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.db.FeedsNotificationDB;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.db.models.MutedGroupChatsDB;
import com.caltevan.akario.db.models.ReviewedCompanyInvitationsDB;
import com.caltevan.akario.db.models.ReviewedContactsRequestDB;
import com.caltevan.akario.favorite.task.ListFriendRequestsTask;
import com.caltevan.akario.favorite.task.ListFriendsTask;
import com.caltevan.akario.group_chats.controller.RequestChatHistoryController;
import com.caltevan.akario.group_chats.manager.RequestChatHistoryManager;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.GroupChatEventData;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.FeedNotificationModel;
import com.caltevan.models.MemberModel;
import com.caltevan.models.NotificationModel;
import com.caltevan.modules.alerts.storage.NotificationModelDB;
import com.caltevan.network.parsers.MemberParser;
import com.caltevan.network.parsers.NotificationsParser;
import com.caltevan.network.requestServer.RequestServer;
import com.caltevan.utils.GroupChatAvatarGenerator;
import com.caltevan.utils.MLog;
import com.caltevan.utils.RequestHeaderUtils;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.json.JsonUtils;
import com.caltevan.utils.xml.ElementUtils;
import com.caltevan.utils.xmpp.listeners.XMPPMessageListenerUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Nearly all logic is static. The protected constructor and the two protected getters leave room
 * for subclasses, and the static helpers read those getters through an XMPPMessageListener
 * argument or through getInstance().
 */
public class XMPPMessageListener extends XMPPServiceListener
{

	/**
	 * Initial delivery status given to chat messages built from incoming stanzas, read through
	 * getDefaultMessageStatus().
	 */
	static final int defaultMessageStatus = XMPPConstants.MESSAGE_STATUS_NONE;
	/**
	 * what code of the android.os.Message sent to the client after an incoming message or receipt
	 * has been handled.
	 */
	static final int ackSuccessWhat = XMPPConstants.CMD_MESSAGE_RECIEVE_SUCCESS;
	/**
	 * Lazily created by getInstance(). Also used as the outer instance when creating MessageExtras
	 * objects.
	 */
	private static XMPPMessageListener messageListener = null;
	private static String TAG = XMPPMessageListener.class.getSimpleName();
	/**
	 * The muted-group-chat store. processMessage checks a room's JID here before showing a chat
	 * notification. Like the three stores below, it is built once at class initialisation from
	 * whatever getService() returns at that moment.
	 */
	private static MutedGroupChatsDB db = new MutedGroupChatsDB(
			XMPPServiceListener.getService());
	/**
	 * Company invitations already handled. parseCompanyInvitationEventMessage swallows invitations
	 * whose company id is found here.
	 */
	private static ReviewedCompanyInvitationsDB reviewedCompanyInvitationsDB = new ReviewedCompanyInvitationsDB(
			getService());
	/**
	 * Contact requests already handled. parseBuddyEventMessage uses it to drop repeated "request"
	 * events and to clear entries on "remove".
	 */
	private static ReviewedContactsRequestDB reviewedContactsRequestDB = new ReviewedContactsRequestDB(getService());
	/**
	 * Feed notifications seen before. parseFeedEventMessage uses it to drop a repeated like from
	 * the same user on the same feed.
	 */
	private static FeedsNotificationDB feedsNotificationDB = new FeedsNotificationDB(getService());

	/**
	 * Returns the shared listener, creating it on first use.
	 */
	public static XMPPMessageListener getInstance()
	{
		if (messageListener == null)
			messageListener = new XMPPMessageListener();
		return messageListener;
	}

	protected int getAckSuccessWhat()
	{
		return ackSuccessWhat;
	}

	protected int getDefaultMessageStatus()
	{
		return defaultMessageStatus;
	}

	/**
	 * Casts every event to AbstractMessageEvent and processes it with no group chat model. Any
	 * exception, including a ClassCastException for another event type, is logged here and never
	 * reaches the jaxmpp caller.
	 */
	@Override
	public void handleEvent(BaseEvent be) throws JaxmppException
	{
		try
		{
			processMessageEvent((MessageModule.AbstractMessageEvent) be, null);
		}
		catch (Exception e)
		{
			MLog.e(TAG, e);
		}
	}

	protected XMPPMessageListener()
	{
	}

	/**
	 * Looks up a stored message by the packet id carried in the stanza body's id attribute.
	 */
	protected static ChatMessage getStoredChatMessage(String messageID)
	{
		XMPPServiceController.showLog("Message ID: " + messageID + ", Searching in Current Chat");
		return MessageDBController.getMessageByPacketID(getService(), messageID);
	}

	/**
	 * Applies a receipt to the stored message it refers to. deliveryStatus stays -1 when nothing
	 * is stored. Statuses 1, 5 and 6 come from checkAck for "sent", "received" and "read". Returns
	 * true only when a stored message was found and the client was notified. Being static
	 * synchronized, concurrent receipts are applied one at a time.
	 */
	protected static synchronized boolean handleIncomingACK(String messageID, String originalBody,
			int incomingDeliveryStatus, Long messageTimeValue, Message message, ChatModel chatModel,
			XMPPMessageListener xmppMessageListener, boolean isHistory) throws XMLException
	{
		ChatMessage storedMessage = XMPPMessageListener.getStoredChatMessage(messageID);
		int deliveryStatus = -1;
		if (storedMessage != null)
		{
			deliveryStatus = storedMessage.getDeliveryStatus();
		}
		else
		{
			XMPPServiceController.showLog("Message ID: " + messageID + ", not found anywhere");
		}

		// A stored message already at 6 ("read") is left completely untouched: no new timestamp,
		// no save, no client notification. A missing message (-1) passes this check.
		if (deliveryStatus != 6)
		{
			// show the incoming ack as ack
			if (storedMessage != null)
			{
				// The receipt's time replaces the stored timestamp even when the status does not
				// change.
				storedMessage.setTimeStamp(messageTimeValue);
				// Status only ever moves upward. Stored 1 with incoming 5 is saved as 5. Stored 5
				// with incoming 1 is not saved, but the client is still told below.
				if (storedMessage.getDeliveryStatus() < incomingDeliveryStatus)
				{
					// means> the status of the message was old so it should be updated
					storedMessage.setDeliveryStatus(incomingDeliveryStatus);
					XMPPMessageListener.addMessageToSystem(storedMessage, chatModel, isHistory);
				}
				android.os.Message ack = android.os.Message.obtain(null, xmppMessageListener.getAckSuccessWhat(),
						storedMessage);
				sendToServiceCurrentClient(ack);
				return true;
			}
			// With no stored copy, a local outgoing message is rebuilt from the receipt's
			// originalbody. The test is against the literal text "null", so a Java null
			// originalBody is not excluded here. Guest-chat senders never get a rebuilt copy.
			if (!"null".equalsIgnoreCase(originalBody) && !StringUtil.isGuestChat(message.getFrom()))
			{
				XMPPMessageListener.createOutgoingMessageFromIncomingAnswer(incomingDeliveryStatus, originalBody,
						messageTimeValue, messageID, message, chatModel, isHistory);
			}
		}
		return false;
	}

	/**
	 * Copies the body element's type, id, time and originalbody attributes into messageExtras. A
	 * "time" of "12345.9" gives messageTimeValue 12345, because the double is truncated to long. A
	 * non-numeric time throws NumberFormatException out of this method. The log line runs before
	 * the defaults below, so it can show a null type or id.
	 */
	protected static void updateMessageExtras(Message message, MessageExtras messageExtras) throws XMLException
	{
		Element body = message.getFirstChild("body");

		messageExtras.type = body.getAttribute("type");
		messageExtras.messageID = body.getAttribute("id");
		messageExtras.messageTime = body.getAttribute("time");
		messageExtras.messageTimeValue = 0L;
		messageExtras.originalBody = body.getAttribute("originalbody");
		if (StringUtil.notNull(messageExtras.messageTime))
		{
			messageExtras.messageTimeValue = (long) Double.parseDouble(messageExtras.messageTime);
		}

		XMPPServiceController.showLog("New message type: " + messageExtras.type + ", with ID: " + messageExtras.messageID
				+ ", originalBody: " + messageExtras.originalBody + ". time:" + messageExtras.messageTime);

		// define default type
		if (StringUtil.isNull(messageExtras.type))
		{
			messageExtras.type = "message";
		}
		// Falls back to the stanza id attribute when the body carries no id.
		if (StringUtil.isNull(messageExtras.messageID))
		{
			messageExtras.messageID = message.getId();
		}
	}

	/**
	 * Maps the body type, ignoring case, to a receipt status and applies it. Returns true for
	 * every receipt type whatever handleIncomingACK returns, so receipts never become chat
	 * messages.
	 */
	protected static Boolean checkAck(Message message, MessageExtras messageExtras, ChatModel chatModel,
			XMPPMessageListener xmppMessageListener, boolean isHistory) throws XMLException
	{
		if (messageExtras.type.equalsIgnoreCase("sent"))
		{
			XMPPMessageListener.handleIncomingACK(messageExtras.messageID, messageExtras.originalBody,
					1, messageExtras.messageTimeValue, message, chatModel, xmppMessageListener, isHistory);
			return true;
		}
		else if (messageExtras.type.equalsIgnoreCase("received"))
		{
			XMPPMessageListener.handleIncomingACK(messageExtras.messageID, messageExtras.originalBody,
					5, messageExtras.messageTimeValue, message, chatModel, xmppMessageListener, isHistory);
			return true;
		}
		else  if (messageExtras.type.equalsIgnoreCase("read"))
		{
			XMPPMessageListener.handleIncomingACK(messageExtras.messageID, messageExtras.originalBody,
					6, messageExtras.messageTimeValue, message, chatModel, xmppMessageListener, isHistory);
			return true;
		}
		return false;
	}

	/**
	 * Answers an incoming chat message with a receipt. Conference and guest-chat senders get none.
	 * The answer is "received" (status 5), or "read" (status 6) when the sender is the chat the
	 * user currently has open.
	 */
	protected static void ackMessage(Message message, MessageExtras messageExtras, ChatMessage chatMessage)
			throws XMLException
	{

		JID fromJID = message.getFrom();
		if (StringUtil.isConferenceJid(fromJID) || StringUtil.isGuestChat(fromJID))
			return;
		BareJID fromBareJID = fromJID.getBareJid();
		String answerType = "received";
		int messageStatus = 5;

		JIDObject currentChatTo = CurrentSession.getCurrentChatTo();
		// Only the bare JIDs are compared, so any resource of the open contact counts as read.
		if ((currentChatTo != null) && (fromBareJID.equals(currentChatTo.getBareJID())))
		{
			answerType = "read";
			messageStatus = 6;
		}

		// One-to-one messages send the receipt through the service. Group chat stanzas from
		// non-conference senders only record the status locally on chatMessage.
		if (message.getType() != StanzaType.groupchat)
		{
			android.os.Message ack = XMPPServiceController.createUpdateMessageReceiveStatusMessage(answerType,
					messageExtras.messageID, fromBareJID, chatMessage.getContentDataString(),
					checkRemoteTime(messageExtras), chatMessage);
			handleMessageAtService(ack);
		}
		else
		{
			chatMessage.setDeliveryStatus(messageStatus);
		}
	}

	/**
	 * Returns false for receipts, which checkAck has already applied, and true for messages that
	 * should be stored. Messages with an id are acknowledged. Without an id, the stanza id is
	 * tried again and then a random UUID is used. No acknowledgement is sent in that case, and the
	 * UUID is set only on messageExtras, not on chatMessage.
	 */
	protected static boolean assertMessage(Message message, MessageExtras messageExtras, ChatModel chatModel,
			ChatMessage chatMessage, XMPPMessageListener xmppMessageListener, boolean isHistory) throws XMLException
	{
		if (XMPPMessageListener.checkAck(message, messageExtras, chatModel, xmppMessageListener, isHistory))
		{
			// has to do nothing
			return false;
		}

		if (StringUtil.notNull(messageExtras.messageID))
		{
			XMPPMessageListener.ackMessage(message, messageExtras, chatMessage);
		}
		else
		{
			if (StringUtil.notNull(message.getId()))
			{
				messageExtras.messageID = message.getId();
			}
			else
			{
				messageExtras.messageID = UUID.randomUUID().toString();
			}
		}
		return true;
	}

	//新增或更新群组和对应的消息记录
	public static boolean addMessageToSystem(final ChatMessage messageChat, ChatModel chatModel, boolean isHistory)
	{
		if (messageChat == null)
		{
			return false;
		}
		final Context context = getService();
		// With no chat model supplied, a one-to-one chat entry is registered for the remote user,
		// unless that user is the current user or a conference room.
		if (chatModel == null)
		{
			BareJID remoteUserBareJID = messageChat.getRemoteUserBareJID();
			if (!CurrentSessionController.isMe(remoteUserBareJID) && !StringUtil.isConferenceJid(remoteUserBareJID))
			{
				ChatModel model = new ChatModel();
				model.setJID(remoteUserBareJID);
				CurrentSession.putSingeChat(context, model);
			}
		}

		// Live group-chat events change session state before saving. A true result means the room
		// is already gone, so storing the event would be pointless.
		if(XMPPMessageListener.processEventMessage(messageChat, isHistory))
			return true;

		boolean result = false;
		// History messages go to the separate history store, which processFinalMessageEvenet
		// clears when an archive query ends.
		if(isHistory)
		{
			result = MessageDBController.saveHistoryMessageToDB(context, messageChat);
		}else
		{
			result = MessageDBController.saveMessageToDB(context, messageChat);
		}
		return result;
	}

	/**
	 * Applies a live group-chat event to the session's room model and tells the client with the
	 * room's bare JID string. Returns true only when the room was removed (the current user is
	 * among the removed members) or closed. Otherwise it returns false, so the event message
	 * itself is still saved. History messages, null messages and non-event messages return false
	 * straight away.
	 */
	private static boolean processEventMessage(ChatMessage messageChat, boolean isHistoryMessage)
	{
		if(isHistoryMessage || messageChat == null || !messageChat.isGroupChatEventMessage())
			return false;

		// The cast relies on isGroupChatEventMessage() having been checked above.
		GroupChatEventData groupChatEventData = (GroupChatEventData)messageChat.getContentData();
		BareJID roomBareJID = messageChat.getRemoteUserBareJID();
		String roomBareJIDString = null;
		if(roomBareJID != null)
			roomBareJIDString = roomBareJID.toString();

		// Null when the room is not yet known to the session. Most cases below then do nothing.
		// ACTION_ROOM_CREATE instead registers the room.
		GroupChatModel groupChatModel = CurrentSession.getGroupChatModelByRoomJID(roomBareJID);

		int msgWhat = 0;
		GroupChatEventData.GroupChatActionType groupChatActionType = groupChatEventData.getGroupChatActionType();
		if(groupChatActionType != null)
		{
			switch (groupChatActionType)
			{
				case ROOM_NAME_UPDATE:
					msgWhat = XMPPConstants.CMD_GROUPCHAT_NAME_UDDATE;
					if(groupChatModel != null)
					{
						groupChatModel.setDisplayName(groupChatEventData.getGroupChatName());
					}
					break;

				case ACTION_ROOM_CREATE:
					// initGroupChat registers the room when it is missing, so creation works even
					// before the session knows the room.
					XMPPMessageListener.initGroupChat(groupChatModel, groupChatEventData, roomBareJID);
					msgWhat = XMPPConstants.CMD_GROUPCHAT_MEMBER_UDDATE;
					break;

				case ACTION_MEMBER_ADD:
					// Because of the fall-through, an add issues the member request here and again
					// in the join/quit branch, then sends the member-update code.
					if(groupChatModel == null)
						break;
					XMPPMessageListener.synGroupChatMembers(groupChatModel.getRoomId());
					XMPPMessageListener.initGroupChat(groupChatModel, groupChatEventData, roomBareJID);
					// falls through to the member join handling

				case ACTION_MEMBER_JOIN:
				case ACTION_MEMBER_QUIT:

					if(groupChatModel == null)
						break;
					XMPPMessageListener.synGroupChatMembers(groupChatModel.getRoomId());
					msgWhat = XMPPConstants.CMD_GROUPCHAT_MEMBER_UDDATE;
					break;

				case ACTION_MEMBER_REMOVE:
					if(groupChatModel == null)
						break;
					XMPPMessageListener.synGroupChatMembers(groupChatModel.getRoomId());

					Collection<JIDObject> removeMembers = groupChatEventData.getMembersCollection();
					if(removeMembers != null && removeMembers.size() > 0)
					{
						// Finding the current user among the removed members drops the room and
						// its stored messages. Returning true keeps the event message from being
						// saved into a room that no longer exists.
						for(JIDObject jidObject : removeMembers)
						{
							if(CurrentSessionController.isMe(jidObject))
							{
								// the current user was removed from the room
								XMPPMessageListener.removeGroupChat(getService(), roomBareJIDString);
								return true;
							}
						}
						msgWhat = XMPPConstants.CMD_GROUPCHAT_MEMBER_UDDATE;
					}
					else
					{
						// A removal event with no member list still refreshes members and notifies
						// the client.
						msgWhat = XMPPConstants.CMD_GROUPCHAT_MEMBER_UDDATE;
					}
					break;
				case ROOM_CLOSE:
					XMPPMessageListener.closeGroupChat(getService(), roomBareJIDString);
					return true;
				default:
					break;
			}
			// msgWhat stays 0 for unknown actions and for cases skipped because the room is
			// unknown, so the client is only notified for an applied change.
			if(msgWhat > 0)
				XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null, msgWhat, roomBareJIDString));
		}
		return false;
	}

	/**
	 * Fetches a room's member list over REST and replaces the session's cached members. With REST
	 * base B and id 42, the request goes to B/client/chatgroups/42/members. Locale.ENGLISH keeps
	 * %d in ASCII digits. The call is asynchronous: the session is updated later on the response
	 * callback, not before this method returns.
	 */
	private static void synGroupChatMembers(final int groupID)
	{
		String url = InstanceModel.getInstance().getRESTApiUrl() + "/client/chatgroups/%d/members";
		String requestUrl = String.format(Locale.ENGLISH, url, groupID);
		RequestServer.addToRequestQueue(new JsonArrayRequest(Request.Method.GET, requestUrl,
				new Response.Listener<JSONArray>()
				{
					@Override
					public void onResponse(JSONArray response)
					{
						//Update GroupChat Current Members
						List<MemberModel> members = MemberParser.parseMembers(getService(), response);
						// Members are stored under the numeric id converted to a string, and the
						// room avatar is regenerated from the new list.
						CurrentSession.addGroupChatMembers(String.valueOf(groupID), members);
						GroupChatAvatarGenerator generator = new GroupChatAvatarGenerator(getService(), null, null, members, groupID);
						generator.execute();
					}
				}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A failed fetch is only logged, so the cached member list stays as it was.
				XMPPServiceController.showLog(error.toString());
			}
		})

		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				// Every request carries the app's default headers, built from the service context.
				return RequestHeaderUtils.createDefaultHeaders(getService());
			}

		}, "members");
	}

	/**
	 * Registers a room from event data when the session lacks it. For a known room, it fills only
	 * a missing name and a room id of 0 or less. An existing name or positive id is never
	 * overwritten. Null event data changes nothing.
	 */
	private static void initGroupChat(GroupChatModel groupChatModel, GroupChatEventData groupChatEventData, BareJID roomBareJID)
	{
		if (groupChatEventData != null)
		{
			if (groupChatModel == null)
			{
				GroupChatModel newGroupChatModel = new GroupChatModel();
				newGroupChatModel.setRoomId(groupChatEventData.getGroupChatRoomId());
				newGroupChatModel.setJID(roomBareJID);
				newGroupChatModel.setDisplayName(groupChatEventData.getGroupChatName());
				CurrentSession.putGroupChat(null, newGroupChatModel, false);
			}
			else
			{
				if (StringUtil.isNull(groupChatModel.getName()))
				{
					groupChatModel.setDisplayName(groupChatEventData.getGroupChatName());
				}
				if (groupChatModel.getRoomId() <= 0)
				{
					groupChatModel.setRoomId(groupChatEventData.getGroupChatRoomId());
				}
			}

		}

	}

	/**
	 * For group chats, the stanza's full from JID (room plus occupant resource) becomes both the
	 * remote user and the initial sender. checkIsforMe later refines the sender.
	 */
	private static void initMessageRemoteUse(GroupChatModel groupChatModel, Message message, ChatMessage chatMessage) throws XMLException
	{
		if (groupChatModel != null)
		{
			JID from = message.getFrom();
			chatMessage.setRemoteUser(from);
			chatMessage.setSenderJID(from);
		}
	}

	/**
	 * Sets the message timestamp. The order of sources is the legacy jabber:x:delay stamp, then
	 * the urn:xmpp:delay stamp, then the body "time" attribute, then the current time. Returns
	 * true only when a delay stamp was found and parsed. A missing or unparsable stamp is
	 * swallowed, which leaves remoteTime at 0 and falls through to the later sources.
	 */
	protected static boolean initMessageRemoteTime(Message message, MessageExtras messageExtras, ChatMessage chatMessage)
	{

		long remoteTime = 0L;
		boolean delayMessage = false;
		try
		{
			Element ext = message.getChildrenNS("x", "jabber:x:delay");
			if (ext == null)
			{
				ext = message.getChildrenNS("delay", "urn:xmpp:delay");
			}
			if (ext != null)
			{
				String delayStamp = ext.getAttribute("stamp");
				remoteTime = StringUtils.parseDate(delayStamp).getTime();
				delayMessage = true;
			}
		}
		catch (Exception e)
		{
		}
		if (remoteTime == 0L && StringUtil.notNull(messageExtras.messageTime))
		{
			remoteTime = (long) Double.parseDouble(messageExtras.messageTime);
		}
		else if (remoteTime == 0L)
		{
			remoteTime = System.currentTimeMillis();
		}
		chatMessage.setTimeStamp(remoteTime);
		return delayMessage;
	}

	/**
	 * Returns the body "time" text unchanged, or the current epoch milliseconds as text when it is
	 * absent. ackMessage passes this to the receipt.
	 */
	protected static String checkRemoteTime(MessageExtras messageExtras)
	{
		String remoteTime;
		if (StringUtil.notNull(messageExtras.messageTime))
		{
			remoteTime = messageExtras.messageTime;
		}
		else
		{
			remoteTime = String.valueOf(System.currentTimeMillis());
		}
		return remoteTime;
	}

	/**
	 * Rebuilds a message with the current user as sender, the stanza sender as remote user and
	 * originalbody as text, using the receipt's status. A message time of 0 becomes the current
	 * time. A new copy is saved when none is stored. An existing copy is updated only when the
	 * status is MESSAGE_STATUS_READED.
	 */
	private static void createOutgoingMessageFromIncomingAnswer(int readedStatus, String originalBody, long messageTime,
			String messageID, Message message, ChatModel chatModel, boolean isHistory) throws XMLException
	{

		ChatMessage oldChatMessage;
		if (messageTime == 0)
		{
			messageTime = System.currentTimeMillis();
		}
		XMPPServiceController.showLog("Single Sync Chat Message:" + originalBody);
		JID senderJID = CurrentSession.getCurrentUser().getJID();
		JID remoteUserJID = message.getFrom();
		ChatMessage chatMessage = new ChatMessage(senderJID, remoteUserJID, senderJID, originalBody, readedStatus,
				0, messageTime, messageID, new FileModel(), null);
		ChatModel currentChat = chatModel;

		oldChatMessage = MessageDBController.getMessageByPacketID(getService(), messageID);
		if (oldChatMessage == null)
		{
			XMPPMessageListener.addMessageToSystem(chatMessage, currentChat, isHistory);
		}
		else
		{
			if (readedStatus == XMPPConstants.MESSAGE_STATUS_READED)
			{
				oldChatMessage.setDeliveryStatus(readedStatus);
				XMPPMessageListener.addMessageToSystem(oldChatMessage, currentChat, isHistory);
			}
		}
		// The client message carries oldChatMessage, which is null when a new copy was just
		// created. replyTo lets the client answer the service.
		android.os.Message msg = android.os.Message.obtain(null, ackSuccessWhat);
		msg.obj = oldChatMessage;
		msg.replyTo = XMPPServiceListener.getServiceMessenger();
		sendToServiceCurrentClient(msg);
	}

	/**
	 * Resolves the sender JID of a group chat message.
	 * 
	 * @param chatMessage
	 * @param groupChatModel
	 */
	protected static void checkIsforMe(ChatMessage chatMessage, GroupChatModel groupChatModel)
	{
		// Null inputs are ignored. An XMLException while building the sender JID is only logged,
		// so the message keeps the sender set by initMessageRemoteUse.
		if (groupChatModel == null || chatMessage == null)
		{
			return;
		}

		try
		{
			setSenderFullJID(chatMessage, groupChatModel);
		}
		catch (XMLException e)
		{
			MLog.e(TAG, e);
		}
	}

	/**
	 * Prefers the occupant's full JID as recorded in the room model for this remote user. When the
	 * model has none, the sender is derived from the resource instead.
	 */
	private static void setSenderFullJID(ChatMessage chatMessage, GroupChatModel groupChatModel) throws XMLException
	{
		String senderFullJID = groupChatModel.getOccupantFullJID(chatMessage.getRemoteUser());
		if (senderFullJID != null)
		{
			chatMessage.setSenderJID(JID.jidInstance(senderFullJID));
		}
		else
		{
			setSenderJidByResource(chatMessage);
		}
	}

	/**
	 * Takes the resource text before the first '#' as the user id. For example, "u123#phone" gives
	 * "u123", and a resource without '#' is used whole. An empty resource leaves remoteUserName as
	 * "".
	 */
	private static void setSenderJidByResource(ChatMessage chatMessage) {
		String remoteUserNickname = chatMessage.getRemoteUserResource();
		String remoteUserName = "";
		if(StringUtil.notNull(remoteUserNickname))
			remoteUserName = remoteUserNickname.split("#")[0];
		chatMessage.setSenderJID(JID.jidInstanceFromUserId(remoteUserName));
	}

	/**
	 * Sends ackObject to the client under the listener's ack code. processFinalMessageEvenet
	 * passes null.
	 */
	protected static void sendResult(Object ackObject, XMPPMessageListener xmppMessageListener)
	{
		android.os.Message msg = android.os.Message.obtain(null, xmppMessageListener.getAckSuccessWhat(), ackObject);
		sendToServiceCurrentClient(msg);
	}

	/**
	 * True only for group chat messages whose packet id is already stored. processMessage uses it
	 * to skip saving live room messages a second time.
	 */
	private static boolean checkOriginalMessage(GroupChatModel groupChatModel, Object message)
	{
		if(groupChatModel != null && message instanceof ChatMessage)
		{
			ChatMessage message2 = (ChatMessage) message;
			ChatMessage original = MessageDBController.getMessageByPacketID(getService(), message2.getMessageID());
			if(original != null)
				return true;
		}
		return false;
	}

	/**
	 * Null-safe accessor for the stanza's to JID.
	 */
	protected static JID getToJID(Message message) throws XMLException
	{

		if (message == null)
			return null;

		return message.getTo();
	}
	/**
	 * Handles one stanza that is not an archive wrapper. For live stanzas, event payloads,
	 * pubsub/MUC elements and session subjects are consumed first and end processing. Anything
	 * with a body then becomes a ChatMessage that is acknowledged, timestamped, attributed, saved
	 * and announced. History callers skip the live-only checks and notifications.
	 */
	public static void processMessage(Message message, GroupChatModel groupChatModel, final boolean isHistory)
			throws XMLException
	{
		final JID fromJid = message.getFrom();
		JID toJid = getToJID(message);
		// Stanzas addressed to their own sender are ignored.
		if(StringUtil.notNull(toJid) && toJid.equals(fromJid))
			return;

		if (message.getType() == StanzaType.error)
			return;
		Log.d(TAG, "Notification received, message = " + message.toString());

		boolean isBroadcast = false;

		if (!isHistory)
		{
			// Every parser reads the same JSON event string and matches one "type". The || chain
			// stops at the first parser that returns true, so the order decides which handler
			// runs. A parser that matches its type but returns false lets the stanza continue.
			if (parseBuddyEventMessage(message) || parseCompanyInvitationEventMessage(message)
					|| parseAnnouncementEventMessage(message) || parseFeedEventMessage(message) || parseOrderNotification(message)
					|| parseShopNotification(message) || parseRegistrationNotification(message) || parseEventNotification(message))
			{
				return;
			}

			// check if message is pubsub notification
			Element pubSubEvent = message.getChildrenNS("event", "http://jabber.org/protocol/pubsub#event");
			if (pubSubEvent != null)
			{
				processPubSubEvent(pubSubEvent);
				return;
			}

			// A MUC-namespaced element named "event" carries a room subscription change.
			pubSubEvent = message.getChildrenNS("event", "http://jabber.org/protocol/muc#user");
			if (pubSubEvent != null)
			{
				processMucEvent(pubSubEvent);
				return;
			}

			// A plain pubsub-namespaced "event" element carries a group subscription change.
			// processGroupPusubEvent handles it.
			pubSubEvent = message.getChildrenNS("event", "http://jabber.org/protocol/pubsub");
			if (pubSubEvent != null)
			{
				processGroupPusubEvent(pubSubEvent);
				return;
			}

			// Both subject checks use exact, case-sensitive text.
			String subject = message.getSubject();
			if ((subject != null) && (subject.equals("Current Device Logout")))
			{
				// A server-side logout is handled inside the service, with arg1 set to the
				// server-kick reason, rather than being sent to the client.
				android.os.Message msg = android.os.Message.obtain(null, XMPPConstants.CMD_LOGOUT, XMPPConstants.CMD_LOGOUT_SERVERKICK, 0);
				handleMessageAtService(msg);
				return;
			}

			if ((subject != null) && (subject.equals("New Device Logon")))
			{
				sendToServiceCurrentClient(android.os.Message.obtain(null, XMPPConstants.CMD_KICK_OUT));
				return;
			}

			// The message is flagged as a broadcast when any subject element has type "broadcast",
			// ignoring case. The flag is passed to createMessageChat below.
			if (subject != null)
			{
				List<Element> subjectChildren = message.getChildren("subject");
				for (Element subjectElem : subjectChildren)
				{
					String type = subjectElem.getAttribute("type");
					if (StringUtil.notNull(type) && "broadcast".equalsIgnoreCase(type))
					{
						isBroadcast = true;
						break;
					}
				}

			}

		}

		// process message chat
		String body = message.getBody();
		// Only stanzas with a body become chat messages. Everything else ends here with nothing
		// stored.
		if (StringUtil.notNull(body))
		{

			// MessageExtras is an inner class, so it needs an enclosing instance. The singleton
			// provides it.
			MessageExtras messageExtras = XMPPMessageListener.getInstance().new MessageExtras();
			updateMessageExtras(message, messageExtras);

			String messageId = messageExtras.messageID;
			ChatMessage chatMessage = XMPPMessageListenerUtils.createMessageChat(fromJid, toJid, body,
					XMPPMessageListener.getInstance().getDefaultMessageStatus(), messageId, isBroadcast, messageExtras.type);

			// assertMessage always runs first, so receipts are applied even for history. For
			// history, the || then lets receipts continue as stored messages too.
			if (XMPPMessageListener.assertMessage(message, messageExtras, groupChatModel, chatMessage,
					XMPPMessageListener.getInstance(), isHistory) || isHistory)
			{
				if (chatMessage != null)
				{
					if (isHistory)
					{
						// History status comes from the body type and from whether the current
						// user sent the message.
						RequestChatHistoryController.setHistoryMessageStatus(chatMessage, fromJid, messageExtras.type,
								CurrentSessionController.isMe(fromJid));
					}


					boolean delayMessage = XMPPMessageListener.initMessageRemoteTime(message, messageExtras, chatMessage);
					// Delayed and history messages at or below SENDED are raised to SENDED, so
					// they never appear as still pending.
					if ((delayMessage || isHistory) && chatMessage.getDeliveryStatus() <= XMPPConstants.MESSAGE_STATUS_SENDED)
					{
						chatMessage.setDeliveryStatus(XMPPConstants.MESSAGE_STATUS_SENDED);
					}
					// Messages from other room occupants get the occupant as sender. The current
					// user's own room messages keep the sender set by createMessageChat.
					if (groupChatModel != null && !CurrentSessionController.isMe(fromJid))
					{
						XMPPMessageListener.initMessageRemoteUse(groupChatModel, message, chatMessage);
						XMPPMessageListener.checkIsforMe(chatMessage, groupChatModel);
					}
					// The empty statement means a live group-chat message already in the store is
					// neither saved nor announced again. History messages are always saved.
					if(XMPPMessageListener.checkOriginalMessage(groupChatModel, chatMessage) && !isHistory)
						;
					else
					{
						XMPPMessageListener.addMessageToSystem(chatMessage, groupChatModel, isHistory);
						XMPPService service = getService();
						// Only live, non-delayed messages with a running service reach the client
						// and the notification area.
						if (!delayMessage && service != null)
						{
							XMPPMessageListener.sendResult(chatMessage, XMPPMessageListener.getInstance());
							if(groupChatModel != null)
							{
								String jid = groupChatModel.getJIDString();
								// A muted room still gets the client update sent just above, but
								// no system notification. The return ends processMessage, and no
								// further steps follow.
								if(!TextUtils.isEmpty(jid) && db.exist(jid))
								{
									return;
								}
							}
							service.showChatNotification(chatMessage);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles "buddy" events and returns true when the event is consumed. An "add", "remove" or
	 * "request" action refreshes the matching list, sends the sender's bare JID string to the
	 * client and returns true. A request already reviewed is dropped silently. A "remove" first
	 * clears any reviewed request from that user. Any other action returns false, and JSON or XML
	 * errors are logged and return false.
	 */
	private static boolean parseBuddyEventMessage(Message message)
	{
		if (message != null)
		{
			try
			{
				String event = message.getEvent();
				if (!StringUtil.isNull(event))
				{
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(event);

					String type = null;
					if (jsonObject.has("type"))
					{
						type = jsonObject.getString("type");
					}
					if ("buddy".equals(type))
					{

						String action = null;
						if (jsonObject.has("action"))
						{
							action = jsonObject.getString("action");
						}

						// The sender's numeric id keys the reviewed-requests store for both checks
						// below.
						int user_id = JsonUtils.getInt(JsonUtils.getJsonObject(jsonObject, "from"), "id");
						if ("request".equals(action) && reviewedContactsRequestDB != null
								&& reviewedContactsRequestDB.exist(user_id))
						{
							return true;
						}

						if ("remove".equals(action) && reviewedContactsRequestDB != null
								&& reviewedContactsRequestDB.exist(user_id))
						{
							reviewedContactsRequestDB.deleteInvitation(user_id);
						}

						String xmppUserNameBareJIDString = null;

						// The sender's xmpp_username is turned into a bare JID string. It stays
						// null when "from" or its xmpp_username is absent, and it is both the
						// friend to remove and the payload sent to the client.
						if (jsonObject.has("from"))
						{
							JSONObject fromUserJsonObject = jsonObject.getJSONObject("from");
							if (fromUserJsonObject.has("xmpp_username"))
								xmppUserNameBareJIDString = BareJID.bareJIDInstanceFromUserId(
										fromUserJsonObject.getString("xmpp_username")).toString();
						}
						int cmd = -1;
						if ("add".equals(action))
						{
							cmd = XMPPConstants.CMD_FRIEND_ADD;
							AsyncTaskController.startTask(new ListFriendsTask(null));
						}
						else if ("remove".equals(action))
						{
							cmd = XMPPConstants.CMD_FRIEND_REMOVE;
							CurrentSession.removeFriend(xmppUserNameBareJIDString);
							AsyncTaskController.startTask(new ListFriendsTask(null));
						}
						else if ("request".equals(action))
						{
							cmd = XMPPConstants.CMD_FRIEND_REQUEST;
							AsyncTaskController.startTask(new ListFriendRequestsTask(null));
						}

						if (cmd > 0)
						{
							XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null, cmd, xmppUserNameBareJIDString));
							return true;
						}
					}
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
			catch (JSONException e)
			{
				MLog.e(TAG, e);
			}
		}
		return false;
	}

	/**
	 * True when the stanza carries the archive query's closing "fin" element.
	 */
	private static boolean isFinalMessage(Message message)
	{
		if (message != null)
		{
			// check if message ends a MAM query
			Element extension;

			try
			{
				extension = message.getChildrenNS("fin", "urn:xmpp:mam:0");
				if (extension != null)
				{
					return true;
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}

		}
		return false;
	}

	/**
	 * Consumes every "company" event. An invitation already reviewed for that company id is
	 * dropped silently. Otherwise the whole JSON object goes to the client. Errors are logged and
	 * return false.
	 */
	private static boolean parseCompanyInvitationEventMessage(Message message)
	{
		if (message != null)
		{
			try
			{
				String event = message.getEvent();
				if (!StringUtil.isNull(event))
				{
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(event);

					String type = null;
					if (jsonObject.has("type"))
					{
						type = jsonObject.getString("type");
					}
					if ("company".equals(type))
					{
						int id = JsonUtils.getInt(JsonUtils.getJsonObject(jsonObject, "company"), "id");

						if (reviewedCompanyInvitationsDB != null && reviewedCompanyInvitationsDB.exist(id))
						{
							return true;
						}
						else
						{
							XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null,
									XMPPConstants.CMD_COMPANY_INVITATION, jsonObject));
							return true;
						}

					}
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
			catch (JSONException e)
			{
				MLog.e(TAG, e);
			}

		}
		return false;
	}

	/**
	 * Consumes every "product_order" event. Invite and appoint actions start a task that saves
	 * order messages for the listed receivers. Every other action becomes a NotificationModel that
	 * is shown, stored and sent to the client.
	 */
	private static boolean parseOrderNotification(Message message)
	{
		if (message != null)
		{
			try
			{
				String event = message.getEvent();
				if (!StringUtil.isNull(event))
				{
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(event);

					String type = null;
					if (jsonObject.has("type"))
					{
						type = jsonObject.getString("type");
					}
					if ("product_order".equals(type))
					{
						String action = null;
						if (jsonObject.has("action"))
						{
							action = jsonObject.getString("action");
						}

						JSONObject order = JsonUtils.getJsonObject(jsonObject, "order");

						int orderId = JsonUtils.getInt(order, "id");
						String orderNumber = JsonUtils.getString(order, "order_number");

						if ("invite_add".equals(action) || "invite_remove".equals(action) || "appoint_add".equals(action)
								|| "appoint_remove".equals(action))
						{
							// The "receivers" field holds a JSON array. Each entry's JID local
							// part is collected, skipping any equal to the current user's XMPP
							// username.
							String xmppUserName = JsonUtils.getString(JsonUtils.getJsonObject(jsonObject, "from"), "xmpp_username");
							List<String> saveMessageRemoteJIDS = new ArrayList<>();
							String receivers = ElementUtils.getFieldValue(message,"receivers");
							if(StringUtil.notNull(receivers))
							{
								JSONArray recivers = NBSJSONArrayInstrumentation.init(receivers);
								for(int i = 0; i < recivers.length(); i++)
								{
									JSONObject reciver = recivers.getJSONObject(i);
									JID jid = null;

									if(reciver.has("jid"))
										jid = JID.jidInstance(reciver.getString("jid"));

									String localPart = jid != null ? jid.getLocalpart() : "";

									if(!TextUtils.equals(CurrentSession.getCurrentUserXMPPUsername(), localPart))
									{
										saveMessageRemoteJIDS.add(localPart);
									}
								}
							}
							AsyncTaskController.startTask(new SaveCustomerOrderMessageTask(null,
									xmppUserName, saveMessageRemoteJIDS, orderId, orderNumber, action));
						}
						else
						{
							// The model keeps the raw type, action, order id and number,
							// timestamp, author fields and both "en" and "zh" alert texts. The
							// order notification is shown, inserted into NotificationModelDB and
							// sent to the client.
							NotificationModel model = new NotificationModel();
							model.setNotification_type(JsonUtils.getString(jsonObject, "type"));
							model.setActionByName(JsonUtils.getString(jsonObject, "action"));
							model.setId(orderId);
							model.setOrder_number(orderNumber);
							model.setTimestamp(JsonUtils.getString(jsonObject, "timestamp"));

							JSONObject from = JsonUtils.getJsonObject(jsonObject, "from");
							model.setAuthor_id(JsonUtils.getInt(from, "id"));
							model.setAuthor_name(JsonUtils.getString(from, "name"));
							model.setAuthor_xmpp_username(JsonUtils.getString(from, "xmpp_username"));

							JSONObject alert = JsonUtils.getJsonObject(jsonObject, "alert");
							model.setAlert_en(JsonUtils.getString(alert, "en"));
							model.setAlert_zh(JsonUtils.getString(alert, "zh"));
							getService().showOrderNotification(model);
							(new NotificationModelDB(getService())).insertItem(model);
							XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null,
									XMPPConstants.CMD_PRODUCT_ORDER_NOTIFICATION, model));
						}
						return true;
					}
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
			catch (JSONException e)
			{
				MLog.e(TAG, e);
			}

		}
		return false;
	}

	/**
	 * Consumes every "shop" event by building the same NotificationModel fields as the order
	 * branch. The model is shown as a shop-order notification, stored and sent to the client.
	 */
	private static boolean parseShopNotification(Message message)
	{
		if (message != null)
		{
			try
			{
				String event = message.getEvent();
				if (!StringUtil.isNull(event))
				{
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(event);

					String type = null;
					if (jsonObject.has("type"))
					{
						type = jsonObject.getString("type");
					}
					if ("shop".equals(type))
					{
						JSONObject order = JsonUtils.getJsonObject(jsonObject, "order");

						NotificationModel model = new NotificationModel();
						model.setNotification_type(JsonUtils.getString(jsonObject, "type"));
						model.setActionByName(JsonUtils.getString(jsonObject, "action"));
						model.setId(JsonUtils.getInt(order, "id"));
						model.setOrder_number(JsonUtils.getString(order, "order_number"));
						model.setTimestamp(JsonUtils.getString(jsonObject, "timestamp"));

						JSONObject from = JsonUtils.getJsonObject(jsonObject, "from");
						model.setAuthor_id(JsonUtils.getInt(from, "id"));
						model.setAuthor_name(JsonUtils.getString(from, "name"));
						model.setAuthor_xmpp_username(JsonUtils.getString(from, "xmpp_username"));

						JSONObject alert = JsonUtils.getJsonObject(jsonObject, "alert");
						model.setAlert_en(JsonUtils.getString(alert, "en"));
						model.setAlert_zh(JsonUtils.getString(alert, "zh"));

						getService().showShopOrderNotification(model);
						(new NotificationModelDB(getService())).insertItem(model);
						XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null,
								XMPPConstants.CMD_SHOP_ORDER_NOTIFICATION, model));
						return true;
					}
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
			catch (JSONException e)
			{
				MLog.e(TAG, e);
			}

		}
		return false;
	}

	/**
	 * Consumes "registration_accept" events. The id and name come from the nested "event" object.
	 * The model goes to the client only, and nothing is stored or shown.
	 */
	private static boolean parseRegistrationNotification(Message message)
	{
		if (message != null)
		{
			try
			{
				String event = message.getEvent();
				if (!StringUtil.isNull(event))
				{
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(event);

					String type = null;
					if (jsonObject.has("type"))
					{
						type = jsonObject.getString("type");
					}
					if ("registration_accept".equals(type))
					{
						NotificationModel model = new NotificationModel();
						model.setNotification_type(JsonUtils.getString(jsonObject, "type"));
						model.setActionByName(JsonUtils.getString(jsonObject, "action"));

						JSONObject object = JsonUtils.getJsonObject(jsonObject, "event");
						model.setId(JsonUtils.getInt(object, "id"));
						model.setName(JsonUtils.getString(object, "name"));
						model.setTimestamp(JsonUtils.getString(jsonObject, "timestamp"));
						XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null,
								XMPPConstants.CMD_REGISTRATION_ACCEPT, model));

						return true;
					}
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
			catch (JSONException e)
			{
				MLog.e(TAG, e);
			}

		}
		return false;
	}

	/**
	 * Consumes events whose type matches the string below exactly. The client receives only the
	 * command with an empty string payload.
	 */
	private static boolean parseAnnouncementEventMessage(Message message)
	{
		if (message != null)
		{
			try
			{
				String event = message.getEvent();
				if (!StringUtil.isNull(event))
				{
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(event);

					String type = null;
					if (jsonObject.has("type"))
					{
						type = jsonObject.getString("type");
					}
					if ("annoucement".equals(type))
					{
						XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null,
								XMPPConstants.CMD_ANNOUNCEMENT, ""));
						return true;
					}
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
			catch (JSONException e)
			{
				MLog.e(TAG, e);
			}

		}
		return false;
	}

	/**
	 * Consumes "event" type events by forwarding the whole JSON object to the client.
	 */
	private static boolean parseEventNotification(Message message)
	{
		if (message != null)
		{
			try
			{
				String event = message.getEvent();
				if (!StringUtil.isNull(event))
				{
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(event);

					String type = null;
					if (jsonObject.has("type"))
					{
						type = jsonObject.getString("type");
					}
					if ("event".equals(type))
					{
						XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null,
								XMPPConstants.CMD_EVENT, jsonObject));
						return true;
					}
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
			catch (JSONException e)
			{
				MLog.e(TAG, e);
			}

		}
		return false;
	}

	/**
	 * True when the stanza carries an archive "result" element. processMessageEvent checks this
	 * before the "fin" test.
	 */
	private static boolean isHistoryMessage(Message message)
	{

		if (message != null)
		{
			// check if message is a MAM result
			Element extension;
			try
			{
				extension = message.getChildrenNS("result", "urn:xmpp:mam:0");

				if (extension != null)
				{
					return true;
				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
		}
		return false;
	}

	/**
	 * Ends an archive query. The manager is told the query id and whether the archive reported
	 * completeness. A missing or non-"true" complete attribute parses as false. The history store
	 * is then cleared. A refresh request sends the history-success code and a null ack, and any
	 * other request sends the load-more code.
	 */
	private static void processFinalMessageEvenet(Message message)
	{
		try
		{
			Element histroyExtension = message.getChildrenNS("fin", "urn:xmpp:mam:0");
			if (histroyExtension != null)
			{
				boolean complete = Boolean.parseBoolean(histroyExtension.getAttribute("complete"));
				String queryId = histroyExtension.getAttribute("queryid");
				RequestChatHistoryManager.getInstance().checkFinalMessage(queryId, complete);

				MessageDBController.clearHistoryMessage(getService());
				boolean isRefresh = RequestChatHistoryManager.getInstance().getRequestIsRefresh(queryId);
				if (isRefresh)
				{
					android.os.Message msg = android.os.Message.obtain(null, XMPPConstants.CMD_MESSAGE_HISTORY_RECIEVE_SUCCESS);
					sendToServiceCurrentClient(msg);
					XMPPMessageListener.sendResult(null, XMPPMessageListener.getInstance());

				}
				else
				{
					android.os.Message msg = android.os.Message.obtain(null, XMPPConstants.CMD_MESSAGE_LOAD_MORE_HISTORY_RECIEVE_SUCCESS, null);
					sendToServiceCurrentClient(msg);
				}

			}
		}
		catch (XMLException e)
		{
			MLog.e(TAG, e);
		}

		
	}

	/**
	 * Consumes every "feed" event. A repeated like from the same user on the same feed is dropped
	 * silently. Otherwise the JSON goes to the client.
	 */
	private static boolean parseFeedEventMessage(Message message)
	{
		if (message != null)
		{
			try
			{
				String event = message.getEvent();
				if (!StringUtil.isNull(event))
				{
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(event);

					String type = null;
					if (jsonObject.has("type"))
					{
						type = jsonObject.getString("type");
					}
					if ("feed".equals(type))
					{

						FeedNotificationModel feedNotificationModel = NotificationsParser.parseFeedNotification(jsonObject);
						if (feedsNotificationDB != null && feedsNotificationDB.containtsLikeFromSameUserOnSameFeed(feedNotificationModel))
						{
							return true;
						}
						else
						{
							XMPPServiceController.sendToServiceCurrentClient(android.os.Message.obtain(null,
									XMPPConstants.CMD_FEED, jsonObject));
							return true;
						}
					}

				}
			}
			catch (XMLException e)
			{
				MLog.e(TAG, e);
			}
			catch (JSONException e)
			{
				MLog.e(TAG, e);
			}

		}
		return false;
	}

	/**
	 * Unwraps result, then forwarded (urn:xmpp:forward:0), then message (jabber:client), and
	 * stores the inner message as history. Any missing layer ends processing quietly. No receipts,
	 * client acks or notifications are produced on this path.
	 */
	private static void processHistoryMessageEvent(Message message, GroupChatModel groupChatModel)
	{
		if (message == null)
			return;
		try
		{
			// get result extension from the message
			Element historyExtension;
			historyExtension = message.getChildrenNS("result", "urn:xmpp:mam:0");
			if (historyExtension == null)
				return;

			// get forwarded extension from result extension
			Element forwardedExtension = historyExtension.getChildrenNS("forwarded", "urn:xmpp:forward:0");
			if (forwardedExtension == null)
				return;

			// get actual message from forwarded extension
			Element childrenNS = forwardedExtension.getChildrenNS("message", "jabber:client");
			if (childrenNS == null)
				return;

			Message forwardedMessage = new Message(childrenNS);

			//Check if the message is a MUC message, i.e. groupChatMessage
			//check if to equals from
			JID toJID = forwardedMessage.getTo();
			JID formJid = forwardedMessage.getFrom();

			// The from JID is checked second, so when both ends are rooms, the sender's room wins.
			// The room is registered in the session if it is new.
			if (ChatModelController.isRoom(toJID))
			{
				groupChatModel = getGroupChatModel(toJID);
			}
			if (ChatModelController.isRoom(formJid))
			{
				groupChatModel = getGroupChatModel(formJid);
			}

			if (StringUtil.notNull(toJID) && toJID.equals(formJid))
				return;

			String body = forwardedMessage.getBody();
			if (StringUtil.notNull(body))
			{

				MessageExtras messageExtras = XMPPMessageListener.getInstance().new MessageExtras();
				updateMessageExtras(forwardedMessage, messageExtras);

				// Make a new ChatMessage
				String messageId = messageExtras.messageID;
				ChatMessage chatMessage = XMPPMessageListenerUtils.createMessageChat(formJid, toJID, body,
						XMPPMessageListener.getInstance().getDefaultMessageStatus(), messageId, false, messageExtras.type);

				if (chatMessage != null)
				{
					boolean fromIsMe = CurrentSessionController.isMe(formJid);
					RequestChatHistoryController
							.setHistoryMessageStatus(chatMessage, formJid, messageExtras.type, fromIsMe);

					boolean delayMessage = XMPPMessageListener.initMessageRemoteTime(forwardedMessage, messageExtras, chatMessage);
					// Unlike processMessage, only a delay stamp raises the status to SENDED here.
					// The history status set just above stands otherwise.
					if (delayMessage && chatMessage.getDeliveryStatus() <= XMPPConstants.MESSAGE_STATUS_SENDED)
					{
						chatMessage.setDeliveryStatus(XMPPConstants.MESSAGE_STATUS_SENDED);
					}

					if (groupChatModel != null && !fromIsMe)
					{
						XMPPMessageListener.initMessageRemoteUse(groupChatModel, forwardedMessage, chatMessage);
						XMPPMessageListener.checkIsforMe(chatMessage, groupChatModel);
					}

					// Guest-chat senders are always taken from the resource, which overrides any
					// sender found through the room model.
					if(StringUtil.isGuestChat(formJid)) {
						setSenderJidByResource(chatMessage);
					}
					// Passing true skips processEventMessage and writes to the history store.
					addMessageToSystem(chatMessage, groupChatModel, true);
				}
			}

		}
		catch (XMLException e)
		{
			MLog.e(TAG, e);
		}
	}

	/**
	 * Returns the session's model for the room, creating and registering an empty one when none
	 * exists. Null input gives null.
	 */
	private static GroupChatModel getGroupChatModel(JID roomJID)
	{
		if (roomJID == null)
			return null;
		GroupChatModel groupChatModel = CurrentSessionController.getGroupChatModel(roomJID);
		if (groupChatModel == null)
		{
			groupChatModel = new GroupChatModel(roomJID);
			CurrentSessionController.putGroupChatModel(getService(), groupChatModel);
		}

		return groupChatModel;
	}

	/**
	 * Dispatch order matters: an archive result is treated as history before the "fin" check, and
	 * only plain stanzas reach processMessage. A null message matches none of the branches and is
	 * ignored.
	 */
	public static void processMessageEvent(MessageModule.AbstractMessageEvent be, GroupChatModel groupChatModel) throws XMLException
	{

		Message message;
		message = be.getMessage();
		if (isHistoryMessage(message))
		{
			processHistoryMessageEvent(message, groupChatModel);
		}
		else if (isFinalMessage(message))
		{
			processFinalMessageEvenet(message);
		}
		else if (message != null)
		{
			processMessage(message, groupChatModel, false);
		}

	}

	/**
	 * Shows one notification per "item" under the event's first child, tagged with that child's
	 * nodeid. Within an item, the last body, action and actor element each win. An item without a
	 * body passes null content.
	 */
	private static void processPubSubEvent(Element pubSubEvent) throws XMLException
	{
		if (pubSubEvent == null)
		{
			return;
		}

		XMPPService service = getService();
		if (service == null)
			return;

		Element items = pubSubEvent.getFirstChild();
		if (items == null)
			return;

		String nodeID = items.getAttribute("nodeid");

		for (Element oneItem : items.getChildren("item"))
		{
			String itemID = oneItem.getAttribute("id");
			ContentData contentData = null;
			String action = null;
			JIDObject actor = null;

			for (Element oneElement : oneItem.getChildren("body"))
			{
				if (oneElement != null)
				{
					contentData = ContentDataController.createContentData(oneElement.getValue(), null, null);
				}
			}
			for (Element oneElement : oneItem.getChildren("action"))
			{
				if (oneElement != null)
				{
					action = oneElement.getValue();
				}
			}
			for (Element oneElement : oneItem.getChildren("actor"))
			{
				if (oneElement != null)
				{
					actor = parseActor(oneElement);
				}
			}
			service.showMessageEventNotification(nodeID, itemID, contentData, action, actor);
		}

	}

	/**
	 * Reads the room's jid, name, subscription and id from the event's first child. A "none"
	 * subscription removes a known room and is ignored for an unknown one. Any other value saves
	 * and joins the room. The notification's flags are whether the subscription is exactly
	 * "subscribed" and whether it is exactly "none".
	 */
	private static void processMucEvent(Element pubSubEvent) throws XMLException
	{
		if (pubSubEvent == null)
		{
			return;
		}

		XMPPService service = getService();
		if (service == null)
			return;

		Element items = pubSubEvent.getFirstChild();
		if (items == null)
			return;

		String roomJid = items.getAttribute("jid");
		String roomName = items.getAttribute("name");
		String subscription = items.getAttribute("subscription");
		Integer roomId = StringUtil.convertStringToInt(items.getAttribute("id"));
		boolean subscriptionIsNone = "none".equals(subscription);

		GroupChatModel groupChatModel = CurrentSession.getGroupChatModelByRoomJID(BareJID.bareJIDInstance(roomJid));
		if(subscriptionIsNone && groupChatModel == null)
			return;

		if (subscriptionIsNone)
		{
			removeGroupChat(service, roomJid);
		}
		else
		{
			saveGroupChat(service, roomJid, roomName, roomId);
		}

		JIDObject actor = null;

		for (Element oneElement : items.getChildren("actor"))
		{
			if (oneElement != null)
			{
				actor = parseActor(oneElement);
			}
		}

		service.showInvitationRemoveToGroupChatNotification(actor, roomJid, roomName, "subscribed".equals(subscription),
				"none".equals(subscription));

	}

	/**
	 * Registers the room, tells the client a group chat was added, then joins it. A failed join is
	 * only logged, and the room stays registered. A null id or jid does nothing.
	 */
	private static void saveGroupChat(Context context, String roomJid, String roomName, Integer roomId)
	{
		if(StringUtil.isNull(roomId) || StringUtil.isNull(roomJid))
			return;
		GroupChatModel groupChatModel = new GroupChatModel(JID.jidInstance(roomJid), roomName);
		groupChatModel.setRoomId(roomId);
		CurrentSession.putGroupChat(context, groupChatModel);
		android.os.Message msg = android.os.Message.obtain(null, XMPPConstants.CMD_GROUPCHAT_ADD);
		sendToServiceCurrentClient(msg);
		try
		{
			MultiUserChatTask.joinRoom(groupChatModel);
		}
		catch (JaxmppException e)
		{
			MLog.e(TAG, e);
		}
	}

	/**
	 * Removal caused by losing membership. The client receives the kicked-out code.
	 */
	public static void removeGroupChat(Context context, String roomJid)
	{
		removeGroupChat(context, roomJid, XMPPConstants.CMD_GROUPCHAT_KICKED_OUT);
	}

	/**
	 * Drops the room from the session and deletes its stored messages, then sends cmd with the
	 * room JID string to the client. A null roomJid does nothing.
	 */
	public static void removeGroupChat(Context context, String roomJid, Integer cmd)
	{
		if(StringUtil.isNull(roomJid))
			return;
		BareJID roomBareJID = BareJID.bareJIDInstance(roomJid);
		CurrentSession.removeGroupChatModel(context, roomBareJID);
		MessageDBController.removeMessageOfUser(context, JID.jidInstance(roomJid));
		android.os.Message msg = android.os.Message.obtain(null, cmd, roomJid);
		sendToServiceCurrentClient(msg);
	}

	/**
	 * Same removal as kick-out, but the client receives the close code.
	 */
	public static void closeGroupChat(Context context, String roomJid)
	{
		removeGroupChat(context, roomJid, XMPPConstants.CMD_GROUPCHAT_CLOSE);
	}
	/**
	 * Reads node, name, subscription and the last actor from the event's first child and only
	 * shows a notification. Neither the session nor the store is changed.
	 */
	private static void processGroupPusubEvent(Element pubSubEvent) throws XMLException
	{
		if (pubSubEvent == null)
		{
			return;
		}

		XMPPService service = getService();
		if (service == null)
			return;

		Element items = pubSubEvent.getFirstChild();
		if (items == null)
			return;

		String groupId = items.getAttribute("node");
		String groupName = items.getAttribute("name");
		String subscription = items.getAttribute("subscription");

		JIDObject actor = null;

		for (Element oneElement : items.getChildren("actor"))
		{
			if (oneElement != null)
			{
				actor = parseActor(oneElement);
			}
		}

		service.showInvitationRemoveToGroupNotification(actor, groupId, groupName, "subscribed".equals(subscription),
				"none".equals(subscription));

	}

	/**
	 * Builds a JIDObject from the "jid" attribute and the last "name" and "avatar" children.
	 * Returns null when the element or its jid attribute is missing. The avatar text is passed on
	 * unchanged.
	 */
	private static JIDObject parseActor(Element contentDataElement) throws XMLException
	{
		JIDObject jidObject = null;
		if (contentDataElement == null)
		{
			return null;
		}

		String jid = contentDataElement.getAttribute("jid");
		if (jid != null)
		{

			String name = null;

			for (Element oneElement : contentDataElement.getChildren("name"))
			{
				name = oneElement.getValue();
			}
			String avatarBase64 = null;
			for (Element oneElement : contentDataElement.getChildren("avatar"))
			{
				avatarBase64 = oneElement.getValue();
			}

			jidObject = new JIDObject(jid, name, avatarBase64);
		}

		return jidObject;
	}

	/**
	 * Per-stanza values read from the body element by updateMessageExtras. It is an inner class,
	 * so it is created through an XMPPMessageListener instance. messageTimeValue is the truncated
	 * numeric form of messageTime, and 0 when the time is absent.
	 */
	protected class MessageExtras
	{
		protected String messageID;
		protected String type;
		protected String originalBody;
		protected String messageTime;
		protected Long messageTimeValue;
	}
}
