/*
 * Shows life plan tabs in a TabLayout over a ViewPager. initViews first builds tabs from the list
 * cached in ConfigHelper under "life_plan_tab_list"; when that entry is missing or unparsable the
 * list is null and the pager has no pages. It then requests the tab list in the background. On
 * success with items it replaces the adapter's items and stores them back in the cache for the
 * next start. A failed request leaves the cached tabs in place. The adapter picks a list fragment
 * for each tab by its tabStyle.
 */
package com.dalneno.convenientcalerdar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.request.LifePlanTabRequest.LifePlanTabRequest;
import com.dalneno.convenientcalerdar.request.LifePlanTabRequest.LifePlanTabRequestParams;
import com.dalneno.convenientcalerdar.request.LifePlanTabRequest.LifePlanTabResult;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * @descrip 人生计划fragment
 */
public class LifePlanFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LifePlanPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_life_plan;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // Logged each time the views are set up; BaseFragment runs initViews once per inflation.
        CalendarAnalytics.logEvent(rootView.getContext(), 100001);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        // The callback writes the cache through the application context, which outlives this
        // fragment's view.
        final Context context = view.getContext().getApplicationContext();
        List<LifePlanTabResult.Result.Items> itemsList = JsonUtils.fromJsonList(ConfigHelper.getInstance(view.getContext()).getString("life_plan_tab_list"),
                new TypeToken<List<LifePlanTabResult.Result.Items>>() {
                }.getType());
        pagerAdapter = new LifePlanPagerAdapter(getChildFragmentManager(), itemsList);
        viewPager.setAdapter(pagerAdapter);
        // With autoRefresh true the tabs follow adapter changes, so setItems in updateTabs also
        // refreshes the tab titles.
        tabLayout.setupWithViewPager(viewPager, true);

        LifePlanTabRequest tabRequest = new LifePlanTabRequest();
        tabRequest.requestBackground(new LifePlanTabRequestParams(), new LifePlanTabRequest.LifePlanTabOnResponseListener() {
            @Override
            public void onRequestSuccess(LifePlanTabResult lifePlanTabResult) {
                // An empty item list still passes these checks; it clears all pages and is cached
                // as an empty list.
                if (lifePlanTabResult != null && lifePlanTabResult.result != null
                        && lifePlanTabResult.result.items != null) {
                    updateTabs(lifePlanTabResult.result.items);
                    // Cached only after the tabs are updated, so the next start shows the latest
                    // list before its own request returns.
                    ConfigHelper.getInstance(context).putString("life_plan_tab_list", JsonUtils.toJson2(lifePlanTabResult.result.items));
                }
            }

            @Override
            public void onRequestFail(LifePlanTabResult lifePlanTabResult) {

            }
        });
    }

    /**
     * 更新标签页
     *
     * @param items 人生页标签信息
     */
    private void updateTabs(List<LifePlanTabResult.Result.Items> items) {
        // setItems clears the cached fragments, and getItemPosition returns POSITION_NONE, so
        // every page is rebuilt for its new item.
        pagerAdapter.setItems(items);
    }

    /**
     * 人生页标签页的适配器
     */
    static class LifePlanPagerAdapter extends BaseFragmentAdapter<LifePlanTabResult.Result.Items> {

        public LifePlanPagerAdapter(FragmentManager fm, List<LifePlanTabResult.Result.Items> items) {
            super(fm, items);
        }

        @Override
        public Fragment createFragment(int position, LifePlanTabResult.Result.Items item) {
            // Tab styles other than 1 and 2 get the style-1 list.
            LazyLoadFragment fragment = null;
            switch (item.tabStyle) {
                case 1:
                default:
                    // Each tab gets its own analytics id from its position: position 0 gives
                    // 110001 and position 2 gives 110003.
                    fragment = LifePlanListFragment.newInstance(item.fetchUrl, 110001 + position);
                    break;
                case 2:
                    fragment = LifePlanListStyle2Fragment.newInstance(item.fetchUrl, 110001 + position);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getTitle(int position, LifePlanTabResult.Result.Items item) {
            // Shown as the tab text through getPageTitle.
            return item.title;
        }

    }

}
