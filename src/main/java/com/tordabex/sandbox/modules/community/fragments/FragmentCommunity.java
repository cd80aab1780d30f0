/*
 * Shows a community home screen with a looping banner carousel, up to five recommended members, up
 * to five companies and up to four news rows. On each resume it first renders the JSON arrays
 * cached in CommunityPreferences, then sends four server requests. Each tagged array that
 * onSuccess receives is saved back to the cache and rendered again. The banner list is padded at
 * both ends so the idle-scroll handler can jump from a padding page to its real twin, which makes
 * the carousel appear endless. A Timer moves the pager forward on the UI thread; pageSwitcher
 * starts it in onResume and onPause cancels it.
 */
package com.tordabex.sandbox.modules.community.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltevan.models.BannerModel;
import com.caltevan.models.CompaniesModel;
import com.caltevan.models.MemberModel;
import com.caltevan.models.NewsAttachmentModel;
import com.caltevan.models.NewsModel;
import com.caltevan.network.parsers.BannerParser;
import com.caltevan.network.parsers.CompanyParser;
import com.caltevan.network.parsers.MemberParser;
import com.caltevan.network.parsers.NewsParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.modules.community.storage.CommunityPreferences;
import com.tordabex.sandbox.network.serverRequests.BannerRequest;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.network.serverRequests.NewsRequests;
import com.tordabex.sandbox.network.serverRequests.ServerRequest;
import com.tordabex.sandbox.ui.activities.MainActivity;
import com.tordabex.sandbox.ui.adapters.BannersViewPagerAdapter;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.views.BuddiesGridView;
import com.tordabex.sandbox.ui.views.CompaniesGridView;
import com.tordabex.sandbox.ui.views.NewsView;
import com.tordabex.sandbox.ui.views.SandboxViewPager;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.tordabex.sandbox.utils.NewsUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCommunity extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Caps how many news rows populateNewsViews inflates; shorter lists show all their items.
     */
    private static int VISIBLE_NEWS_COUNT = 4;
    private ScrollView sv_main;
    private SandboxViewPager vp_main;
    private TextView tv_showMoreNews;
    private LinearLayout ll_news_container;
    private TextView tv_showMoreMembers;
    private BuddiesGridView bgv_members;
    private TextView tv_showMoreCompanies;
    private CompaniesGridView bgv_companies;
    /**
     * The adapter holds this same list object, so processBannersResponse changes it in place and
     * then notifies the adapter instead of replacing it.
     */
    private List<BannerModel> banners = new ArrayList<>();
    private List<NewsModel> news = new ArrayList<>();
    private List<MemberModel> members = new ArrayList<>();
    private List<CompaniesModel> companies = new ArrayList<>();
    private BannersViewPagerAdapter bannersAdapter;
    /**
     * pageSwitcher assigns a new Timer on each resume, and onPause cancels it, which stops its
     * background thread.
     */
    private Timer timer;
    private CommunityPreferences communityPreferences;
    float threshold = 0.5f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must exist before onResume, because onResume reads the cached responses
        // from them straight away.
        communityPreferences = CommunityPreferences.getInstance(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        sv_main = (ScrollView) view.findViewById(R.id.sv_main);
        OverScrollDecoratorHelper.setUpOverScroll(sv_main);
        vp_main = (SandboxViewPager) view.findViewById(R.id.vp_main);

        // The adapter receives the live banners field, which may still be empty here; later
        // in-place updates become visible after notifyDataSetChanged.
        bannersAdapter = new BannersViewPagerAdapter(context, banners, sandboxPreferences);
        vp_main.setAdapter(bannersAdapter);

        // Index 1 is the first real banner, because index 0 is the padding copy of the last
        // banner.
        vp_main.setCurrentItem(1, false);

        tv_showMoreNews = (TextView) view.findViewById(R.id.tv_showMoreNews);
        ll_news_container = (LinearLayout) view.findViewById(R.id.ll_news_container);

        tv_showMoreMembers = (TextView) view.findViewById(R.id.tv_showMoreMembers);
        bgv_members = (BuddiesGridView) view.findViewById(R.id.bgv_members);
        // The grid gets five columns and a single line, which matches the five-entry cap in
        // processMembersResponse.
        bgv_members.showMemebersNames(true);
        bgv_members.setColumnCount(5);
        bgv_members.hideLeftSide(true);
        // The field list is passed here, and processMembersResponse passes it again after
        // refilling it.
        bgv_members.setBuddies(members);
        bgv_members.setMaxLines(1);

        tv_showMoreCompanies = (TextView) view.findViewById(R.id.tv_showMoreCompanies);
        bgv_companies = (CompaniesGridView) view.findViewById(R.id.bgv_companies);
        bgv_companies.showMemebersNames(true);
        bgv_companies.setColumnCount(5);
        bgv_companies.hideLeftSide(true);
        bgv_companies.setCompanies(companies);
        bgv_companies.setMaxLines(1);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewsController.setClickListener(tv_showMoreMembers, this);
        ViewsController.setClickListener(tv_showMoreCompanies, this);
        ViewsController.setClickListener(tv_showMoreNews, this);
        vp_main.setOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_home);
        // Starts auto-advancing the banners every 5 seconds, with the first tick running
        // immediately.
        pageSwitcher(5);
        ((MainActivity) activity).setIsMainActionBar(true);
        activity.invalidateOptionsMenu();
        // Cached data is drawn before the network calls so the screen shows the last known content
        // at once; invokeAPIs then replaces it when fresh responses arrive.
        processBannersResponse(communityPreferences.getBannersResponse());
        processMembersResponse(communityPreferences.getMembersResponse());
        processCompaniesResponse(communityPreferences.getCompaniesResponse());
        processNewsResponse(communityPreferences.getNewsResponse());
        invokeAPIs();
    }

    @Override
    public void onPause() {
        super.onPause();
        // timer is null until pageSwitcher has run once.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Each request passes this fragment as its callback, so results arrive in onSuccess and are
     * told apart by tag.
     */
    private void invokeAPIs() {
        BannerRequest.getAllBanners(context, this);
        MemberRequests.getRecommendedMembers(context, this, 0);
        CompanyRequests.getRecommendedCompanies(context, this, 0);
        NewsRequests.getAllNews(context, this, 0);
    }

    private void refreshBannersAdapater() {
        // vp_main is still null if a response is processed before findViews has run.
        if (vp_main != null) {
            vp_main.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void processBannersResponse(JSONArray response) {
        List<BannerModel> freshBanners = BannerParser.parseBanners(response);


        // A null or empty parse result leaves the banners already shown in place, so an empty
        // cache or reply does not blank the carousel.
        if (!CollectionUtils.isEmpty(freshBanners)) {
            banners.clear();

            // Pad both ends with the opposite edge item so the pager can loop endlessly
            banners.add(0, freshBanners.get(freshBanners.size() - 1));
            // With fresh banners A, B, C the list becomes C, A, B, C, A: indices 1 to 3 are the
            // real pages and 0 and 4 are the wrap copies. A single banner A gives A, A, A.
            banners.addAll(freshBanners);
            banners.add(freshBanners.get(0));
            refreshBannersAdapater();
        }
    }

    private void processMembersResponse(JSONArray response) {
        List<MemberModel> members = MemberParser.parseMembers(context, response);
        if (!CollectionUtils.isEmpty(members)) {
            this.members.clear();
            // The i != 5 test stops after index 4, so at most five members are kept. A reply with
            // three members copies all three.
            for (int i = 0; i < members.size() && i != 5; i++) {
                this.members.add(members.get(i));
            }
            // The grid is null when the cache is processed before the views exist; the list is
            // still filled and findViews hands it over later.
            if (bgv_members != null) {
                bgv_members.setBuddies(this.members);
                bgv_members.notifyAdapter();
            }
        }
    }

    private void processCompaniesResponse(JSONArray response) {
        List<CompaniesModel> companies = CompanyParser.getParsedCompanies(context, response);
        if (!CollectionUtils.isEmpty(companies)) {
            this.companies.clear();
            // The same five-entry cap as for members: seven companies keep indices 0 to 4.
            for (int i = 0; i < companies.size() && i != 5; i++) {
                this.companies.add(companies.get(i));
            }
            if (bgv_companies != null) {
                bgv_companies.setCompanies(this.companies);
                bgv_companies.notifyAdapter();
            }
        }
    }

    private void processNewsResponse(JSONArray response) {
        List<NewsModel> news = NewsParser.parseNewsList(response);
        if (news != null && !news.isEmpty()) {
            this.news.clear();
            this.news.addAll(news);
            // The full list is stored, but populateNewsViews draws only the first
            // VISIBLE_NEWS_COUNT entries.
            populateNewsViews(this.news);
        }
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        // Tags are matched as string literals. The array is saved before it is processed, so the
        // next onResume can render it from cache. Any other tag is ignored.
        if ("TAG_GET_ALL_BANNER".equals(tag)) {
            communityPreferences.saveBannersResponse(response);
            processBannersResponse(response);
        } else if ("get_members".equals(tag)) {
            communityPreferences.saveMembersResponse(response);
            processMembersResponse(response);
        } else if ("get_companies".equals(tag)) {
            communityPreferences.saveCompaniesResponse(response);
            processCompaniesResponse(response);
        } else if ("TAG_GET_ALL_NEWS".equals(tag)) {
            communityPreferences.saveNewsResponse(response);
            processNewsResponse(response);
        }
    }

    /**
     * Object responses are not used by this screen.
     */
    @Override
    public void onSuccess(String tag, Object object, JSONObject response) {

    }

    /**
     * String responses are not used by this screen.
     */
    @Override
    public void onSuccess(String tag, Object object, String response) {

    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The two show-more links open directory fragments in a detail activity. The news link
        // opens the news page in a web view.
        switch (view.getId()) {
            case R.id.tv_showMoreCompanies:
                goTo(FragmentType.COMPANY_DIRECTORY, null);
                break;
            case R.id.tv_showMoreMembers:
                goTo(FragmentType.MEMBERS_DIRECTORY, null);
                break;
            case R.id.tv_showMoreNews:
                // A stored news URL takes priority; when it is null or empty, TextUtils.isEmpty
                // sends the code to the ServerRequest.URL_NEWS fallback.
                String url = sandboxPreferences.getNewsUrl();
                if (TextUtils.isEmpty(url))
                    url = ServerRequest.URL_NEWS;
                NavigationController.goToWebView(context, R.string.str_latest_news, url);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void populateNewsViews(final List<NewsModel> news) {
        if (!CollectionUtils.isEmpty(news)) {
            int listSize = news.size();
            // visibleCount becomes the smaller of the cap and the list size: 10 items give 4 rows
            // and 2 items give 2 rows.
            int visibleCount = VISIBLE_NEWS_COUNT;
            if (visibleCount > listSize)
                visibleCount = listSize;
            // Clearing first stops rows from stacking up when the cached render is followed by the
            // network render.
            ll_news_container.removeAllViews();
            for (int i = 0; i < visibleCount; i++) {
                final NewsModel newsItem = news.get(i);
                // A null entry is skipped but still uses up one of the visible slots, so a null at
                // index 1 in a long list leaves only three rows.
                if (newsItem != null) {
                    NewsView nv = (NewsView) View.inflate(context, R.layout.item_news, null);
                    ll_news_container.addView(nv);
                    nv.setTitle(newsItem.getTitle());
                    nv.setDate(newsItem.getCreation_date());
                    List<NewsAttachmentModel> attachmentModel = newsItem.getAttachmends();
                    // Only the first attachment's content is used as the row avatar.
                    if (attachmentModel != null && !attachmentModel.isEmpty()) {
                        nv.setAvatar(attachmentModel.get(0).getContent());
                    }

                    // newsItem is captured per row, so each click opens the detail URL built from
                    // the base news URL and that item's id, titled with the item's title.
                    nv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);

                            String url = sandboxPreferences.getNewsUrl();
                            if (TextUtils.isEmpty(url))
                                url = ServerRequest.URL_NEWS;

                            NavigationController.goToWebView(context,
                                    newsItem.getTitle(),
                                    NewsUtils.generateNewsDetailUrl(url, newsItem.getId()));
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            }
        }
    }

    /**
     * Each directory opens with a null bundle, so no arguments are passed to the target fragment.
     */
    private void goTo(int fragmentType, Bundle childBundle) {
        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, fragmentType, childBundle);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        NBSEventTraceEngine.onPageSelectedEnter(i, this);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // The wrap runs only once scrolling has settled, so the unanimated jump is not
                // seen. With A, B, C padded to five pages, lastPosition is 4: landing on 4 (copy
                // of A) jumps to 1 (real A), and landing on 0 (copy of C) jumps to 3 (real C).
                int lastPosition = vp_main.getAdapter().getCount() - 1;
                int currentPosition = vp_main.getCurrentItem();
                if (currentPosition == lastPosition) {
                    vp_main.setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    vp_main.setCurrentItem(lastPosition - 1, false);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }


    /**
     * The first run has no delay, and later runs follow at a fixed rate of seconds multiplied by
     * 1000 milliseconds; 5 gives 5000 ms.
     */
    public void pageSwitcher(int seconds) {

        timer = new Timer(); // At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // delay
        // in
        // milliseconds
    }

    // this is an inner class...
    class RemindTask extends TimerTask {

        /**
         * Runs on the Timer's own thread, so the pager change is posted to the activity's UI
         * thread, where views may be touched.
         */
        @Override
        public void run() {

            // As the TimerTask run on a seprate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    // The pager moves forward one page with animation. When it reaches the last
                    // padding page, the idle handler in onPageScrollStateChanged wraps it back to
                    // index 1.
                    vp_main.setCurrentItem(vp_main.getCurrentItem() + 1, true);
                    vp_main.setScrollDurationFactor(5);
                }
            });

        }
    }
}
