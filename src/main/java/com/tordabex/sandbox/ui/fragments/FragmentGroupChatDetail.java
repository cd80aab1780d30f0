/*
 * Takes the group model from the arguments, but uses the session's model for the same room when
 * there is one; without a model the activity finishes, and onResume and handleMessage return
 * early. updateViews draws everything from the model and the session's member list, and it runs on
 * resume, on service messages about the group's info, name or members, and after each request
 * result. Group info is requested over the chat service on resume and again once the service is
 * bound. Rename, mute, member removal and quitting are server requests behind a wait dialog, and
 * their success callbacks update the model, store it in CurrentSession and, for mute, the local
 * muted-group table.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.db.models.MutedGroupChatsDB;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.MemberModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.EventMessageController;
import com.tordabex.sandbox.controllers.GroupChatRequestController;
import com.tordabex.sandbox.controllers.MemberController;
import com.tordabex.sandbox.network.serverRequests.ChatGroupRequest;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group chat's details, read from argument "fragment_object": its name (renamed on a tap),
 * members (added, or removed by the creator), mute, and quitting it (the creator deletes it).
 */
public class FragmentGroupChatDetail extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The model on display; info from the service replaces it only when its bare JID matches.
     */
    private GroupChatModel groupChatModel;
    /**
     * The name sent in the last rename request. It is applied to the model only when
     * TAG_MODIFY_CHAT_GROUP_NAME succeeds, because that answer is not read.
     */
    private String pendingName;

    private View ll_group_name;
    private TextView tv_group_name;
    private LinearLayout ll_members;
    private View bt_add_members;
    private SwitchCompat sw_mute;
    private Button bt_quit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or a missing key give null, which leads to the finish below.
        Object object = args == null ? null : args.getSerializable("fragment_object");
        if (object instanceof GroupChatModel) {
            // The session's model for this room is preferred to the passed copy, so the screen
            // starts from the state the session holds.
            GroupChatModel sessionModel = CurrentSession.getGroupChatModelByRoomJID(((GroupChatModel) object).getBareJID());
            groupChatModel = sessionModel != null ? sessionModel : (GroupChatModel) object;
        } else {
            // groupChatModel stays null, which is why the later entry points check it before use.
            activity.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_chat_detail;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        ll_group_name = view.findViewById(R.id.ll_group_name);
        tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        ll_members = (LinearLayout) view.findViewById(R.id.ll_members);
        bt_add_members = view.findViewById(R.id.bt_add_members);
        sw_mute = (SwitchCompat) view.findViewById(R.id.sw_mute);
        bt_quit = (Button) view.findViewById(R.id.bt_quit);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ll_group_name.setOnClickListener(this);
        bt_add_members.setOnClickListener(this);
        bt_quit.setOnClickListener(this);
        sw_mute.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (groupChatModel == null) {
            return;
        }
        setTitle(R.string.title_group_chat_detail);
        updateViews();
        GroupChatRequestController.sendRequestGroupChatInfoMessage(baseActivity, groupChatModel);
    }

    // the service may be bound only after onResume
    @Override
    public void onServiceInitSuccess() {
        super.onServiceInitSuccess();
        // The request is sent only while a model exists and the fragment is attached to its
        // activity.
        if (groupChatModel != null && isAdded()) {
            GroupChatRequestController.sendRequestGroupChatInfoMessage(baseActivity, groupChatModel);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (groupChatModel == null) {
            return;
        }
        switch (msg.what) {
            // group info loaded
            case XMPPConstants.CMD_REQUEST_GROUP_CHAT_INFO_SUCCESS:
                // Only info for this room, compared by bare JID string, replaces the model; any
                // other info still redraws from the current model.
                if (msg.obj instanceof GroupChatModel
                        && groupChatModel.getBareJIDString().equals(((GroupChatModel) msg.obj).getBareJIDString())) {
                    groupChatModel = (GroupChatModel) msg.obj;
                    // Keeps the local muted table in step with the mute state the server reported.
                    keepMuted(groupChatModel.isMute());
                }
                updateViews();
                break;
            // renamed, members changed
            case XMPPConstants.CMD_GROUPCHAT_NAME_UDDATE:
            case XMPPConstants.CMD_GROUPCHAT_MEMBER_UDDATE:
                updateViews();
                break;
            case XMPPConstants.CMD_GROUPCHAT_KICKED_OUT:
            case XMPPConstants.CMD_GROUPCHAT_CLOSE:
                // Kicking out and closing are passed to EventMessageController along with this
                // room's JID.
                EventMessageController.dealWithGroupChatKickedOut(baseActivity, msg, groupChatModel.getBareJIDString());
                break;
        }
    }

    private boolean isOwner() {
        // The creator is found by comparing the group's owner id with the signed-in user's id.
        return groupChatModel.getOwnerId() == CurrentSession.getCurrentRestUserId();
    }

    private void updateViews() {
        tv_group_name.setText(groupChatModel.getDisplayName());
        // The listener is removed while the switch is set by code, so showing the stored state
        // does not fire onCheckedChanged and send a mute request.
        sw_mute.setOnCheckedChangeListener(null);
        sw_mute.setChecked(groupChatModel.isMute());
        sw_mute.setOnCheckedChangeListener(this);
        bt_quit.setText(isOwner() ? R.string.str_delete_and_quit_group : R.string.str_quit_group);

        ll_members.removeAllViews();
        // With no member list, the member area stays empty.
        List<MemberModel> members = CurrentSession.getGroupChatMembers(groupChatModel);
        if (members == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final MemberModel member : members) {
            View row = inflater.inflate(R.layout.item_group_member, ll_members, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(member.getName());
            View bt_remove = row.findViewById(R.id.bt_remove);
            // The remove mark shows only for the creator, and never on the creator's own row.
            ViewController.setVisible(isOwner() && member.getUser_id() != CurrentSession.getCurrentRestUserId(), bt_remove);
            bt_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    confirmRemove(member);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    MemberController.openMemberProfile(activity, member, null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            ll_members.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_group_name:
                showRenameDialog();
                break;
            case R.id.bt_add_members: {
                Bundle args = new Bundle();
                // The create-chat screen gets this model through the same argument key, so it can
                // add members to the group.
                args.putSerializable("fragment_object", groupChatModel);
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentCreateChat.class.getName(), args, true);
                break;
            }
            case R.id.bt_quit:
                confirmQuit();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs only on a user toggle, because updateViews removes the listener while it sets the
        // switch.
        showWaitDialog();
        if (isChecked) {
            ChatGroupRequest.muteChatGroup(context, this, groupChatModel.getRoomId());
        } else {
            ChatGroupRequest.unMuteChatGroup(context, this, groupChatModel.getRoomId());
        }
    }

    private void showRenameDialog() {
        // The field starts with the current name so it can be edited.
        final EditText et_name = new EditText(activity);
        et_name.setText(groupChatModel.getDisplayName());
        new AlertDialog.Builder(activity, R.style.SandboxDialogBox)
                .setTitle(R.string.str_rename_group)
                .setView(et_name)
                .setPositiveButton(R.string.str_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = et_name.getText().toString().trim();
                        // A blank name is ignored, and the dialog just closes.
                        if (!TextUtils.isEmpty(name)) {
                            pendingName = name;
                            showWaitDialog();
                            ChatGroupRequest.modifyChatGroupName(context, FragmentGroupChatDetail.this,
                                    groupChatModel.getRoomId(), name);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private void confirmRemove(final MemberModel member) {
        new AlertDialog.Builder(activity, R.style.SandboxDialogBox)
                .setMessage(getString(R.string.str_remove_group_member, member.getName()))
                .setPositiveButton(R.string.str_remove_member, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showWaitDialog();
                        // The one-member list comes back as the callback key, and the JSONObject
                        // onSuccess removes each member in it from the session.
                        ChatGroupRequest.removeMembersFromGroupChat(context, FragmentGroupChatDetail.this,
                                groupChatModel.getRoomId(), Collections.singletonList(member));
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private void confirmQuit() {
        new AlertDialog.Builder(activity, R.style.SandboxDialogBox)
                .setMessage(isOwner() ? R.string.str_delete_group_message : R.string.str_quit_group_message)
                .setPositiveButton(R.string.str_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showWaitDialog();
                        // The creator deletes the group as it leaves; any other member only quits
                        // it.
                        if (isOwner()) {
                            ChatGroupRequest.quitAndDeleteGroupChat(context, FragmentGroupChatDetail.this, groupChatModel.getRoomId());
                        } else {
                            ChatGroupRequest.quitChatGroup(context, FragmentGroupChatDetail.this, groupChatModel.getRoomId());
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    // the mute state the service reads before notifying of a group message
    private void keepMuted(boolean isMute) {
        // The exist check keeps a room from being inserted twice; unmuting deletes its row.
        MutedGroupChatsDB mutedGroupChatsDB = new MutedGroupChatsDB(context);
        if (isMute) {
            if (!mutedGroupChatsDB.exist(groupChatModel.getJIDString())) {
                mutedGroupChatsDB.insert(groupChatModel.getJIDString());
            }
        } else {
            mutedGroupChatsDB.delete(groupChatModel.getJIDString());
        }
    }

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        // Only the rename answer comes back as an array here.
        if (ChatGroupRequest.TAG_MODIFY_CHAT_GROUP_NAME.equals(tag)) {
            hideWaitDialog();
            // The name saved before the request is applied, stored in the session and drawn.
            groupChatModel.setDisplayName(pendingName);
            CurrentSession.putGroupChat(context, groupChatModel);
            updateViews();
        }
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        // The wait dialog is hidden for every object answer, before the tag is checked.
        hideWaitDialog();
        if (ChatGroupRequest.TAG_REMOVE_MEMBERS_FROM_GROUP_CHAT.equals(tag)) {
            // The key is the member list passed to the remove request.
            for (Object member : (List<?>) key) {
                CurrentSession.removeGroupChatMember(groupChatModel, (MemberModel) member);
            }
            updateViews();
        } else if (ChatGroupRequest.TAG_MUTE_CHAT_GROUP.equals(tag) || ChatGroupRequest.TAG_UNMUTE_CHAT_GROUP.equals(tag)) {
            // The tag alone gives the new state: the mute tag means muted, and the unmute tag
            // means not muted.
            boolean isMute = ChatGroupRequest.TAG_MUTE_CHAT_GROUP.equals(tag);
            groupChatModel.setIsMute(isMute);
            CurrentSession.putGroupChat(context, groupChatModel);
            keepMuted(isMute);
            updateViews();
        } else if (ChatGroupRequest.TAG_QUIT_GROUP_CHAT.equals(tag) || ChatGroupRequest.TAG_REMOVE_CHAT_GROUP.equals(tag)) {
            // the group and its messages go; its chat screen closes when it shows again
            keepMuted(false);
            CurrentSession.removeGroupChatModel(context, groupChatModel);
            MessageDBController.removeMessageOfUser(context, groupChatModel.getJID());
            // Closes the whole activity, since the group no longer exists for this user.
            activity.finish();
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        // The superclass handles the error before the views are redrawn.
        super.onError(tag, key, errorCode, error);
        // a failed mute change shows the state it kept
        updateViews();
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }
}
