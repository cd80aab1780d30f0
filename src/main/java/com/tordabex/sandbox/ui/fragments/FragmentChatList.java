/*
 * Chats are filtered by a search query and sorted with ChatModel.ChatComparatorByNewMessageCount.
 * Resume, new messages, group-chat messages and search text all call refreshChatListAsync. That
 * method sets up one shared runnable and posts it after DELAY_TIME. When the runnable runs, it
 * starts a RefreshChatListAsync task unless one is already running, in which case it posts itself
 * again. doInBackground collects the session's chats. onPostExecute refills visibleChats with
 * matching chats and their last message and unread count, and refreshAdapter then shows either the
 * list or an empty banner.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.caltevan.akario.asynctasks.XMPPAsyncTask;
import com.caltevan.akario.controller.AsyncTaskController;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.managers.RunnableManager;
import com.tordabex.sandbox.ui.adapters.ChatsAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that shows the list of all single and group chats of the current session.
 */
public class FragmentChatList extends BaseFragment implements View.OnClickListener, SearchView.OnQueryTextListener
        , ChatsAdapter.ChatInterface {

    /**
     * Used for the first post and for every retry. The runnable is shared, so calls made before it
     * runs overwrite its settings, and the last search string set wins.
     */
    private static final long DELAY_TIME = 100;
    private ChatsAdapter chatListAdapter;
    private SearchView sv_search;
    private RecyclerView rv_chat_list;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton fab_add;
    /**
     * Handed to ChatsAdapter in findViews. onPostExecute clears and refills this one list instead
     * of replacing it, and refreshAdapter sorts it in place.
     */
    private List<ChatModel> visibleChats = new ArrayList<>();
    /**
     * Non-null while a refresh task is running. ChatListRefreshRunnable checks it to avoid
     * starting a second task, and onPostExecute sets it back to null.
     */
    private RefreshChatListAsync refreshChatListAsync;
    private TextView tv_empty_banner;

    private ChatListRefreshRunnable refreshListAsyncRunnable = new ChatListRefreshRunnable();

    /**
     * Text for the empty banner, chosen by processHint from the current query.
     */
    private int hintResId = R.string.str_no_chat;

    /**
     * The last query from onQueryTextChange. onNewMessage reuses it, so an incoming message keeps
     * the current filter.
     */
    private String mSearchString = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_list;
    }

    private ChatModel.ChatComparatorByNewMessageCount chatModelComparatorByNewMessageCount =
            new ChatModel.ChatComparatorByNewMessageCount();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        // The wait dialog stays up until refreshAdapter hides it after the first refresh.
        showWaitDialog();
        sv_search = (SearchView) view.findViewById(R.id.sv_search);
        rv_chat_list = (RecyclerView) view.findViewById(R.id.rv_chat_list);
        chatListAdapter = new ChatsAdapter(baseActivity, visibleChats, this);
        rv_chat_list.setAdapter(chatListAdapter);
        layoutManager = new LinearLayoutManager(baseActivity);
        rv_chat_list.setLayoutManager(layoutManager);
        fab_add = (FloatingActionButton) view.findViewById(R.id.fab_add);

        tv_empty_banner = (TextView) view.findViewById(R.id.tv_empty_banner);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_chat_list);
        showWaitDialog();
        refreshChatListAsync(false, null);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        sv_search.setOnQueryTextListener(this);
        ViewsController.setClickListener(fab_add, this);
    }

    @Override
    public void handleMessage(Message message) {
        // These group-chat updates trigger a refresh with no search filter.
        switch (message.what) {
            case XMPPConstants.CMD_GROUP_CHAT_AVATAR_UPDATED:
            case XMPPConstants.CMD_GROUPCHAT_MEMBER_UDDATE:
            case XMPPConstants.CMD_REQUEST_GROUP_CHAT_INFO_SUCCESS:
                refreshChatListAsync(false, null);
                break;
        }
    }

    @Override
    public void onNewMessage() {
        super.onNewMessage();
        refreshChatListAsync(false, mSearchString);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.fab_add:
                NavigationController.goToFragmentInDetailActivityWithNoCollapsingWithoutMemory(context,
                        FragmentType.CREATE_CHAT, null, null);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Sorts first so the adapter draws the new order. Redrawing happens only if the adapter exists
     * and the fragment is visible. A null or empty list shows the banner with hintResId instead of
     * the list.
     */
    protected void refreshAdapter() {
        showWaitDialog();
        Collections.sort(visibleChats, chatModelComparatorByNewMessageCount);
        if (chatListAdapter != null && isVisible()) {
            chatListAdapter.notifyDataSetChanged();
        }

        if (visibleChats == null || visibleChats.isEmpty()) {
            tv_empty_banner.setText(hintResId);
            ViewController.showView(tv_empty_banner);
            ViewController.hideView(rv_chat_list);
        } else {
            ViewController.hideView(tv_empty_banner);
            ViewController.showView(rv_chat_list);
        }
        hideWaitDialog();
    }

    /**
     * The old last message is cleared first, so a chat with no stored messages shows none. The
     * unread count is updated only when a last message is found; otherwise the previous count
     * stays.
     */
    protected void addMessageToSingChat(ChatModel chatModel) {
        if (chatModel != null) {
            ChatMessage lastChatMessage =
                    MessageDBController.getLastMessageByRemoteuser(activity, chatModel.getJID());
            chatModel.setLastChatMessage(null);
            if (lastChatMessage != null) {
                chatModel.setLastChatMessage(lastChatMessage);
                int unreadMessageCount =
                        MessageDBController.getUnreadMessageCountByReceiver(getActivity(),
                                chatModel.getJID());
                chatModel.setUnreadMessageCount(unreadMessageCount);
            }
        }
    }

    /**
     * Builds a new list, single chats first and then group chats. Filtering and sorting never
     * touch the session's own collections.
     */
    protected List<ChatModel> getChatList() {
        List<ChatModel> result = new ArrayList<>();
        Collection<ChatModel> chatList = CurrentSession.getUsersSingleChats();
        result.addAll(chatList);
        Collection<GroupChatModel> groupChatList = CurrentSession.getGroupChatModels();
        result.addAll(groupChatList);
        return result;
    }

    /**
     * Only stores the arguments on the shared runnable and schedules it. The refresh itself
     * happens when the runnable runs.
     */
    public void refreshChatListAsync(boolean requestHistroy, String searchString) {
        refreshListAsyncRunnable.setSearchString(searchString);
        refreshListAsyncRunnable.setRequestHistory(requestHistroy);
        RunnableManager.getInstance().postDelayed(refreshListAsyncRunnable, DELAY_TIME);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        processHint(s);
        refreshChatListAsync(false, s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        processHint(s);
        this.mSearchString = s;
        refreshChatListAsync(false, s);
        return true;
    }

    /**
     * A null or empty query gives the plain no-chat hint, and any other query gives the
     * no-search-result hint.
     */
    private void processHint(String searchQurry) {
        if (TextUtils.isEmpty(searchQurry)) {
            hintResId = R.string.str_no_chat;
        } else {
            hintResId = R.string.no_chat_search_result;
        }
    }

    class ChatListRefreshRunnable implements Runnable {
        String searchString = "";
        boolean requestHistory = false;

        public String getSearchString() {
            return searchString;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }

        public void setRequestHistory(boolean requestHistory) {
            this.requestHistory = requestHistory;
        }

        /**
         * By posting itself again while a task runs, the runnable keeps at most one
         * RefreshChatListAsync in flight. A retried run uses the most recently set search string.
         */
        @Override
        public void run() {
            if (refreshChatListAsync != null) {
                // a refresh is still running, try again later
                RunnableManager.getInstance().postDelayed(refreshListAsyncRunnable, DELAY_TIME);
            } else {
                refreshChatListAsync = new RefreshChatListAsync(searchString);
                AsyncTaskController.startTask(refreshChatListAsync);
            }
        }
    }

    /**
     * This {@code AsyncTask} refreshes the Chat list, and returns single users
     * and group users then will be used to feed the {@code chatListAdapter}
     *
     */
    class RefreshChatListAsync extends XMPPAsyncTask<Object, Void, List<ChatModel>> {

        private String searchString;

        public RefreshChatListAsync(String searchString) {
            this.searchString = searchString;
        }

        @Override
        protected List<ChatModel> doInBackground(Object... params) {
            return getChatList();
        }

        @Override
        protected void onPostExecute(List<ChatModel> result) {
            visibleChats.clear();
            if (result != null) {
                String username;
                ChatModel chatModel;
                for (Iterator<ChatModel> iterator = result.iterator(); iterator.hasNext(); ) {
                    chatModel = iterator.next();
                    if (chatModel instanceof GroupChatModel) {
                        username = chatModel.getDisplayName();
                    } else {
                        UserProfileModel userProfileModel = sandboxPreferences.getUserProfileWithJid(context,
                                chatModel.getJIDString());
                        if (userProfileModel != null) {
                            username = userProfileModel.getName();
                        } else
                            continue;
                    }
                    if (StringUtil.isValidString(searchString, username)) {
                        addMessageToSingChat(chatModel);
                        visibleChats.add(chatModel);
                    }
                }
                // Clearing the guard after redrawing lets the next posted runnable start a new
                // task. Both branches must clear it, or every later refresh would keep reposting
                // itself.
                refreshAdapter();
                refreshChatListAsync = null;
            } else {
                // A null result still leaves visibleChats empty from the clear above, so the
                // banner is shown.
                refreshAdapter();
                refreshChatListAsync = null;
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONArray response) {

    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {

    }

    @Override
    public void onSuccess(String tag, Object caller, String response) {

    }

    /**
     * Re-sorts and redraws the current visibleChats without starting a reload.
     */
    @Override
    public void onDeleteChat(ChatModel singleChat) {
        refreshAdapter();
    }
}
