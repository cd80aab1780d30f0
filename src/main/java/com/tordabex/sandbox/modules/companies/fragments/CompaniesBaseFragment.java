/*
 * Abstract base for a company list with pull-to-refresh and load-more paging. Subclasses provide
 * sendRequest(offset), saveData and preloadLastKnownData; the last runs on each view creation, so
 * cached rows show before the network answers. Each resume and each swipe asks for offset 0, and
 * scrolling to the last row asks for offset equal to the current list size. Responses tagged
 * get_companies or my_companies come back through onSuccess, which treats a response as the first
 * page when its request object equals NO_OFFSET. A first page is saved and replaces the list;
 * later pages are appended until an empty page marks the end.
 */
package com.tordabex.sandbox.modules.companies.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.CompaniesModel;
import com.caltevan.network.parsers.CompanyParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.modules.companies.adapters.CompanyAdapter;
import com.tordabex.sandbox.modules.companies.storage.CompaniesPreferences;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CompaniesBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout srl_refresh_layout;
    protected RecyclerView rv_items;
    protected CompanyAdapter adapter;
    protected List<CompaniesModel> companiesList = new ArrayList<>();
    protected LinearLayoutManager layoutManager;
    /**
     * Set when a page comes back empty, and cleared only by a first-page response.
     */
    protected boolean endOfListReached;
    protected AppCompatTextView tv_empty_banner;
    protected String empty_banner_text = "";
    /**
     * Compared with equals against the request object in onSuccess, so a first-page request must
     * carry an Integer equal to 0 for its response to replace the list and be cached.
     */
    protected final Integer NO_OFFSET = 0;
    protected boolean endOfListSnackShowed = false;
    protected CompaniesPreferences companiesPreferences;

    protected abstract void preloadLastKnownData();

    protected abstract void sendRequest(Integer items_offset);

    @Override
    protected int getLayoutId() {
        // A placeholder; concrete fragments override it with a real layout.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached company data is kept apart for each user by the current username.
        companiesPreferences = CompaniesPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        preloadLastKnownData();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads the first page and replaces whatever the list holds.
        onRefresh();
    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        srl_refresh_layout = (SwipeRefreshLayout) parentView.findViewById(R.id.srl_refresh_layout);
        rv_items = (RecyclerView) parentView.findViewById(R.id.rv_items);
        layoutManager = new LinearLayoutManager(activity);
        rv_items.setLayoutManager(layoutManager);
        tv_empty_banner = (AppCompatTextView) parentView.findViewById(R.id.tv_empty_banner);

        // The adapter is built once for each fragment instance and survives view recreation. It
        // wraps companiesList itself, so changes to that list show after notifyAdapter.
        if (adapter == null) {
            adapter = new CompanyAdapter(activity, companiesList);
            adapter.setHasStableIds(true);
        }
        rv_items.setAdapter(adapter);
        ViewsController.setRecyclerDivider(context, rv_items);
        srl_refresh_layout.setColorSchemeColors(
                resources.getColor(R.color.sandbox_theme_red),
                resources.getColor(R.color.sandbox_theme_red_70pc)
        );
    }


    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Moves the first company created by the current user to the front, and only that one.
     * Example: [A, B, Mine, C] becomes [Mine, A, B, C]; if Mine is already at index 0, nothing
     * changes.
     */
    protected void sortList(List<CompaniesModel> companies) {
        for (int i = 0; i < companies.size(); i++) {
            CompaniesModel model = companies.get(i);
            if (i == 0 && isMyCompany(model))
                break;
            else if (isMyCompany(model)) {
                companies.remove(model);
                companies.add(0, model);
                // The loop stops right after the move because the list has shifted, and going on
                // would visit elements again.
                break;
            }
        }
    }

    protected boolean isMyCompany(CompaniesModel model) {
        // The creator id is compared as text with the REST user id converted to a string.
        return model != null && model.getCreator_id().equals(String.valueOf(CurrentSession.getCurrentRestUserId()));
    }

    protected void showEmptyListBanner() {
        ViewController.hideView(rv_items);
        ViewController.showView(tv_empty_banner);
        ViewController.setText(tv_empty_banner, empty_banner_text);
    }

    protected void setEmptyBannerText(int resId) {
        empty_banner_text = getString(resId);
    }

    protected void showList() {
        ViewController.showView(rv_items);
        ViewController.hideView(tv_empty_banner);
    }

    @Override
    public void onRefresh() {
        sendRequest(NO_OFFSET);
    }

    protected void processCompaniListResponse(JSONArray jsonArray, boolean firstPage) {
        List<CompaniesModel> items = CompanyParser.getParsedCompanies(getActivity(), jsonArray);
        // Sorting applies to each page alone. Here is a case: if the user's company arrives on the
        // second page, it goes to the top of that page's block, not the top of the whole list.
        sortList(items);
        if (firstPage) {
            companiesList.clear();
            endOfListReached = false;
            endOfListSnackShowed = false;
        }
        // An empty page, including an empty first page, stops further load-more requests.
        if (items.size() == 0)
            endOfListReached = true;
        companiesList.addAll(items);
        notifyAdapter();
        // Switches between the empty banner and the list based on the total list, not just this
        // page.
        if (companiesList.isEmpty())
            showEmptyListBanner();
        else
            showList();
    }

    protected void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray jsonArray) {
        if ("get_companies".equals(tag) ||
                "my_companies".equals(tag)) {
            // Clearing the spinner also releases the guard that onLoadMore checks before it sends
            // a request.
            srl_refresh_layout.setRefreshing(false);
            boolean isFirstPage = NO_OFFSET.equals(object);
            // Only first pages are cached, so preloadLastKnownData can restore at most one page.
            if (isFirstPage)
                saveData(jsonArray);
            processCompaniListResponse(jsonArray, isFirstPage);
        }
    }

    @Override
    public void onSuccess(String tag, Object object, JSONObject json) {
    }

    @Override
    public void onSuccess(String tag, Object object, String json) {
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object object, boolean isConnectedToInternet) {
        super.onNetworkUnAvailable(tag, object, isConnectedToInternet);
        srl_refresh_layout.setRefreshing(false);
    }

    @Override
    public void onError(String tag, Object object, int errorCode, VolleyError error) {
        super.onError(tag, object, errorCode, error);
        // The spinner is cleared for both list tags, but only a get_companies error also empties
        // the list shown.
        if ("get_companies".equals(tag) ||
                "my_companies".equals(tag))
            srl_refresh_layout.setRefreshing(false);
        if ("get_companies".equals(tag)) {
            companiesList.clear();
            notifyAdapter();
        }
    }

    protected abstract void saveData(JSONArray jsonArray);

    @Override
    protected void setListeners() {
        super.setListeners();
        srl_refresh_layout.setOnRefreshListener(this);
        rv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Holds the total item count known to the layout manager, not a count of visible
                // rows.
                int visibleItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Loading is triggered when the last item is visible after a scroll state change.
                if (visibleItemCount != 0 && lastVisibleItem >= visibleItemCount - 1) {
                    if (endOfListReached) {
                        // The end-of-list snack shows once; the flag resets on the next first page
                        // or the next load that is triggered.
                        if (!endOfListSnackShowed) {
                            SnackUtils.showSnackToast(srl_refresh_layout, getString(R.string.str_nothing_more_to_show), true);
                            endOfListSnackShowed = true;
                        }
                    } else {

                        CompaniesBaseFragment.this.onLoadMore();
                        endOfListSnackShowed = false;
                    }
                }
            }
        });
    }

    public void onLoadMore() {
        // The spinner's refreshing state serves as the in-flight flag. If a refresh or load is
        // already running, the request is skipped; otherwise the flag is set before sending, and
        // the result callbacks clear it.
        synchronized (srl_refresh_layout) {
            if (srl_refresh_layout.isRefreshing()) {
                return;
            }
            srl_refresh_layout.setRefreshing(true);
        }
        // The offset is the number of items already held. For example, with 20 loaded it sends 20,
        // which does not equal NO_OFFSET, so the response is appended.
        sendRequest(companiesList.size());
        SnackUtils.showSnackToast(parentView, R.string.str_load_more, false);
    }
}
