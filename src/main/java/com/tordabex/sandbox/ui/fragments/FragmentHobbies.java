/*
 * Shows the user's own hobbies, each with a delete mark, above the catalogue hobbies the user does
 * not have yet, and keeps both lists in step with the server. onResume asks for the catalogue and
 * the user's entries together. Each answer replaces its own list and redraws both sections. A tap
 * on a catalogue row adds that hobby, and a tap on a delete mark removes the user's entry. Either
 * change, once it succeeds, fetches the user's hobbies again, so the screen is always redrawn from
 * what the server returns and never edited in place.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.network.parsers.UserProfileParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.DeleteHobbiesInterface;
import com.tordabex.sandbox.network.serverRequests.HobbiesRequests;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * The current user's hobbies, each with a delete mark, above the other hobbies of the catalogue;
 * a tap on one of those adds it.
 */
public class FragmentHobbies extends BaseFragment implements DeleteHobbiesInterface {

    private ViewGroup ll_my_hobbies;
    private ViewGroup ll_all_hobbies;
    private View tv_no_hobbies;

    // the user's entries: id is the entry, item_id the catalogue hobby
    private final List<BasicInfoModel> myHobbies = new ArrayList<>();
    /**
     * The catalogue: each element's id is the hobby itself, and it is matched against the item_id
     * of the user's entries.
     */
    private final List<BasicInfoModel> allHobbies = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hobbies;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        ll_my_hobbies = (ViewGroup) view.findViewById(R.id.ll_my_hobbies);
        ll_all_hobbies = (ViewGroup) view.findViewById(R.id.ll_all_hobbies);
        tv_no_hobbies = view.findViewById(R.id.tv_no_hobbies);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_hobbies);
        showWaitDialog();
        // Each answer redraws from whatever the two lists hold at that moment, so the final view
        // is the same whichever answer arrives first.
        HobbiesRequests.getAllHobbies(context, this);
        HobbiesRequests.retrieveHobbies(context, this, CurrentSession.getCurrentRestUserId());
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Both sections are emptied first because this runs after every answer; without removeAllViews
     * the rows would pile up. For example, with user entries of item_id 3 and 7 and catalogue ids
     * 1, 3, 7 and 9, the lower section shows only 1 and 9.
     */
    private void refreshViews() {
        ll_my_hobbies.removeAllViews();
        List<Integer> mine = new ArrayList<>();
        for (final BasicInfoModel hobby : myHobbies) {
            mine.add(hobby.getItem_id());
            FragmentEditUserProfile.addEditRow(ll_my_hobbies, hobby.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelete(hobby);
                }
            });
        }
        // The notice also shows before the user's list has arrived, because myHobbies is still
        // empty then.
        tv_no_hobbies.setVisibility(myHobbies.isEmpty() ? View.VISIBLE : View.GONE);
        ll_all_hobbies.removeAllViews();
        for (final BasicInfoModel hobby : allHobbies) {
            if (!mine.contains(hobby.getId())) {
                // The row is created without a listener and the click is then set on the whole
                // returned row.
                View row = FragmentEditUserProfile.addEditRow(ll_all_hobbies, hobby.getName(), null);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaitDialog();
                        // catalogue entries: their id is the hobby to add
                        HobbiesRequests.addHobbies(context, FragmentHobbies.this, Collections.singletonList(hobby));
                    }
                });
            }
        }
    }

    @Override
    public void onDelete(BasicInfoModel hobby) {
        // The wait dialog stays up through the remove and through the refetch it triggers, because
        // only the TAG_RETRIEVE answer hides it.
        showWaitDialog();
        HobbiesRequests.removeHobby(context, this, hobby);
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        if (HobbiesRequests.TAG_GET_ALL_HOBBIES.equals(tag)) {
            allHobbies.clear();
            allHobbies.addAll(UserProfileParser.parseHobbies(response));
            refreshViews();
        } else if (HobbiesRequests.TAG_RETRIEVE.equals(tag)) {
            hideWaitDialog();
            myHobbies.clear();
            myHobbies.addAll(UserProfileParser.parseHobbies(response));
            refreshViews();
        } else if (HobbiesRequests.TAG_ADD.equals(tag) || HobbiesRequests.TAG_REMOVE.equals(tag)) {
            // The refetch answer arrives as TAG_RETRIEVE, which closes the wait dialog opened by
            // the add or delete and redraws both sections.
            HobbiesRequests.retrieveHobbies(context, this, CurrentSession.getCurrentRestUserId());
        }
    }

    @Override
    public void onError(String tag, Object object, int errorCode, VolleyError error) {
        super.onError(tag, object, errorCode, error);
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }
}
