/*
 * Keeps three lists on one screen: pending contact requests, the user's contacts, and phone-book
 * members who are not contacts yet. Each list lives in a final field that the show methods clear,
 * refill and then report to its adapter. findViews fills the first two from the responses cached
 * in BuddiesPreferences; onResume asks the server for all three, and onSuccess caches each answer
 * and rebuilds its list. A new contacts answer also filters the phone-book list again, and an
 * accepted request seen by the requests adapter's observer reloads the contacts.
 */
package com.tordabex.sandbox.modules.buddies.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.db.models.ReviewedContactsRequestDB;
import com.caltevan.akario.group_chats.manager.MessageCountManager;
import com.caltevan.akario.model.contentdata.BuddyRequestType;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.MemberModel;
import com.caltevan.models.MemberRequestModel;
import com.caltevan.network.parsers.MemberParser;
import com.caltevan.utils.PingYinUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.modules.buddies.adapters.ContactsAdapter;
import com.tordabex.sandbox.modules.buddies.storage.BuddiesPreferences;
import com.tordabex.sandbox.modules.buddies.viewHolders.ContactViewHolder;
import com.tordabex.sandbox.modules.buddies.viewHolders.PhoneBookContactViewHolder;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.network.serverRequests.PhonebookMatchingContactsRequest;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * The contacts: requests waiting for the user's answer, the contacts under their pinyin letters,
 * and the members found among the phone's contacts. Each list is shown from the last answer, then
 * reloaded on every resume.
 */
public class FragmentContactList extends BaseFragment implements View.OnClickListener {

