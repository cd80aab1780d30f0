/*
 * The constructor registers the request with RequestChatHistoryManager, which supplies the query
 * id and remembers whether the request is a refresh. It also resolves the room model when the
 * participant is a conference JID. doInBackground attaches resultListener to incoming messages and
 * sends the query IQ with this task as its callback. It then waits up to 60 seconds on the
 * awaitResult permit from XMPPAsyncTask, and detaches the listener on every path. While it waits,
 * resultListener passes each archived message carrying this query id to XMPPMessageListener.
 * onSuccess reads the closing fin element, tells the manager whether the archive is complete,
 * clears stored history messages and notifies the current client.
 */
package com.caltevan.akario.asynctasks;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.group_chats.manager.RequestChatHistoryManager;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.akario.xmpp.listeners.XMPPMessageListener;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.Listener;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Asks the message archive (XEP-0313, urn:xmpp:mam:2 as the server speaks it) for the history
 * with one user, or of one room, between two times (0 = open), at most count messages, paged with
 * after/before. Each archived message is handled as a history message by the message listener;
 * the end of the query gives 211 (+205 without obj) for a refresh, 212 for an older page, and
 * 1101, or 1102 when the query failed.
 */
public class RequestChatHistoryTask extends XMPPAsyncTask<Object, Void, Boolean> {

    /**
     * This one namespace is used to build the query and to find both the result and fin elements.
     */
    private static final String MAM_XMLNS = "urn:xmpp:mam:2";

    private final JID participant;
    private final long startTime;
    private final long endTime;
    private final int count;
    private final String after;
    private final String before;
    /**
     * The same id goes into the query and is checked on every result, so concurrent history
     * queries do not pick up each other's messages.
     */
    private final String queryId;
    private final GroupChatModel groupChatModel;

