/*
 * Drives a conversation screen built on FragmentMedia. loadMessages rebuilds the adapter's list
 * from the local store plus the messages still being sent, sorted by time and cut to the newest
 * shownCount. Sending adds a message to sendingMessages and passes it to ConnectionController;
 * send results, history answers and new messages all lead back to loadMessages. While resumed,
 * this chat is CurrentSession's current chat. Pulling down first widens the window over stored
 * messages, then asks the service for an older history page.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.controller.FileModelController;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileType;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.MLog;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.SandboxSharedPreferences;
import com.tordabex.sandbox.controllers.EventMessageController;
import com.tordabex.sandbox.controllers.GroupChatRequestController;
import com.tordabex.sandbox.controllers.MemberController;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.adapters.ChatRecyclerAdapter;
import com.tordabex.sandbox.ui.views.InputBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.JID;

/**
 * A one-to-one or group conversation, read from argument "fragment_object" (a ChatModel or
 * GroupChatModel). Messages come from the local store, newest last, with date headers and
 * delivery states; they go out through ConnectionController; opening the chat marks its
 * messages read. Pulling down shows older messages, from the store and then from the server's
 * history.
 */
public class FragmentChat extends FragmentMedia implements InputBar.TextInputListener, InputBar.ImageInputListener,
        InputBar.VideoInputListener, InputBar.LocationListener, ChatRecyclerAdapter.AvatarClickCallBackListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = FragmentChat.class.getSimpleName();
    /**
     * Step used both to widen the local window and as the size of a history page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Orders messages by timestamp only. Collections.sort is stable, so messages with equal
     * timestamps keep their merge order.
     */
    private static final Comparator<ChatMessage> BY_TIME = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            return Long.compare(lhs.getTimeStampValue(), rhs.getTimeStampValue());
        }
    };

    private ChatModel chatModel;
    private boolean isGroupChat;
    /**
     * Backing list of ChatRecyclerAdapter. loadMessages replaces it as a whole each time.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    // sent messages not yet in the store, shown until they are
    private final Map<String, ChatMessage> sendingMessages = new LinkedHashMap<>();
    // how many of the newest messages are shown, and how many are stored
    private int shownCount = PAGE_SIZE;
    /**
     * Set to the size of the merged list in loadMessages, so it also counts messages still being
     * sent. onRefresh compares it with shownCount.
     */
    private int storedCount;

    private SwipeRefreshLayout srl_messages;
    private RecyclerView rv_messages;
    private ChatRecyclerAdapter adapter;
    private ProgressBar pb_upload;
    private InputBar inputBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing argument or a null value finishes the activity, and the later callbacks then
        // return early on the null chatModel.
        chatModel = args == null ? null : (ChatModel) args.getSerializable("fragment_object");
        if (chatModel == null) {
            activity.finish();
            return;
        }
        isGroupChat = chatModel instanceof GroupChatModel;
        // Only group chats get the options menu with the group detail item.
        setHasOptionsMenu(isGroupChat);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        srl_messages = (SwipeRefreshLayout) view.findViewById(R.id.srl_messages);
        rv_messages = (RecyclerView) view.findViewById(R.id.rv_messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Stacking from the end keeps a short conversation at the bottom, next to the input bar.
        layoutManager.setStackFromEnd(true);
        rv_messages.setLayoutManager(layoutManager);
        adapter = new ChatRecyclerAdapter(this, messages);
        rv_messages.setAdapter(adapter);
        pb_upload = (ProgressBar) view.findViewById(R.id.pb_upload);
        // The InputBar gets this fragment as its text, image, video and location listener. The
        // null arguments are callbacks this screen does not supply.
        inputBar = new InputBar(view, sendFileHandler, this, this, this, null, this, null, null, null, null, false);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        srl_messages.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatModel == null) {
            return;
        }
        // the group was left from its detail screen
        if (isGroupChat && CurrentSession.getGroupChatModelByRoomJID(chatModel.getBareJID()) == null) {
            activity.finish();
            return;
        }
        setTitle(getChatName());
        // onPause clears this again, but only if the current chat is still this one.
        CurrentSession.setCurrentChatTo(chatModel);
        // Each resume reloads the messages and scrolls to the newest one.
        loadMessages(true);
        requestFromService();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The check keeps a chat that became current in the meantime from being unset.
        if (chatModel != null && chatModel.equals(CurrentSession.getCurrentChatTo())) {
            CurrentSession.setCurrentChatTo(null);
        }
    }

    // the service may be bound only after onResume
    @Override
    public void onServiceInitSuccess() {
        super.onServiceInitSuccess();
        // isAdded skips the requests when the service is bound after the fragment was detached.
        if (chatModel != null && isAdded()) {
            requestFromService();
        }
    }

    private void requestFromService() {
        // Group chats also ask for room info. Its answer updates the title through handleMessage.
        markMessagesRead();
        if (isGroupChat) {
            GroupChatRequestController.sendRequestGroupChatInfoMessage(baseActivity, (GroupChatModel) chatModel);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the group detail screen with the same chat model this screen was given.
        if (item.getItemId() == R.id.action_group_detail) {
            Bundle args = new Bundle();
            args.putSerializable("fragment_object", chatModel);
            DetailActivityNoCollapsing.openWithFragment(activity, FragmentGroupChatDetail.class.getName(), args, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleMessage(Message msg) {
        // Service messages can arrive before the view is built, or after the chat argument turned
        // out to be missing.
        if (chatModel == null || adapter == null) {
            return;
        }
        switch (msg.what) {
            // sent / not sent, one-to-one and group
            case XMPPConstants.CMD_MESSAGE_SEND_SUCCESS:
            case XMPPConstants.CMD_MESSAGE_SEND_FAIL:
            case XMPPConstants.CMD_GROUPMESSAGE_SEND_SUCCESS:
            case XMPPConstants.CMD_GROUPMESSAGE_SEND_FAIL:
                onSendResult(msg);
                break;
            // history: refresh done (205 follows), older page done or failed
            case XMPPConstants.CMD_MESSAGE_HISTORY_RECIEVE_SUCCESS:
            case XMPPConstants.CMD_MESSAGE_LOAD_MORE_HISTORY_RECIEVE_SUCCESS:
            case XMPPConstants.CMD_REQUEST_CHAT_HISTORY_FAIL:
                // Every history outcome stops the spinner and reloads without scrolling, so the
                // view stays near the older messages.
                srl_messages.setRefreshing(false);
                loadMessages(false);
                break;
            // kicked out of the group, or the group was closed
            case XMPPConstants.CMD_GROUPCHAT_KICKED_OUT:
            case XMPPConstants.CMD_GROUPCHAT_CLOSE:
                EventMessageController.dealWithGroupChatKickedOut(baseActivity, msg, chatModel.getBareJIDString());
                break;
            // group renamed, group info loaded
            case XMPPConstants.CMD_GROUPCHAT_NAME_UDDATE:
            case XMPPConstants.CMD_REQUEST_GROUP_CHAT_INFO_SUCCESS:
                // The title is recomputed from the session's group model, which holds the new
                // name.
                setTitle(getChatName());
                break;
        }
    }

    @Override
    public void onNewMessage() {
        super.onNewMessage();
        if (chatModel != null && isAdded()) {
            // The chat is open, so incoming messages scroll to the end and are marked read at
            // once.
            loadMessages(true);
            markMessagesRead();
        }
    }

    /**
     * A message the service could not send stays stored as unsent, to be resent from its row.
     * Unsent is written to the table only: the store keeps the highest status a message had in
     * this session, so an unsent status saved through it could never go back to sending.
     */
    private void onSendResult(Message msg) {
        if (msg.obj instanceof ChatMessage) {
            // The message leaves sendingMessages whatever the outcome, and the stored copy then
            // shows its state.
            sendingMessages.remove(((ChatMessage) msg.obj).getMessageID());
            if (msg.what == XMPPConstants.CMD_MESSAGE_SEND_FAIL || msg.what == XMPPConstants.CMD_GROUPMESSAGE_SEND_FAIL) {
                // Marks every message in the store that is still sending as unsent, not only the
                // one reported.
                MessageDBController.markAllSendingMessageToUnSend(context);
            }
        }
        // The reload also runs when obj is not a ChatMessage.
        loadMessages(false);
    }

    private String getChatName() {
        if (isGroupChat) {
            // Prefers the session's copy of the group, which carries renames, and falls back to
            // the model from the arguments.
            GroupChatModel sessionModel = CurrentSession.getGroupChatModelByRoomJID(chatModel.getBareJID());
            return (sessionModel != null ? sessionModel : chatModel).getDisplayName();
        }
        // One-to-one chats use the cached profile name when a profile exists.
        UserProfileModel profile = sandboxPreferences.getUserProfileWithJid(context, chatModel.getBareJIDString());
        return profile != null ? profile.getName() : chatModel.getDisplayName();
    }

    /**
     * Shows the newest shownCount messages of the conversation, with the ones still being sent.
     */
    private void loadMessages(boolean scrollToEnd) {
        RosterModel currentUser = CurrentSession.getCurrentUser();
        if (currentUser == null || adapter == null) {
            return;
        }
        // All stored messages of this conversation are read on each call and then trimmed in
        // memory.
        Collection<ChatMessage> stored = MessageDBController.getMessagesByLocalRemoteJid(context,
                currentUser.getBareJID(), chatModel.getJID());
        List<ChatMessage> all = new ArrayList<>();
        Set<String> storedIds = new HashSet<>();
        if (stored != null) {
            for (ChatMessage chatMessage : stored) {
                all.add(chatMessage);
                storedIds.add(chatMessage.getMessageID());
            }
        }
        for (Iterator<ChatMessage> iterator = sendingMessages.values().iterator(); iterator.hasNext(); ) {
            ChatMessage sending = iterator.next();
            // A sending message that is already in the store leaves the map, so it is not shown
            // twice.
            if (storedIds.contains(sending.getMessageID())) {
                iterator.remove();
            } else {
                all.add(sending);
            }
        }
        Collections.sort(all, BY_TIME);
        storedCount = all.size();
        messages.clear();
        // Keeps the newest shownCount entries. With 45 messages and shownCount 40, entries 5 to 44
        // are shown; with 12 messages, all 12 are shown.
        messages.addAll(all.subList(Math.max(0, all.size() - shownCount), all.size()));
        adapter.notifyDataSetChanged();
        if (scrollToEnd && !messages.isEmpty()) {
            rv_messages.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Unread messages from the other side are marked read by the service, which answers 209.
     */
    private void markMessagesRead() {
        // The read request is sent only when this chat has unread messages, so repeated calls cost
        // one count query.
        if (CurrentSession.getCurrentUser() != null
                && MessageDBController.getUnreadMessageCountByReceiver(context, chatModel.getJID()) > 0) {
            baseActivity.sendMessageToService(XMPPServiceController.createUpdateReceiveStatusMessage("read", chatModel.getJID()));
        }
    }

    @Override
    public void onRefresh() {
        // Example: with storedCount 45 and shownCount 40, shownCount becomes 60 and all 45
        // messages show locally. The next pull finds 45 not above 60 and asks the server.
        if (storedCount > shownCount) {
            shownCount += PAGE_SIZE;
            loadMessages(false);
            srl_messages.setRefreshing(false);
        } else {
            // the last page of the server's history before the oldest message shown
            long oldest = messages.isEmpty() ? System.currentTimeMillis() : messages.get(0).getTimeStampValue();
            // The window is widened before the answer arrives, so the older page fits when
            // handleMessage reloads.
            shownCount += PAGE_SIZE;
            // The spinner stays on until handleMessage gets the history answer or the failure.
            baseActivity.sendMessageToService(XMPPServiceController.createRequestChatHistoryMessage(
                    chatModel.getJID(), 0, oldest - 1, false, PAGE_SIZE, null, ""));
        }
    }

    /**
     * Fetches the history between two messages where some may be missing (a row's history
     * button). The message ids are this app's own, not the archive's, so the gap is asked by
     * time; the gap mark on the first message is cleared.
     */
    public void requestRefresh(long startTime, long endTime, String startMessageId, String endMessageId) {
        // The gap row is looked up by the start id. If no row is found, the history request still
        // goes out.
        ChatMessage gapMessage = MessageDBController.getMessageByPacketID(context, startMessageId);
        if (gapMessage != null) {
            // The gap mark is cleared before the request, so the row loses it even if the fetch
            // later fails.
            gapMessage.setIsGepMessage(0);
            MessageDBController.saveMessageToDB(context, gapMessage);
        }
        srl_messages.setRefreshing(true);
        // Asks for the bounded time range with 0 as the count, where onRefresh asks for one page
        // of PAGE_SIZE.
        baseActivity.sendMessageToService(XMPPServiceController.createRequestChatHistoryMessage(
                chatModel.getJID(), startTime, endTime, true, 0, null, null));
        // Redraws at once so the cleared gap mark shows.
        loadMessages(false);
    }

    private void send(ContentData contentData, FileModel fileModel) {
        // getCurrentUser is used without a null check here, so sending needs a logged-in session.
        JID me = CurrentSession.getCurrentUser().getJID();
        // The message starts with status none and a random UUID as its id. That id keys
        // sendingMessages and matches the stored copy in loadMessages.
        ChatMessage chatMessage = new ChatMessage(me, chatModel.getJID(), me, contentData, XMPPConstants.MESSAGE_STATUS_NONE, 0,
                System.currentTimeMillis(), UUID.randomUUID().toString(), fileModel);
        sendingMessages.put(chatMessage.getMessageID(), chatMessage);
        // routes the message to the user or to the room
        ConnectionController.reSendChatMessage(chatMessage);
        // Scrolls to the message that was just sent.
        loadMessages(true);
    }

    //region InputBar
    @Override
    public String getListenerId() {
        return TAG;
    }

    @Override
    public void sendTextByInputBar(String text) {
        // Null, empty or whitespace-only text is not sent.
        if (StringUtil.isNull(text) || text.trim().isEmpty()) {
            return;
        }
        send(ContentDataController.createMessageContentData(text, null), new FileModel());
        // The input is cleared only after a message has been sent.
        inputBar.setTextInput("");
    }

    // the chat offers no mentions, so the text callbacks need nothing
    @Override
    public void onTextDelete(int startIndex, int endIndex) {
    }

    @Override
    public void onLeftTextDelete(int startIndex, int count) {
    }

    @Override
    public void onTextAdded(int start, int count, String addedText) {
    }

    @Override
    public void onTextAdd(int start, int count) {
    }

    @Override
    public void onInputAt(int position) {
    }

    @Override
    public void sendImage() {
        // The picker dialog comes from FragmentMedia, which leads on to the upload callbacks
        // below.
        pictureSourcePickerDialog().show();
    }

    @Override
    public void sendVideo() {
        videoSourcePickerDialog().show();
    }

    /**
     * Shares the last location fix of this device.
     */
    @Override
    public void selectLocation() {
        SandboxSharedPreferences preferences = SandboxSharedPreferences.getInstance(context);
        double latitude = preferences.getLatitude();
        double longitude = preferences.getLongitude();
        // Coordinates of exactly 0,0 are treated as no stored fix, so a snack shows instead of a
        // message.
        if (latitude == 0 && longitude == 0) {
            SnackUtils.showSnackToast(parentView, R.string.str_location_unknown, false);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Location content is JSON holding the service type and both coordinates.
            json.put(ContentData.SERVICE, ContentData.ContentType.TYPE_LOCATION.toString());
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            send(ContentDataController.createContentData(json, "message"), new FileModel());
        } catch (JSONException e) {
            MLog.e(TAG, e);
        }
    }
    //endregion

    //region media
    @Override
    protected void addNewFileAttachment(String path, String mimeType) {
        // The upload target is the room id for a group chat and the peer's user id for a
        // one-to-one chat, or 0 when no cached profile exists.
        int targetId = 0;
        if (isGroupChat) {
            targetId = ((GroupChatModel) chatModel).getRoomId();
        } else {
            UserProfileModel profile = sandboxPreferences.getUserProfileWithJid(context, chatModel.getBareJIDString());
            targetId = profile == null ? 0 : profile.getUser_id();
        }
        pb_upload.setProgress(0);
        // The progress bar is reset and shown here, and hidden again when the upload finishes or
        // fails.
        ViewController.showView(pb_upload);
        sendFile(path, mimeType, isGroupChat ? TargetType.ChatGroup : TargetType.Person, targetId,
                String.valueOf(CurrentSession.getCurrentRestUserId()), FileType.File);
    }

    @Override
    protected void handleMediaUploadProgress(FileModel fileModel) {
        // Casts to UploadFileModel, so the progress callback must be given an upload model.
        pb_upload.setProgress(((UploadFileModel) fileModel).getProgress());
    }

    /**
     * The uploaded file goes out as a file share, or as a voice message for audio.
     */
    @Override
    protected void onUploadFinished(FileModel fileModel) {
        ViewController.hideView(pb_upload);
        UploadFileModel upload = (UploadFileModel) fileModel;
        File file = new File(upload.getFilePath());
        // The type is decided by MIME type: audio goes out as push-to-talk, anything else as a
        // file.
        boolean isAudio = FileModelController.getMediaFileTypeFromMIME(upload.getMimeType()) == FileModelController.MEDIA_AUDIO;
        try {
            JSONObject json = new JSONObject();
            json.put(ContentData.SERVICE, (isAudio ? ContentData.ContentType.TYPE_PUSH_TO_TALK
                    : ContentData.ContentType.TYPE_FILE).toString());
            json.put("url", upload.getUrl());
            json.put("type", upload.getMimeType());
            json.put("filename", file.getName());
            // size is the length in bytes of the local file at the uploaded path.
            json.put("size", file.length());
            // The upload model is attached as the file model of the message that is sent.
            send(ContentDataController.createContentData(json, "message"), upload);
        } catch (JSONException e) {
            MLog.e(TAG, e);
        }
    }

    @Override
    protected void onUploadFailed(String errorMsg, FileModel fileModel) {
        super.onUploadFailed(errorMsg, fileModel);
        ViewController.hideView(pb_upload);
    }

    @Override
    protected void audioRecordTaskFinished() {
        // Hides the recorder once recording ends.
        inputBar.setAudioRecorderVisibility(View.GONE);
    }
    //endregion

    @Override
    public void onAvatarClick(RosterModel rosterModel) {
        if (rosterModel != null) {
            // The profile comes from the cache and may be null; it is passed to openMemberProfile
            // as it is.
            UserProfileModel profile = sandboxPreferences.getUserProfileWithJid(context, rosterModel.getBareJIDString());
            MemberController.openMemberProfile(context, profile, null);
        }
    }
}
