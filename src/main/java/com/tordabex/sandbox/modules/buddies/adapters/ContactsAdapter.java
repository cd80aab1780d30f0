/*
 * Feeds a RecyclerView with member rows and handles the network replies for adding and accepting
 * buddies. The constructor used decides the rows: the four-argument one forces every row into the
 * create-chat layout. The other constructors pick a request row for MemberRequestModel items and a
 * plain contact row for anything else. Each holder is handed this adapter, which implements
 * NetworkResponseInterface. Replies arriving here update the model in place and refresh the whole
 * list. After an acceptance, they also store a local greeting message, register the chat if it is
 * new, save the friend in CurrentSession and open the chat.
 */
package com.tordabex.sandbox.modules.buddies.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.db.models.ReviewedContactsRequestDB;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.BuddyRequestType;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.MemberModel;
import com.caltevan.models.MemberRequestModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.network.parsers.UserProfileParser;
import com.caltevan.utils.GetResourceUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.MembersInterface;
import com.tordabex.sandbox.callbacks.RecyclerViewOnItemClickInterface;
import com.tordabex.sandbox.controllers.ChatController;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.modules.buddies.viewHolders.ContactRequestViewHolder;
import com.tordabex.sandbox.modules.buddies.viewHolders.ContactViewHolder;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.viewHolders.CreateChatViewHolder;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.JID;

