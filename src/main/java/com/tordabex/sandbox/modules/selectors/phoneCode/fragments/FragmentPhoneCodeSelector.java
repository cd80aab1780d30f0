/*
 * Runs the phone code picker: the cached codes are loaded into one list in onCreate, the adapter
 * built in findViews is given that same list, and every change goes through setItems, addItems or
 * clearList followed by a notify. A fetch starts from onCreateView when the cache is empty, or
 * from a pull to refresh; a successful answer overwrites both the cache and the list, while errors
 * and offline answers only stop the spinner. The host's result stays PHONE_NOT_SELECTED until a
 * row is tapped.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.caltevan.utils.PingYinUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.models.PhoneCode;
import com.tordabex.sandbox.modules.selectors.phoneCode.PhoneCodeSelector;
import com.tordabex.sandbox.modules.selectors.phoneCode.adapters.PhoneCodeListAdapter;
import com.tordabex.sandbox.modules.selectors.phoneCode.parsers.PhoneCodeParser;
import com.tordabex.sandbox.modules.selectors.phoneCode.presenters.PhoneCodeListPresenter;
import com.tordabex.sandbox.modules.selectors.phoneCode.requests.PhoneCodeListRequest;
import com.tordabex.sandbox.modules.selectors.phoneCode.storage.PhoneCodeDB;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * The country code list, grouped by the pinyin initial of the name. Shows the codes cached for the
 * current language at once and asks the server when there are none or on pull to refresh. A tap
 * finishes the host with result PHONE_SELECTED and the PhoneCode under PHONE_CODE.
 */
public class FragmentPhoneCodeSelector extends BaseFragment implements PhoneCodeSelector,
    PhoneCodeListPresenter {

    /**
     * Final and refilled in place, since the adapter is constructed with this same list object.
     */
    private final List<PhoneCode> items = new ArrayList<>();
    private SwipeRefreshLayout srl_refresh_layout;
    private PhoneCodeListAdapter adapter;
    private PhoneCodeDB phoneCodeDB;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_code_selector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate();
    }

    @Override
    public void onCreate() {
        // leaving without a choice reports PHONE_NOT_SELECTED
        activity.setResult(PHONE_NOT_SELECTED);
        phoneCodeDB = new PhoneCodeDB(context);
        // The cache is read before the views exist; if the adapter is still null, updateList skips
        // the notify.
        setItems(phoneCodeDB.queryItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // onCreateView() uses srl_refresh_layout without a null check, so it must run after the
        // base view setup has found the views.
        onCreateView();
        return view;
    }

    @Override
    public void onCreateView() {
        // Only an empty cache starts a fetch on its own; cached codes stay on screen until the
        // user pulls to refresh.
        if (items.isEmpty()) {
            srl_refresh_layout.setRefreshing(true);
            queryCountryCodes();
        }
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        srl_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh_layout);
        RecyclerView rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        rv_items.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new PhoneCodeListAdapter(activity, this, items);
        rv_items.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        srl_refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_select_phone_code);
    }

    @Override
    public void onDestroy() {
        phoneCodeDB.close();
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onRefresh() {
        queryCountryCodes();
    }

    @Override
    public void queryCountryCodes() {
        PhoneCodeListRequest.makeRequest(context, this);
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONArray response) {
        if (PhoneCodeListRequest.TAG_PHONE_CODE_LISTS.equals(tag)) {
            List<PhoneCode> codes = PhoneCodeParser.parseArray(response);
            // the answer replaces this language's cache
            phoneCodeDB.clear();
            phoneCodeDB.insertItemArray(codes);
            // setItems copies codes into items and sorts that copy, so the list just written to
            // the cache keeps the server's order.
            setItems(codes);
            stopRefreshing();
        }
    }

    @Override
    public void onError(String tag, Object caller, int errorCode, VolleyError error) {
        // The base handling runs first; then the spinner stops and the error is logged and shown
        // to the user.
        super.onError(tag, caller, errorCode, error);
        stopRefreshing();
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object caller, boolean isConnectedToInternet) {
        super.onNetworkUnAvailable(tag, caller, isConnectedToInternet);
        stopRefreshing();
    }

    /**
     * Guards against an answer that arrives before findViews has set the layout.
     */
    private void stopRefreshing() {
        if (srl_refresh_layout != null) {
            srl_refresh_layout.setRefreshing(false);
        }
    }

    // PhoneCodeList

    @Override
    public void setItems(List<PhoneCode> items) {
        // A null list leaves the screen empty instead of failing.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // the adapter shows a header wherever the initial changes, so the rows go by pinyin
        Collections.sort(this.items, new Comparator<PhoneCode>() {
            @Override
            public int compare(PhoneCode lhs, PhoneCode rhs) {
                // Case is ignored, so the keys "beijing" and "Aomen" sort as Aomen, then beijing.
                return sortKey(lhs).compareToIgnoreCase(sortKey(rhs));
            }
        });
        updateList();
    }

    /**
     * A null pinyin becomes an empty key, and an empty key sorts ahead of every non-empty one.
     */
    private static String sortKey(PhoneCode phoneCode) {
        String pinyin = PingYinUtil.getPingYin(phoneCode.getName());
        return pinyin == null ? "" : pinyin;
    }

    @Override
    public void addItems(List<PhoneCode> items) {
        // Appends at the end without re-sorting; only setItems sorts.
        if (items != null) {
            this.items.addAll(items);
            updateList();
        }
    }

    @Override
    public void clearList() {
        items.clear();
        updateList();
    }

    @Override
    public void updateList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(PhoneCode item) {
        // A null item, as getItem returns for a bad position, is ignored and the screen stays
        // open.
        if (item == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(PHONE_CODE, item);
        // Replaces the PHONE_NOT_SELECTED result set in onCreate just before the activity closes.
        activity.setResult(PHONE_SELECTED, data);
        activity.finish();
    }

    @Override
    public PhoneCode getItem(int position) {
        // Out-of-range positions give null instead of throwing, as CollectionUtils.validPosition
        // decides.
        return CollectionUtils.validPosition(items, position) ? items.get(position) : null;
    }
}