    /**
     * Request code checked again in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    private TextView tv_requests_title;
    private RecyclerView rv_requests;
    private TextView tv_empty_banner;
    private RecyclerView rv_contacts;
    private TextView tv_phonebook_title;
    private RecyclerView rv_phonebook;
    private FloatingActionButton fab_add;
    private ContactsAdapter requestsAdapter;
    private ContactsAdapter contactsAdapter;
    private ContactsAdapter phonebookAdapter;
    private final List<MemberRequestModel> requests = new ArrayList<>();
    private final List<MemberModel> contacts = new ArrayList<>();
    private final List<MemberRequestModel> phonebookMembers = new ArrayList<>();
    private BuddiesPreferences buddiesPreferences;
    private ReviewedContactsRequestDB reviewedContactsRequestDB;
    /**
     * Set once the permission has been requested, so a refusal does not bring the prompt back on
     * every resume; it lasts only as long as this fragment instance.
     */
    private boolean contactsPermissionAsked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buddiesPreferences = BuddiesPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());
        reviewedContactsRequestDB = new ReviewedContactsRequestDB(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_list;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tv_requests_title = (TextView) view.findViewById(R.id.tv_requests_title);
        rv_requests = (RecyclerView) view.findViewById(R.id.rv_requests);
        tv_empty_banner = (TextView) view.findViewById(R.id.tv_empty_banner);
        rv_contacts = (RecyclerView) view.findViewById(R.id.rv_contacts);
        tv_phonebook_title = (TextView) view.findViewById(R.id.tv_phonebook_title);
        rv_phonebook = (RecyclerView) view.findViewById(R.id.rv_phonebook);
        fab_add = (FloatingActionButton) view.findViewById(R.id.fab_add);

        requestsAdapter = new ContactsAdapter(baseActivity, requests);
        contactsAdapter = new ContactsAdapter(baseActivity, contacts);
        // phone-book rows show their letter in a header of their own
        phonebookAdapter = new ContactsAdapter(baseActivity, phonebookMembers) {
            @Override
            public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PhoneBookContactViewHolder(inflater.inflate(R.layout.item_phonebook_contact, parent, false),
                        baseActivity, this, null);
            }
        };
        // an accepted request makes a new contact
        requestsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged runs after every notifyDataSetChanged on the requests adapter,
                // including the one in showRequests. A single accepted request in the list is
                // enough to reload the contacts, and the break keeps it to one reload per change.
                for (MemberRequestModel request : requests) {
                    if (request.getRequestType() == BuddyRequestType.accepted) {
                        MemberRequests.getBuddies(context, FragmentContactList.this);
                        break;
                    }
                }
            }
        });
        setUpList(rv_requests, requestsAdapter);
        setUpList(rv_contacts, contactsAdapter);
        setUpList(rv_phonebook, phonebookAdapter);

        // Cached answers are shown at once, with fresh set to false so they are not marked
        // reviewed again and the unread count is not reset. showContacts also runs
        // showPhonebookMembers, which is harmless while the phone-book list is still empty.
        showRequests(buddiesPreferences.getContactRequestsResponse(), false);
        showContacts(buddiesPreferences.getContactListResponse());
    }

    private void setUpList(RecyclerView recyclerView, ContactsAdapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is turned off so this list does not scroll on its own, apart from its
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewsController.setClickListener(fab_add, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_contacts);
        // Every resume fetches all three lists again. The answers can arrive in any order, which
        // is why both the contacts answer and the phone-book answer end in showPhonebookMembers.
        MemberRequests.getBuddyRequests(context, this);
        MemberRequests.getBuddies(context, this);
        // The only call that passes true, so the permission prompt can only come from a resume.
        loadPhonebookMembers(true);
    }

    /**
     * Matches the phone's contacts with members; without the permission it is asked for once.
     */
    private void loadPhonebookMembers(boolean askPermission) {
        // With the permission, the matching request goes out. Without it, the prompt is shown at
        // most once per fragment, and only when the caller allows it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            PhonebookMatchingContactsRequest.getMatchingContacts(context, this);
        } else if (askPermission && !contactsPermissionAsked) {
            contactsPermissionAsked = true;
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults may be empty when the request is interrupted, hence the length check.
        // Passing false means a refusal is never followed by another prompt from here.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhonebookMembers(false);
        }
    }

    @Override
    public void onPhoneBookUpdated() {
        // The phone-book callback can arrive after the fragment has left its activity; isAdded
        // stops the request in that case.
        if (isAdded()) {
            loadPhonebookMembers(false);
        }
    }

    /**
     * Buddy pushes from the service: 170 a new request, 171 a new contact, 172 a removed one.
     */
    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case XMPPConstants.CMD_FRIEND_REQUEST:
                MemberRequests.getBuddyRequests(context, this);
                break;
            // Both an added and a removed contact are handled by reloading the whole contact list.
            case XMPPConstants.CMD_FRIEND_ADD:
            case XMPPConstants.CMD_FRIEND_REMOVE:
                MemberRequests.getBuddies(context, this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The enter call and the exit call wrap the whole click, so the exit runs even when the
        // view is not fab_add.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.fab_add) {
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, FragmentType.SEARCH_CONTACTS, null);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        if (MemberRequests.TAG_GET_BUDDY_REQUESTS.equals(tag)) {
            // The raw array is cached before it is parsed, so the next findViews shows this answer
            // straight away.
            buddiesPreferences.saveContactRequestsResponse(response);
            showRequests(response, true);
        } else if (MemberRequests.TAG_GET_BUDDIES.equals(tag)) {
            buddiesPreferences.saveContactListResponse(response);
            showContacts(response);
        } else if (PhonebookMatchingContactsRequest.TAG_MATCH_CONTACTS.equals(tag)) {
            // The matched list is rebuilt from scratch each time. Rows without a profile and the
            // user's own account are dropped here, and showPhonebookMembers then removes the
            // people who are already contacts.
            phonebookMembers.clear();
            for (MemberRequestModel member : MemberParser.parseMatchingContacts(context, response)) {
                if (member.getProfile() != null && member.getUser_id() != CurrentSession.getCurrentRestUserId()) {
                    phonebookMembers.add(member);
                }
            }
            showPhonebookMembers();
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        // The base class handles the error first; then the error is logged and shown in a snackbar
        // on parentView.
        super.onError(tag, key, errorCode, error);
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    /**
     * The requests from others still pending. Fresh ones are marked reviewed, so they no longer
     * count as new.
     */
    private void showRequests(JSONArray response, boolean fresh) {
        requests.clear();
        for (MemberRequestModel request : MemberParser.parseNewRequests(context, response)) {
            // Only requests that carry a profile are listed and, when fresh, marked as reviewed.
            if (request.getProfile() != null) {
                requests.add(request);
                if (fresh) {
                    // Recorded by the sender's user id.
                    reviewedContactsRequestDB.insertInvitation(request.getUser_id());
                }
            }
        }
        if (fresh) {
            // Seeing a fresh list sets the unread friend-request count back to zero.
            MessageCountManager.getInstance().setFriendRequestCount(0);
        }
        // This notify also fires the observer registered in findViews.
        requestsAdapter.notifyDataSetChanged();
        ViewController.setVisible(!requests.isEmpty(), tv_requests_title);
    }

    private void showContacts(JSONArray response) {
        contacts.clear();
        // A null response leaves the list empty and leaves the session's friends untouched. The
        // list is still sorted, the empty banner is shown and the phone-book list is filtered
        // again.
        if (response != null) {
            for (MemberModel member : MemberParser.parseMembers(context, response)) {
                if (member.getProfile() != null) {
                    contacts.add(member);
                }
            }
            // The friends are saved before the list is sorted.
            CurrentSession.saveFriends(contacts);
        }
        sortByPinyin(contacts);
        contactsAdapter.notifyDataSetChanged();
        // The banner is shown when the list is empty; the two title views are shown when their
        // list is not.
        ViewController.setVisible(contacts.isEmpty(), tv_empty_banner);
        // The contacts have changed, so members who have just become contacts are removed from the
        // phone-book list.
        showPhonebookMembers();
    }

    /**
     * The matched members who are not contacts yet.
     */
    private void showPhonebookMembers() {
        // The loop walks backwards so that remove(i) does not shift the indexes still to be
        // visited. Each phone-book entry is compared with every contact; for example, 3 matches
        // against 2 contacts take at most 6 comparisons.
        for (int i = phonebookMembers.size() - 1; i >= 0; i--) {
            for (MemberModel contact : contacts) {
                if (contact.getUser_id() == phonebookMembers.get(i).getUser_id()) {
                    phonebookMembers.remove(i);
                    break;
                }
            }
        }
        sortByPinyin(phonebookMembers);
        phonebookAdapter.notifyDataSetChanged();
        ViewController.setVisible(!phonebookMembers.isEmpty(), tv_phonebook_title);
    }

    /**
     * By the pinyin of the name: letters first, then digits, then the rest, as the holders' section
     * letters go.
     */
    private static void sortByPinyin(List<? extends MemberModel> members) {
        // Collections.sort is stable, so members with equal keys keep their order from the parsed
        // answer.
        Collections.sort(members, new Comparator<MemberModel>() {
            @Override
            public int compare(MemberModel lhs, MemberModel rhs) {
                String l = sortKey(lhs);
                String r = sortKey(rhs);
                // The leading group digit is compared first, so "0…" keys sort before "1…" keys
                // and those before "2…" keys. After that, the pinyin itself is compared, ignoring
                // case.
                return l.compareToIgnoreCase(r);
            }
        });
    }

    /**
     * Examples: a pinyin of "Zhang" gives "0Zhang", "3com" gives "13com" and "_x" gives "2_x". A
     * null or empty pinyin gives just "2", which sorts before every longer "2…" key.
     */
    private static String sortKey(MemberModel member) {
        String pinyin = PingYinUtil.getPingYin(member.getName());
        if (pinyin == null || pinyin.isEmpty()) {
            return "2";
        }
        // Lower-casing the letter first lets upper-case letters count as letters. Any character
        // outside 'a' to 'z' and '0' to '9', including non-ASCII letters, falls into group 2.
        char first = Character.toLowerCase(pinyin.charAt(0));
        return (first >= 'a' && first <= 'z' ? "0" : first >= '0' && first <= '9' ? "1" : "2") + pinyin;
    }
}