public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements NetworkResponseInterface {

    private static final int TYPE_CONTACT = 1;
    private static final int TYPE_CONTACT_REQUEST = 2;
    private static final int TYPE_CREATE_CHAT = 3;
    /**
     * Zero lets getItemViewType choose per item. TYPE_CREATE_CHAT, set by the four-argument
     * constructor, overrides that choice for every position.
     */
    public int viewType = 0;
    private final List<? extends MemberModel> items;
    protected BaseActivity baseActivity;
    protected LayoutInflater inflater;
    protected RecyclerViewOnItemClickInterface recyclerViewOnItemClickInterface;
    private MembersInterface membersInterface;
    /**
     * Only the four-argument constructor sets this. When it is null, a fresh
     * ReviewedContactsRequestDB is built from baseActivity when needed.
     */
    private ReviewedContactsRequestDB reviewedContactsRequestDB;

    public ContactsAdapter(BaseActivity baseActivity, List<? extends MemberModel> items) {
        this.baseActivity = baseActivity;

        inflater = LayoutInflater.from(this.baseActivity);

        this.items = items;
    }

    public ContactsAdapter(BaseActivity baseActivity, List<? extends MemberModel> items, MembersInterface membersInterface, ReviewedContactsRequestDB reviewedContactsRequestDB) {
        this.baseActivity = baseActivity;

        inflater = LayoutInflater.from(this.baseActivity);

        this.items = items;
        this.membersInterface = membersInterface;
        this.viewType = TYPE_CREATE_CHAT;
        this.reviewedContactsRequestDB = reviewedContactsRequestDB;
    }

    public ContactsAdapter(BaseActivity baseActivity, List<? extends MemberModel> items, RecyclerViewOnItemClickInterface recyclerViewOnItemClickInterface) {
        this.baseActivity = baseActivity;

        inflater = LayoutInflater.from(this.baseActivity);

        this.items = items;
        this.recyclerViewOnItemClickInterface = recyclerViewOnItemClickInterface;
    }

    @Override
    public int getItemViewType(int position) {
        MemberModel memberModel = getItem(position);
        // Example: with viewType 0, a MemberRequestModel yields TYPE_CONTACT_REQUEST. Any other
        // model, or a null from an out-of-range position, fails the instanceof check and yields
        // TYPE_CONTACT.
        return (viewType == TYPE_CREATE_CHAT) ? TYPE_CREATE_CHAT : (memberModel instanceof MemberRequestModel) ? TYPE_CONTACT_REQUEST : TYPE_CONTACT;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactViewHolder holder = null;

        switch (viewType) {
            case TYPE_CONTACT: {
                View view = inflater.inflate(R.layout.item_contact_list, parent, false);
                holder = new ContactViewHolder(view, baseActivity, this);
            }
            break;
            case TYPE_CONTACT_REQUEST: {
                View view = inflater.inflate(R.layout.item_contact_request, parent, false);
                // Request rows also get the click callback. Only the three-argument constructor
                // sets it; otherwise it is null.
                holder = new ContactRequestViewHolder(view, baseActivity, this, recyclerViewOnItemClickInterface);
            }
            break;
            case TYPE_CREATE_CHAT: {
                View view = inflater.inflate(R.layout.create_chat_view_holder, parent, false);
                holder = new CreateChatViewHolder(view, baseActivity, this, membersInterface);
            }
            break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.setModel(getItem(position));
        // The holder also receives the item above it, at position - 1, so it can compare
        // neighbouring rows. For position 0, this asks getItem for index -1.
        holder.updateView(position, getItem(position - 1));
    }

    protected MemberModel getItem(int position) {
        // Positions rejected by CollectionUtils.validPosition return null instead of throwing, so
        // callers must handle a null model.
        return !CollectionUtils.validPosition(items, position) ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    @Override
    public void onSuccess(String TAG, Object model, JSONArray jsonArray) {
        if ("accept_buddy".equals(TAG)) {
            if (model instanceof MemberRequestModel) {
                MemberRequestModel memberRequestModel = (MemberRequestModel) model;
                // The request object in the list is changed in place, so notifyDataSetChanged
                // redraws its row in the accepted state before any chat work starts.
                memberRequestModel.setRequestType(BuddyRequestType.accepted);
                notifyDataSetChanged();

                UserProfileModel profile = ((MemberRequestModel) model).getProfile();
                String jid = profile.getJid();
                // No chat can be addressed without a JID, so the basic profile is fetched with
                // this adapter as the callback. The verify_basic_profile branch below parses such
                // a profile and opens the chat from it.
                if (TextUtils.isEmpty(jid)) {
                    UserProfileRequests.retrieveBasicProfile(baseActivity, this, profile.getUser_id());
                } else {
                    // The stored invitation is removed only on this branch.
                    (reviewedContactsRequestDB != null ? reviewedContactsRequestDB : new ReviewedContactsRequestDB(baseActivity)).deleteInvitation(profile.getUser_id());
                    createAndOpenChat(jid, profile);
                }
            }
        }
    }

    @Override
    public void onSuccess(String TAG, Object model, JSONObject jsonObject) {
        if ("add_buddy".equals(TAG)) {
            if (model instanceof MemberRequestModel) {
                MemberRequestModel memberRequestModel = (MemberRequestModel) model;
                // The asker is set to the current REST user id, so the pending request is recorded
                // as coming from the current user.
                memberRequestModel.setRequestType(BuddyRequestType.pending);
                memberRequestModel.setAsk_user_id(CurrentSession.getCurrentRestUserId());
            }

            // The list is refreshed even when the model is not a MemberRequestModel.
            notifyDataSetChanged();
        } else if ("verify_basic_profile".equals(TAG)) {
            UserProfileModel userProfileModel = UserProfileParser.parseProfile(baseActivity, jsonObject);
            String jid = userProfileModel.getJid();
            createAndOpenChat(jid, userProfileModel);
        }
    }

    private void createAndOpenChat(String jid, UserProfileModel profile) {
        // Does nothing unless there is a non-empty JID and a profile, so a parsed profile without
        // a JID opens no chat.
        if (!TextUtils.isEmpty(jid) && profile != null) {
            // The greeting is stored as an already-read message from the current user to the new
            // contact. It gets a fresh random id and the session's message counter.
            ChatMessage message = new ChatMessage(CurrentSession.getCurrentUser().getJID(), JID.jidInstance(jid), CurrentSession.getCurrentUser().getJID(),
                    ContentDataController.createMessageContentData(GetResourceUtil.getString(baseActivity, R.string.str_accept_request_message), null),
                    XMPPConstants.MESSAGE_STATUS_READED, 1, CurrentSession.getMessageCounter(), UUID.randomUUID().toString(), new FileModel());
            message.setTimeStamp(System.currentTimeMillis());

            // The message is saved first. Its remote bare JID then serves as the key for finding
            // an existing single chat.
            MessageDBController.saveMessageToDB(baseActivity, message);

            ChatModel chatModel = CurrentSession.getSingeChatModelByBareJIDString(message.getRemoteUserBareJIDString());
            // A chat model is created and registered only when the session has none for that JID,
            // so accepting twice reuses the same chat.
            if (chatModel == null) {
                chatModel = new ChatModel();
                chatModel.setJID(message.getRemoteUser());

                CurrentSession.putSingeChat(baseActivity, chatModel);
            }

            // The friend is saved into the session before the chat screen opens.
            MemberModel memberModel = new MemberModel();
            memberModel.setProfile(profile);
            CurrentSession.saveFriend(memberModel);
            ChatController.openChat(baseActivity, profile);
        }
    }

    @Override
    public void onSuccess(String TAG, Object model, String string) {

    }

    @Override
    public void onNetworkUnAvailable(String TAG, Object model, boolean isConnectedToInternet) {

    }

    @Override
    public void onError(String TAG, Object model, int statusCode, VolleyError error) {
        // Failures only log and show a snackbar on the activity's main layout. The model is left
        // unchanged, so a failed accept keeps its previous request state.
        VolleyUtils.showVolleyErrorLogAndSnack(baseActivity, baseActivity.getMain_layout(), error);
    }
}
