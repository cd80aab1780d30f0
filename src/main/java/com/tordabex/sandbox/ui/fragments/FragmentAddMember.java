/*
 * Lets the user pick buddies to add to their company. Each resume loads the buddy list, sorts it
 * by the pinyin form of each name, and marks which buddies already belong to some company. That
 * reply then asks for the company's members, and the second reply pre-checks buddies who are
 * already in the company before the adapter is redrawn. The done menu item posts the checked
 * members; the add_member reply sets a success flag on CurrentSession and goes back.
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

import com.android.volley.VolleyError;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.CompaniesModel;
import com.caltevan.models.MemberModel;
import com.caltevan.network.parsers.MemberParser;
import com.caltevan.utils.PingYinUtil;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.ui.adapters.AddMembersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the refresh listener, the fragment receives the request replies through the onSuccess
 * overloads, which are told apart by tag.
 */
public class FragmentAddMember extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout srl_main;
    private RecyclerView rv_items;
    private LinearLayoutManager layoutManager;

    private AddMembersAdapter membersAdapter;

    private SandboxPreferences sandboxPreferences;

    /**
     * The adapter is given this same instance in findViews, so the list is cleared and refilled in
     * place and never reassigned; notifyDataSetChanged then makes the adapter show the changes.
     */
    private List<MemberModel> members = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the done item.
        setHasOptionsMenu(true);
        sandboxPreferences = SandboxPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_selector_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.item_done:
                // Collects every checked row, including those pre-checked because they are already
                // company members. If none are checked, the fragment goes back without sending
                // anything.
                List<MemberModel> memebersToAdd = new ArrayList<>();
                for(MemberModel m:members){
                    if(m.isChecked()){
                        memebersToAdd.add(m);
                    }
                }
                if(memebersToAdd.isEmpty()) {
                    activity.onBackPressed();
                    return true;
                }
                showWaitDialog();
                // The company id comes from preferences; the wait dialog stays up until the
                // add_member reply hides it.
                MemberRequests.addMemeberToCompany(context,this,sandboxPreferences.getMyCompany(getActivity()).getId(),memebersToAdd);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_members;
    }

    @Override
    public void handleMessage(Message m) {}

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list, so checks made before leaving the screen are rebuilt from
        // the server replies.
        showWaitDialog();
        setTitle(R.string.str_add_members);
        requestBuddies();
    }

    private void requestBuddies(){
        MemberRequests.getBuddies(activity, this);
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
        showWaitDialog();
        srl_main = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh_layout);
        rv_items = (RecyclerView) v.findViewById(R.id.rv_items);
        membersAdapter = new AddMembersAdapter(baseActivity, members);
        rv_items.setAdapter(membersAdapter);
        layoutManager = new LinearLayoutManager(baseActivity);
        rv_items.setLayoutManager(layoutManager);
        srl_main.setColorSchemeColors(resources.getColor(R.color.sandbox_theme_red), resources.getColor(R.color.sandbox_theme_red_70pc));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        srl_main.setOnRefreshListener(this);
    }

    /**
     * For each company member, the first buddy with the same user id is checked; buddies that
     * match no company member keep their current state.
     */
    private  void checkExisttingMembers(final List<MemberModel> members){
        if(members != null){
            for(MemberModel existingmember:members){
                for(MemberModel member:this.members){
                    if(existingmember.getProfile().getUser_id()==member.getProfile().getUser_id()){
                        member.setIsChecked(true);
                        break;
                    }
                }
            }
        }
    }

    private void refreshAdapter(){
        if(membersAdapter!=null){
            membersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts the fragment's own list in place, comparing the pinyin form of each name while
     * ignoring case; the argument is only tested for null.
     */
    private void sort(List<MemberModel> members){
        if(members!=null){
            Collections.sort(this.members, new Comparator<MemberModel>() {
                @Override
                public int compare(MemberModel lhs, MemberModel rhs) {
                    return (PingYinUtil.getPingYin(lhs.getName())).compareToIgnoreCase(PingYinUtil.getPingYin(rhs.getName()));
                }
            });
        }
    }

    @Override
    public void onSuccess(String tag, Object userObject, JSONArray response) {
        if("get_buddies".equals(tag)){
            members.clear();
            members.addAll(MemberParser.parseMembers(getActivity(), response));
            sort(members);
            // Company flags are set before the company-members request, so both steps change the
            // same objects before the adapter is redrawn.
            checkedMembersWithCompany(members);
            MemberRequests.getCompanyMembers(context,this,sandboxPreferences.getMyCompany(getActivity()).getId());
            srl_main.setRefreshing(false);
            hideWaitDialog();
        }else if("get_company_members".equals(tag)){
            // The adapter is only refreshed after this reply, once the pre-checks are applied.
            List<MemberModel> companyMembers = MemberParser.parseMembers(getActivity(),response);
            checkExisttingMembers(companyMembers);
            srl_main.setRefreshing(false);
            hideWaitDialog();
            refreshAdapter();
            srl_main.setRefreshing(false);
        }else if("add_member".equals(tag)){
            CurrentSession.setInvitationsSuccess(true);
            activity.onBackPressed();
            srl_main.setRefreshing(false);
            hideWaitDialog();
        }
    }

    /**
     * A company id above 0 marks the buddy as already having a company, while a null id or an id
     * of 0 or below clears the mark; a buddy without a company object keeps its flag as it was.
     */
    private void checkedMembersWithCompany(final List<MemberModel> buddies){
        if(buddies!=null){
            for(MemberModel buddy:buddies){
                if(buddy!=null){
                    CompaniesModel comp = buddy.getCompany();
                    if(comp!=null){
                        Integer id = comp.getId();
                        if(id==null){
                            buddy.setAlreadyHaveCompany(false);
                            continue;
                        }
                        if(id>0){
                            buddy.setAlreadyHaveCompany(true);
                        }else{
                            buddy.setAlreadyHaveCompany(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object userObject, JSONObject response) {

    }

    @Override
    public void onSuccess(String tag, Object userObject, String response) {

    }

    @Override
    public void onError(String tag, Object userObject, int status, VolleyError error) {
        super.onError(tag, userObject, status, error);
        // Stops the pull-to-refresh spinner when a request fails, after the base class has handled
        // the error.
        srl_main.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // The spinner is set to show here and stops when the buddies reply or an error arrives.
        requestBuddies();
        srl_main.setRefreshing(true);
        hideWaitDialog();
    }
}
