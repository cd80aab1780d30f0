/*
 * Lists the user's buddies so that several can be picked, then acts on the picks. The contact list
 * is fetched on resume and filled in showMembers, which leaves out anyone already in the target
 * group and sorts the rest by pinyin. The adapter shares the members list, so the list is filled
 * in place and announced with notifyDataSetChanged. Picks come back from the rows through
 * onAddMember and onDeleteMember into selectedMembers. Done turns them into an opened chat, a new
 * group or an add-members request, and the answers to those requests arrive in the two onSuccess
 * methods.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.MultiUserChatTask;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.db.models.ReviewedContactsRequestDB;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.MemberModel;
import com.caltevan.network.parsers.ChatGroupParser;
import com.caltevan.network.parsers.MemberParser;
import com.caltevan.utils.PingYinUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.MembersInterface;
import com.tordabex.sandbox.controllers.ChatController;
import com.tordabex.sandbox.controllers.GroupChatRequestController;
import com.tordabex.sandbox.modules.buddies.adapters.ContactsAdapter;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.ChatGroupRequest;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks contacts: one opens the one-to-one chat, several create a group chat. With a group chat
 * under "fragment_object" the picked contacts are added to it instead.
 */
public class FragmentCreateChat extends BaseFragment implements MembersInterface {

    private RecyclerView rv_items;
    private TextView tv_empty_banner;
    private ContactsAdapter adapter;
    /**
     * The adapter reads this same list. It is refilled in place and, being final, is never
     * replaced.
     */
    private final List<MemberModel> members = new ArrayList<>();
    /**
     * Holds the picks in the order they were made, with no two equal entries.
     */
    private final List<MemberModel> selectedMembers = new ArrayList<>();
    /**
     * Set only from the arguments. When present, Done adds the picks to this group instead of
     * starting a chat.
     */
    private GroupChatModel groupChatModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // With no arguments, or with an object of another type, the field stays null and the
        // screen starts a chat.
        Object object = args == null ? null : args.getSerializable("fragment_object");
        if (object instanceof GroupChatModel) {
            groupChatModel = (GroupChatModel) object;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_chat;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        tv_empty_banner = (TextView) view.findViewById(R.id.tv_empty_banner);
        rv_items.setLayoutManager(new LinearLayoutManager(activity));
        // This fragment receives the row picks as a MembersInterface.
        adapter = new ContactsAdapter(baseActivity, members, this, new ReviewedContactsRequestDB(context));
        rv_items.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(groupChatModel == null ? R.string.title_create_chat : R.string.str_add_group_members);
        // loaded once, so the picks survive a pause
        if (members.isEmpty()) {
            // An answer with no buddies leaves the list empty, so the next resume asks again.
            showWaitDialog();
            MemberRequests.getBuddies(context, this);
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_done) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order of checks matters. A group from the arguments sends every pick to the add request,
     * even a single one. Only without a group does one pick open the one-to-one chat directly,
     * with no server call and no wait dialog.
     */
    private void done() {
        if (selectedMembers.isEmpty()) {
            SnackUtils.showSnackToast(parentView, R.string.str_select_contacts, false);
        } else if (groupChatModel != null) {
            showWaitDialog();
            ChatGroupRequest.addMembersToChatGroup(context, this, groupChatModel.getRoomId(), selectedMembers);
        } else if (selectedMembers.size() == 1) {
            ChatController.openChat(activity, selectedMembers.get(0).getProfile());
        } else {
            showWaitDialog();
            ChatGroupRequest.createChatGroup(context, this, selectedMembers, null);
        }
    }

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        // The buddies answer fills the list, and the add-members answer updates the local group.
        if (MemberRequests.TAG_GET_BUDDIES.equals(tag)) {
            hideWaitDialog();
            showMembers(MemberParser.parseMembers(context, response));
        } else if (ChatGroupRequest.TAG_ADD_MEMBERS_TO_CHAT_GROUP.equals(tag)) {
            hideWaitDialog();
            // Each pick is recorded in the session's member list for the group before the info
            // message is sent. The activity closes only after the server has accepted the
            // additions.
            for (MemberModel member : selectedMembers) {
                CurrentSession.addGroupChatMember(groupChatModel, member);
            }
            GroupChatRequestController.sendRequestGroupChatInfoMessage(baseActivity, groupChatModel);
            activity.finish();
        }
    }

    /**
     * The new group is kept, its room joined, and its chat opened.
     */
    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        if (ChatGroupRequest.TAG_CREATE_CHAT_GROUP.equals(tag)) {
            hideWaitDialog();
            final GroupChatModel group = ChatGroupParser.parseChatGroup(context, response);
            // The group is stored in the session before the room is joined and the chat opened.
            CurrentSession.putGroupChat(context, group);
            // Joining the room runs on the shared AsyncTask pool, off the main thread. A failure
            // is only printed, and the chat below opens without waiting for the join.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MultiUserChatTask.joinRoom(group);
                    } catch (Exception e) {
                        XMPPServiceController.printStackTrace(e);
                    }
                }
            });
            ChatController.openChat(activity, group);
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        // Shows the Volley error as a snack after the base handling.
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    // contacts already in the group are left out; the rest sorted by the pinyin of their names
    private void showMembers(List<MemberModel> buddies) {
        // In create mode there is no group, so the list is null and contains keeps every buddy.
        List<MemberModel> groupMembers = groupChatModel == null ? null : CurrentSession.getGroupChatMembers(groupChatModel);
        members.clear();
        for (MemberModel buddy : buddies) {
            if (!contains(groupMembers, buddy)) {
                members.add(buddy);
            }
        }
        // A name whose pinyin is null compares as an empty string and so comes first. Case is
        // ignored, so "li" and "Li" count as equal, and the stable sort keeps them in fetched
        // order.
        Collections.sort(members, new Comparator<MemberModel>() {
            @Override
            public int compare(MemberModel lhs, MemberModel rhs) {
                return pinyin(lhs).compareToIgnoreCase(pinyin(rhs));
            }
        });
        adapter.notifyDataSetChanged();
        // The banner shows only when nothing is left, for instance when every buddy is already in
        // the group.
        ViewController.setVisible(members.isEmpty(), tv_empty_banner);
    }

    private static boolean contains(List<MemberModel> list, MemberModel member) {
        if (list != null) {
            for (MemberModel item : list) {
                // Members are matched by user id alone, not by object.
                if (item.getUser_id() == member.getUser_id()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String pinyin(MemberModel member) {
        String pinyin = PingYinUtil.getPingYin(member.getName());
        return pinyin == null ? "" : pinyin;
    }

    @Override
    public void onAddMember(MemberModel member) {
        // A member reported twice is added once.
        if (!selectedMembers.contains(member)) {
            selectedMembers.add(member);
        }
    }

    @Override
    public void onDeleteMember(MemberModel member) {
        // Removes the first equal entry. A member that was never picked leaves the list unchanged.
        selectedMembers.remove(member);
    }

    // rows report each pick on its own
    @Override
    public void onAddMember(boolean status) {
    }
}
