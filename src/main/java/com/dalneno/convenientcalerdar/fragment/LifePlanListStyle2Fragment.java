/*
 * Shows a paged, pull-to-refresh list of plan items for one URL, with a collapsible grid of sport
 * tabs that changes the URL and reloads the list. loadData checks the network and starts the
 * list's pull-down refresh. The pull-down callback requests pageUrl and replaces the items, tabs
 * and subscriptions, while scrolling to the end requests nextPageUrl and appends its items. Each
 * successful response stores the next page link, and that link decides whether more data can load.
 * Tapping the sports entry opens the subscription screen, and tapping any other row saves a
 * calendar event built from that item's time and subtitle.
 */
package com.dalneno.convenientcalerdar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonUi.view.pulltorefresh.PullToRefreshBase;
import com.commonUi.view.pulltorefresh.PullToRefreshListView;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.adapter.ItemAdapter;
import com.dalneno.convenientcalerdar.adapter.SportsTabAdapter;
import com.dalneno.convenientcalerdar.activities.SportSubscribeActivity;
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.convenientcalerdar.util.NumberUtils;
import com.dalneno.convenientcalerdar.util.UrlUtils;
import com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request.LifePlanListStyle2Request;
import com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request.LifePlanListStyle2RequestParams;
import com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request.LifePlanListStyle2Result;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.support.AppInitializer;
import com.dalneno.screenlockcommonlib.support.NetworkUtils;
import com.dalneno.screenlockcommonlib.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LifePlanListStyle2Fragment extends LazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Argument keys written by newInstance and read back in initViews.
     */
    private static final String EXTRA_URL = "param_url";
    private static final String EXTRA_ID = "param_event_id";
    /**
     * URL of the first page, replaced when a sport tab is picked.
     */
    private String pageUrl;
    /**
     * Next page link from the last successful response, used only by pull-up loading and reset to
     * null on a sport switch.
     */
    private String nextPageUrl;
    /**
     * Analytics id logged on each load when it is positive; -1 means none was given.
     */
    private int eventId = -1;

    private PullToRefreshListView pullRefreshList;
    private ItemAdapter itemAdapter;
    private View requestFailLayout;
    private View contentLayout;
    private View selectTabLayout;
    private View tabsLayout;
    private TextView subTabsText;
    private ImageView arrowImage;
    private GridView tabsGrid;
    private SportsTabAdapter tabAdapter;
    /**
     * Sports from the latest pull-down response, kept without the grid padding and sent as JSON to
     * the subscription screen.
     */
    private List<LifePlanListStyle2Result.Result.Sports> sportsList;

    /**
     * Puts the page URL and analytics id into the fragment arguments, so they are still there when
     * the system re-creates the fragment.
     */
    public static LifePlanListStyle2Fragment newInstance(String url, int id) {
        LifePlanListStyle2Fragment fragment = new LifePlanListStyle2Fragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putInt(EXTRA_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_life_plan_list_2;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.refresh);
        contentLayout = rootView.findViewById(R.id.layoutContent);
        selectTabLayout = rootView.findViewById(R.id.layoutSelectTab);
        tabsLayout = rootView.findViewById(R.id.layoutTabs);
        requestFailLayout = rootView.findViewById(R.id.request_fail_layout);
        subTabsText = (TextView) rootView.findViewById(R.id.tvSelectSubTabs);
        arrowImage = (ImageView) rootView.findViewById(R.id.ivArrow);
        tabsGrid = (GridView) rootView.findViewById(R.id.gvTabs);

        // Further pages come from scroll loading, not from a pull-up gesture, and has-more stays
        // false until a response sets it.
        pullRefreshList.setPullLoadEnabled(false);
        ListView actualListView = pullRefreshList.getRefreshableView();

        actualListView.setOnItemClickListener(this);// 点击事件
        itemAdapter = new ItemAdapter(null);
        actualListView.setAdapter(itemAdapter);
        pullRefreshList.setOnRefreshListener(this);// 下拉刷新事件
        pullRefreshList.setHasMoreData(false);
        pullRefreshList.setScrollLoadEnabled(true); // 自动加载

        // tabs
        tabAdapter = new SportsTabAdapter(null);
        tabsGrid.setAdapter(tabAdapter);
        tabsGrid.setOnItemClickListener(tabClickListener);
        selectTabLayout.setOnClickListener(this);
        tabsLayout.setOnClickListener(this);

        // A missing URL becomes an empty string and a missing id stays -1.
        Bundle args = getArguments();
        if (args != null) {
            pageUrl = args.getString(EXTRA_URL, "");
            eventId = args.getInt(EXTRA_ID, -1);
        }
    }

    @Override
    public void loadData() {
        // Without a network the fail layout replaces the content and no request is made; otherwise
        // the first page is loaded through the list's own pull-down refresh with no delay.
        if (NetworkUtils.isNetworkAvailable(pullRefreshList.getContext())) {
            showContentView();

            if (eventId > 0) {
                CalendarAnalytics.logEvent(AppInitializer.appContext, eventId);
            }
            pullRefreshList.doPullRefreshing(true, 0L);
        } else {
            showFailLayout();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Context context = refreshView.getContext();
        // A manual pull can come long after loadData, so the network is checked again; when it is
        // down the refresh is completed here because no request will complete it.
        if (NetworkUtils.isNetworkAvailable(context)) {
            showContentView();

            requestPage(pageUrl, true);
        } else {
            showFailLayout();
            refreshView.onPullDownRefreshComplete();
        }
    }

    /**
     * Fetches one page in the background. With pullRefresh true the response replaces items, tabs
     * and subscriptions; with false its items are appended. Every outcome ends the matching
     * refresh state.
     */
    private void requestPage(String url, final boolean pullRefresh) {
        LifePlanListStyle2Request request = new LifePlanListStyle2Request();
        request.setUrl(url);
        request.requestBackground(new LifePlanListStyle2RequestParams(),
                new LifePlanListStyle2Request.LifePlanListStyle2OnResponseListener() {

                    @Override
                    public void onRequestSuccess(LifePlanListStyle2Result result) {
                        // A response without items counts as a failed pull-down. For a later page
                        // it only ends the loading state.
                        if (result != null && result.result != null && result.result.items != null) {
                            // The next link gets vi=1 before it is stored, and an empty link turns
                            // further loading off.
                            nextPageUrl = UrlUtils.appendParam(result.result.nextPage, "vi", "1");
                            List<LifePlanListStyle2Result.Result.Items> items = result.result.items;

                            pullRefreshList.setHasMoreData(!TextUtils.isEmpty(nextPageUrl));
                            if (pullRefresh) {
                                List<LifePlanListStyle2Result.Result.Sports> sports = result.result.sports;
                                sportsList = sports;

                                // The grid gets a copy padded with empty Sports entries up to a
                                // multiple of five, e.g. 7 sports gain 3 blanks to make 10; a null
                                // or empty list stays empty since 0 % 5 is 0.
                                List<LifePlanListStyle2Result.Result.Sports> fullSports = new ArrayList<>();
                                if (sports != null)
                                    fullSports.addAll(sports);
                                while (fullSports.size() % 5 != 0) {
                                    fullSports.add(new LifePlanListStyle2Result.Result.Sports());
                                }

                                tabAdapter.setSports(fullSports);
                                itemAdapter.setSubscribes(result.result.subscribes);
                                itemAdapter.setItems(items);
                                pullRefreshList.onPullDownRefreshComplete();
                            } else {
                                itemAdapter.appendItems(items);
                                pullRefreshList.onPullUpRefreshComplete();
                            }

                            showContentAfterLoad();
                        } else {
                            if (pullRefresh)
                                showFailLayout();
                            pullRefreshList.onPullDownRefreshComplete();
                            pullRefreshList.onPullUpRefreshComplete();
                        }
                    }

                    @Override
                    public void onRequestFail(LifePlanListStyle2Result result) {
                        if (pullRefresh)
                            showFailLayout();
                        // The stored next link is left unchanged, so a later scroll retries the
                        // same page.
                        pullRefreshList.setHasMoreData(!TextUtils.isEmpty(nextPageUrl));
                        pullRefreshList.onPullDownRefreshComplete();
                        pullRefreshList.onPullUpRefreshComplete();
                    }
                });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Context context = refreshView.getContext();

        if (NetworkUtils.isNetworkAvailable(context)) {
            // Uses the link saved from the last successful response, not pageUrl.
            requestPage(nextPageUrl, false);
        } else {
            // Without a network a later page only shows a toast; the rows already shown stay
            // visible.
            ToastUtil.showShort(context, context.getString(R.string.please_connect_network));
            refreshView.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context context = parent.getContext();
        // The sports entry opens the subscription screen with the unpadded sports list; every
        // other row is saved as a calendar event.
        if (itemAdapter.isSportsItem(position)) {
            Intent intent = new Intent(context, SportSubscribeActivity.class);
            intent.putExtra("Sports", JsonUtils.toJson2(sportsList));
            startActivity(intent);
        } else {
            context = context.getApplicationContext();

            LifePlanListStyle2Result.Result.Items item = itemAdapter.getListItem(position);
            Event event = new Event();

            event.setUpdateStartTs(true);
            // Start time defaults to now, and any exception in the parsing below leaves that
            // default in place.
            long startTs = System.currentTimeMillis();

            try {
                // An explicit timer start is parsed as a Joda date-time string and takes priority
                // over the displayed title and time.
                if (!TextUtils.isEmpty(item.timer.start)) {
                    startTs = org.joda.time.DateTime.parse(item.timer.start).getMillis();
                } else if (!TextUtils.isEmpty(item.view.title) && !TextUtils.isEmpty(item.view.time)) {
                    // Otherwise the date comes from a title such as "3月15日": splitting on 日 gives
                    // "3月15", then splitting on 月 gives month 3 and day 15, each falling back to 1
                    // if it does not parse; a time of "19:30" gives hour 19 and minute 30.
                    String[] parts = item.view.title.split("日")[0].split("月");
                    if (parts.length >= 2) {
                        int month = NumberUtils.parseInt(parts[0], 1);
                        int day = NumberUtils.parseInt(parts[1], 1);
                        parts = item.view.time.split(":");
                        int hour = NumberUtils.parseInt(parts[0]);
                        int minute = NumberUtils.parseInt(parts[1]);
                        // The date falls in the current year, and withMillisOfDay(0) clears
                        // seconds and millis before the hour and minute are set.
                        startTs = new org.joda.time.DateTime().withMonthOfYear(month).withDayOfMonth(day).withMillisOfDay(0).withHourOfDay(hour).withMinuteOfHour(minute).getMillis();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Start and end are the same instant with a 30-minute reminder, and the title is the
            // item's subtitle.
            event.setStartTS(startTs);
            event.setEndTS(startTs);
            event.setReminderMinutes(30);
            event.setTitle(item.view.subtitle);
            EventUtils.saveEvent(event, context, 100006);
        }
    }

    private void showContentView() {
        requestFailLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void showContentAfterLoad() {
        requestFailLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void showFailLayout() {
        requestFailLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The select bar toggles the grid open or closed; a tap on the open tabs area only
            // closes it.
            case R.id.layoutSelectTab:
                if (tabsLayout.getVisibility() == View.VISIBLE)
                    collapseTabs();
                else
                    expandTabs();
                break;

            case R.id.layoutTabs:
                collapseTabs();
                break;
        }
    }

    private void expandTabs() {
        tabsLayout.setVisibility(View.VISIBLE);
        arrowImage.setImageResource(R.drawable.arrow_up);
    }

    private void collapseTabs() {
        tabsLayout.setVisibility(View.GONE);
        arrowImage.setImageResource(R.drawable.arrow_down);
    }

    /**
     * Passes the tapped grid entry, padding included, to onSportSelected.
     */
    private AdapterView.OnItemClickListener tabClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LifePlanListStyle2Result.Result.Sports sports = (LifePlanListStyle2Result.Result.Sports) parent.getItemAtPosition(position);
            onSportSelected(sports);
        }
    };

    private void onSportSelected(LifePlanListStyle2Result.Result.Sports sports) {
        // An entry without a title only closes the grid. A real sport sets pageUrl, drops the old
        // next link so the previous sport's pages are not appended, updates the label and reloads
        // through loadData.
        if (sports != null && !TextUtils.isEmpty(sports.title)) {
            pageUrl = sports.sportUrl;
            nextPageUrl = null;

            subTabsText.setText(sports.title);

            loadData();
        }

        collapseTabs();
    }
}