    public RequestChatHistoryTask(Messenger callbackMessenger, JID participant, long startTime, long endTime,
                                  boolean refresh, int count, String after, String before, String queryId) {
        super(callbackMessenger);
        this.participant = participant;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.after = after;
        this.before = before;
        // The manager's return value, not the argument, becomes the id. The refresh flag is stored
        // there and read back in onSuccess.
        this.queryId = RequestChatHistoryManager.getInstance().addRequest(queryId, refresh);
        // A conference JID the session has no model for gives null. The query is then built like a
        // one-to-one query, with a with field.
        this.groupChatModel = StringUtil.isConferenceJid(participant)
                ? CurrentSession.getGroupChatModelByRoomJID(participant.getBareJid()) : null;
    }

    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_REQUEST_CHAT_HISTORY_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_REQUEST_CHAT_HISTORY_FAIL;
    }

    // Archived messages come in before the query's result, each wrapped in a <result queryid>.
    private final Listener<BaseEvent> resultListener = new Listener<BaseEvent>() {
        @Override
        public void handleEvent(BaseEvent be) throws JaxmppException {
            Message message = ((MessageModule.AbstractMessageEvent) be).getMessage();
            Element result = message == null ? null : message.getChildrenNS("result", MAM_XMLNS);
            // Messages without a result element, or those belonging to another query, are ignored.
            // This covers live chat that arrives during the query.
            if (result == null || !queryId.equals(result.getAttribute("queryid"))) {
                return;
            }
            Element forwarded = result.getChildrenNS("forwarded", "urn:xmpp:forward:0");
            List<Element> archived = forwarded == null ? null : forwarded.getChildren("message");
            if (archived == null || archived.isEmpty()) {
                return;
            }
            // Only the first forwarded message is used, as a stanza the listener can read.
            Message archivedMessage = new Message(archived.get(0));
            // My own receipts only repeat the read state of the other side's messages.
            if (isMyReceipt(archivedMessage)) {
                return;
            }
            // The true flag has the listener handle the message as history.
            XMPPMessageListener.processMessage(archivedMessage, groupChatModel, true);
        }
    };

    @Override
    protected Boolean doInBackground(Object... params) {
        Jaxmpp connection = CurrentSession.getConnection();
        // Without a live connection the failure is reported and the task ends without sending
        // anything.
        if (connection == null || !connection.isConnected()) {
            reportError();
            return false;
        }
        // The listener is attached before sending, because archived messages arrive ahead of the
        // IQ's answer.
        connection.addListener(MessageModule.MessageReceived, resultListener);
        try {
            if (!ConnectionController.sendPacket(createQuery(), this)) {
                reportError();
                return false;
            }
            // Returns false if no permit arrives within 60 seconds. The Boolean goes to the empty
            // onPostExecute, so the client hears only through onSuccess and reportError.
            return awaitResult.tryAcquire(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
            reportError();
            return false;
        } finally {
            // Detaching on every path, including a timeout, means results that arrive later are no
            // longer handled by this task.
            connection.removeListener(MessageModule.MessageReceived, resultListener);
        }
    }

    @Override
    public void onSuccess(Stanza responseStanza) throws JaxmppException {
        Element fin = responseStanza == null ? null : responseStanza.getChildrenNS("fin", MAM_XMLNS);
        // The archive counts as complete only if fin exists and its complete attribute parses as
        // true, in any case. A missing attribute reads as false.
        boolean complete = fin != null && Boolean.parseBoolean(fin.getAttribute("complete"));
        RequestChatHistoryManager manager = RequestChatHistoryManager.getInstance();
        manager.checkFinalMessage(queryId, complete);
        MessageDBController.clearHistoryMessage(getService());
        // A refresh sends two messages to the client, while an older page sends one.
        if (manager.getRequestIsRefresh(queryId)) {
            sendToServiceCurrentClient(android.os.Message.obtain(null, XMPPConstants.CMD_MESSAGE_HISTORY_RECIEVE_SUCCESS));
            sendToServiceCurrentClient(android.os.Message.obtain(null, XMPPConstants.CMD_MESSAGE_RECIEVE_SUCCESS));
        } else {
            sendToServiceCurrentClient(android.os.Message.obtain(null, XMPPConstants.CMD_MESSAGE_LOAD_MORE_HISTORY_RECIEVE_SUCCESS));
        }
        // The base handling runs only after the manager and the client have been updated.
        super.onSuccess(responseStanza);
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }

    private boolean isMyReceipt(Message message) throws JaxmppException {
        List<Element> bodies = message.getChildren("body");
        String type = bodies == null || bodies.isEmpty() ? null : bodies.get(0).getAttribute("type");
        JID from = message.getFrom();
        // True only for sent, received or read bodies whose sender's bare JID is the current
        // user's. A false result lets a read receipt from the other side through.
        return ("sent".equals(type) || "received".equals(type) || "read".equals(type))
                && from != null && CurrentSession.getCurrentUser() != null
                && from.getBareJid().equals(CurrentSession.getCurrentUser().getBareJID());
    }

    /**
     * {@code <iq type="set" [to=room]><query xmlns="urn:xmpp:mam:2" queryid=".."><x
     * xmlns="jabber:x:data" type="submit">FORM_TYPE, with, start, end</x><set
     * xmlns="http://jabber.org/protocol/rsm">max, after, before</set></query></iq>}
     */
    private IQ createQuery() throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        Element query = new DefaultElement("query", null, MAM_XMLNS);
        query.setAttribute("queryid", queryId);
        Element form = new DefaultElement("x", null, "jabber:x:data");
        form.setAttribute("type", "submit");
        form.addChild(field("FORM_TYPE", MAM_XMLNS));
        // A room query is addressed to the room and has no with field. A one-to-one query goes to
        // the user's own archive, filtered by the peer's bare JID. With neither, the query is left
        // unnarrowed.
        if (groupChatModel != null) {
            iq.setTo(JID.jidInstance(participant.getBareJid()));
        } else if (participant != null) {
            form.addChild(field("with", participant.getBareJid().toString()));
        }
        // A value of 0 or less leaves that time bound out of the form.
        if (startTime > 0) {
            form.addChild(field("start", StringUtil.formatXmppTime(startTime)));
        }
        if (endTime > 0) {
            form.addChild(field("end", StringUtil.formatXmppTime(endTime)));
        }
        query.addChild(form);
        // The paging set is added only when one of its values is present. For example, count = 50
        // alone gives a set with only max 50.
        if (count > 0 || after != null || before != null) {
            Element set = new DefaultElement("set", null, "http://jabber.org/protocol/rsm");
            if (count > 0) {
                set.addChild(new DefaultElement("max", String.valueOf(count), null));
            }
            if (after != null) {
                set.addChild(new DefaultElement("after", after, null));
            }
            if (before != null) {
                set.addChild(new DefaultElement("before", before, null));
            }
            query.addChild(set);
        }
        iq.addChild(query);
        return iq;
    }

    /**
     * Builds one data-form field: a var attribute and a single value child.
     */
    private static Element field(String var, String value) throws JaxmppException {
        Element field = new DefaultElement("field", null, null);
        field.setAttribute("var", var);
        field.addChild(new DefaultElement("value", value, null));
        return field;
    }
}
