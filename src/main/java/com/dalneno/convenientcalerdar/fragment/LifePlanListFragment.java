/*
 * Lists life plan items for one tab in a pull-to-refresh list that loads further pages on scroll.
 * newInstance stores the tab url and an analytics id in the arguments, and initViews reads them
 * and wires up the list. LazyLoadFragment calls loadData once the tab is visible. With a network,
 * loadData logs the id and starts a pull refresh, and onPullDownToRefresh requests the first page
 * from url. Scrolling to the end calls onPullUpToRefresh, which requests nextPageUrl. Each
 * successful response updates nextPageUrl and whether more data exists. A refresh replaces the
 * items and a page load appends them. Tapping an item opens its detail screen by detailStyle.
 */
package com.dalneno.convenientcalerdar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.commonUi.view.pulltorefresh.PullToRefreshBase;
import com.commonUi.view.pulltorefresh.PullToRefreshListView;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.adapter.LifePlanListAdapter;
import com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListRequest;
import com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListRequestParams;
import com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListResult;
import com.dalneno.convenientcalerdar.util.LifePlanNavigator;
import com.dalneno.convenientcalerdar.util.UrlUtils;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.support.AppInitializer;
import com.dalneno.screenlockcommonlib.support.NetworkUtils;
import com.dalneno.screenlockcommonlib.support.ToastUtil;

import java.util.ArrayList;

/**
 * @descrip 人生计划页面列表fragment
 */
public class LifePlanListFragment extends LazyLoadFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView refreshList;
    private View failLayout;
    private LifePlanListAdapter adapter;
    private String url;
    private String nextPageUrl;
    /**
     * -1 means no analytics; loadData logs only positive ids.
     */
    private int eventId = -1;

    public static LifePlanListFragment newInstance(String url, int eventId) {
        LifePlanListFragment fragment = new LifePlanListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_url", url);
        bundle.putInt("param_event_id", eventId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_life_plan_list;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        refreshList = (PullToRefreshListView) view.findViewById(R.id.refresh);
        failLayout = view.findViewById(R.id.request_fail_layout);
        // Pull-up is disabled in favour of scroll loading, which waits until the first response
        // reports a next page.
        refreshList.setPullLoadEnabled(false);
        ListView listView = refreshList.getRefreshableView();
        listView.setOnItemClickListener(this);
        // Starts with no items; the first refresh response fills it through setItems.
        adapter = new LifePlanListAdapter(null);
        listView.setAdapter(adapter);
        refreshList.setOnRefreshListener(this);
        refreshList.setHasMoreData(false);
        refreshList.setScrollLoadEnabled(true);
        // The arguments are read here, in onViewCreated, which runs before onActivityCreated sets
        // ready, so url is set before loadData can run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("param_url", "");
            eventId = bundle.getInt("param_event_id", -1);
        }
    }

    @Override
    public void loadData() {
        Context context = refreshList.getContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            showContent();
            if (eventId > 0) {
                CalendarAnalytics.logEvent(AppInitializer.appContext, eventId);
            }
            // Starts the refresh with no delay; the request itself is sent from
            // onPullDownToRefresh.
            refreshList.doPullRefreshing(true, 0L);
        } else {
            // loadIfNeeded still marks the data as loaded, so a later visibility change does not
            // retry; a manual pull refresh does.
            showFailure();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        Context context = refreshView.getContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            showContent();
            // A refresh always restarts from the tab's first-page url, not from nextPageUrl.
            requestList(url, true);
        } else {
            ToastUtil.showShort(context, context.getString(R.string.please_connect_network));
            refreshView.onPullDownRefreshComplete();
        }
    }

    /**
     * 请求网络数据到列表
     *
     * @param url     请求网络数据地址
     * @param refresh true-刷新数据 false-向下翻页
     */
    private void requestList(String url, final boolean refresh) {
        LifePlanListRequest listRequest = new LifePlanListRequest();
        listRequest.setUrl(url);
        listRequest.requestBackground(new LifePlanListRequestParams(),
                new LifePlanListRequest.LifePlanListOnResponseListener() {
                    @Override
                    public void onRequestSuccess(LifePlanListResult lifePlanListResult) {
                        if (lifePlanListResult != null && lifePlanListResult.result != null
                                && lifePlanListResult.result.itemsList != null) {
                            // "vi=1" is appended with "&" or "?" as needed: "list?p=2" becomes
                            // "list?p=2&vi=1". An empty or null nextPage stays as it is, so
                            // hasMoreData becomes false.
                            nextPageUrl = UrlUtils.appendParam(lifePlanListResult.result.nextPage, "vi", "1");
                            ArrayList<LifePlanListResult.Result.Items> items = lifePlanListResult.result.itemsList;
                            refreshList.setHasMoreData(!TextUtils.isEmpty(nextPageUrl));
                            if (refresh) {
                                adapter.setItems(items);
                                refreshList.onPullDownRefreshComplete();
                            } else {
                                adapter.addItems(items);
                                refreshList.onPullUpRefreshComplete();
                            }
                            showResultList();
                        } else {
                            // A response without items shows the failure view only on refresh. A
                            // next-page load keeps the current list. Both end their loading state.
                            if (refresh) {
                                showFailure();
                            }
                            refreshList.onPullDownRefreshComplete();
                            refreshList.onPullUpRefreshComplete();
                        }
                    }

                    @Override
                    public void onRequestFail(LifePlanListResult lifePlanListResult) {
                        if (refresh) {
                            showFailure();
                        }
                        // hasMoreData is kept from the last successful nextPageUrl, so a failed
                        // page load can be retried by scrolling again.
                        refreshList.setHasMoreData(!TextUtils.isEmpty(nextPageUrl));
                        refreshList.onPullDownRefreshComplete();
                        refreshList.onPullUpRefreshComplete();
                    }
                });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        Context context = refreshView.getContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Uses the next-page url saved from the last successful response.
            requestList(nextPageUrl, false);
        } else {
            ToastUtil.showShort(context, context.getString(R.string.please_connect_network));
            refreshView.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions without an item are ignored.
        LifePlanListResult.Result.Items item = adapter.getItemAt(position);
        if (item != null) {
            LifePlanNavigator.openLifePlanDetail(parent.getContext(), item.detailStyle,
                    item.fetchUrl, item.image);
        }
    }

    /**
     * 显示请求列表状态
     */
    private void showContent() {
        // Used before a request starts, so a failure view left from an earlier attempt is hidden.
        failLayout.setVisibility(View.GONE);
        refreshList.setVisibility(View.VISIBLE);
    }

    private void showResultList() {
        failLayout.setVisibility(View.GONE);
        refreshList.setVisibility(View.VISIBLE);
    }

    /**
     * 显示请求出错
     */
    private void showFailure() {
        // Hides the list entirely; the user then sees only the failure layout.
        failLayout.setVisibility(View.VISIBLE);
        refreshList.setVisibility(View.GONE);
    }
}
