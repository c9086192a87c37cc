/*
 * Runs MainActivity on its life plan tab against a local ContentServer and checks how the fragment
 * loads tabs, pages list rows, shows failure views and saves from style two lists. setUp points
 * server_url at a freshly started server and clears the cached tab list, so every test begins with
 * no stored tabs; tearDown stops the server. Answers arrive on other threads, so every check waits
 * through waitFor, which alternates running the main looper with real sleeps until the condition
 * holds or ten seconds pass. Helpers find the life plan fragment by its tag and pick out the page
 * whose fragment is currently visible.
 */
package com.dalneno.convenientcalerdar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonUi.view.pulltorefresh.PullToRefreshListView;
import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.MainActivity;
import com.dalneno.convenientcalerdar.activities.SportSubscribeActivity;
import com.dalneno.convenientcalerdar.activities.lifeplan.LifePlanDetail201Activity;
import com.dalneno.convenientcalerdar.adapter.ItemAdapter;
import com.dalneno.convenientcalerdar.adapter.LifePlanListAdapter;
import com.dalneno.convenientcalerdar.request.LifePlanTabRequest.LifePlanTabResult;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LifePlanFragmentTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Port 0 lets the server choose a free port; start returns the base URL that gets stored.
        ConfigHelper.getInstance(ctx).putString("server_url", ContentServer.start(0));
        // An empty cache means the tabs come from the server unless a test stores them first.
        ConfigHelper.getInstance(ctx).putString("life_plan_tab_list", "");
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time across all polls.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Advances the main looper by 20 ms so posted callbacks and timers run, then sleeps so
            // background request threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static ActivityController<MainActivity> lifePlanTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_LIFE_PLAN);
        // setup takes the activity through resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static View lifePlanView(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("tab_life_plan").getView();
    }

    private static List<String> tabTitles(MainActivity activity) {
        TabLayout tabs = lifePlanView(activity).findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The view of the pager page that is shown. */
    private static View visiblePage(MainActivity activity) {
        Fragment lifePlan = activity.getSupportFragmentManager().findFragmentByTag("tab_life_plan");
        for (Fragment page : lifePlan.getChildFragmentManager().getFragments()) {
            // A page counts only if the pager marks it visible and it has a view; before the first
            // page is created this returns null, which the waits check for.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView();
            }
        }
        return null;
    }

    private static PullToRefreshListView list(MainActivity activity) {
        // Every list style keeps its pull-to-refresh list under the id refresh.
        return visiblePage(activity).findViewById(R.id.refresh);
    }

    @Test
    public void tabsComeFromServerAndFromCacheOnNextStart() throws IOException {
        ActivityController<MainActivity> first = lifePlanTab();
        // The first start has no cache, so the three titles come from the server.
        waitFor(() -> tabTitles(first.get()).size() == 3);
        assertEquals("[生活, 账单, 赛事]", tabTitles(first.get()).toString());
        first.pause().stop().destroy();

        // Next start, with a server that has not answered yet: the stored tabs are shown.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            // A bound socket that never accepts leaves requests hanging, so whatever shows right
            // after start must come from the cache the first run wrote.
            ConfigHelper.getInstance(ctx).putString("server_url", "http://127.0.0.1:" + silent.getLocalPort());
            MainActivity second = lifePlanTab().get();
            assertEquals("[生活, 账单, 赛事]", tabTitles(second).toString());
        }
    }

    @Test
    public void styleOneListRefreshesLoadsNextPageAndOpensDetail() {
        MainActivity activity = lifePlanTab().get();
        // Three rows plus one extra entry that the HeaderViewListAdapter wraps around the data.
        waitFor(() -> visiblePage(activity) != null && list(activity).getRefreshableView().getCount() == 3 + 1);
        PullToRefreshListView refresh = list(activity);
        ListView listView = refresh.getRefreshableView();
        assertTrue(refresh.hasMoreData() && !refresh.isPullRefreshing());
        // Scrolling to the end asks for page 2 (2 rows); then there is no more.
        listView.scrollListBy(listView.getHeight());
        // Scrolling down one screen height reaches the end and requests page 2, which adds two
        // rows; after that hasMoreData is false.
        waitFor(() -> listView.getCount() == 5 + 1 && !refresh.isPullUpLoading());
        assertTrue(!refresh.hasMoreData());
        LifePlanListAdapter adapter = (LifePlanListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();

        // Pull refresh replaces the row objects, so comparing the first row by identity detects
        // the reload.
        Object firstRow = adapter.getItemAt(0);
        refresh.doPullRefreshing(true, 0L);
        waitFor(() -> adapter.getItemAt(0) != firstRow && !refresh.isPullRefreshing()
                && !refresh.isPullUpLoading());
        assertNotSame(firstRow, adapter.getItemAt(0));

        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity pops one intent per call; the loop empties the queue so that the
        // tap's intent is the next one.
        while (shadow.getNextStartedActivity() != null) {
            // drops screens started before the tap
        }
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(LifePlanDetail201Activity.class.getName(), detail.getComponent().getClassName());
        // The tapped row opens the style 201 detail with that row's fetch URL.
        assertTrue(detail.getStringExtra("fetchUrl").endsWith("/api/lifeplan/details/sleep"));
    }

    @Test
    public void styleOneListShowsFailureViewWithoutNetworkOrServer() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the first page shows the failure layout instead of the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = lifePlanTab().get();
        waitFor(() -> visiblePage(activity) != null);
        View page = visiblePage(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.request_fail_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.refresh).getVisibility());

        // Network back but no answer: the next tab's first load fails into the failure view.
        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is back but the server is stopped, so the second tab's first request fails
        // and also ends in the failure view with no refresh running.
        ContentServer.stop();
        ((ViewPager) lifePlanView(activity).findViewById(R.id.vp)).setCurrentItem(1);
        waitFor(() -> visiblePage(activity) != page
                && visiblePage(activity).findViewById(R.id.request_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visiblePage(activity).findViewById(R.id.refresh).getVisibility());
        assertTrue(!list(activity).isPullRefreshing());
    }

    @Test
    public void styleTwoListSwitchesSportAndSavesMatchWithReminder() {
        MainActivity activity = lifePlanTab().get();
        waitFor(() -> tabTitles(activity).size() == 3);
        ((ViewPager) lifePlanView(activity).findViewById(R.id.vp)).setCurrentItem(2);
        // Tab 2 is the style two list, with a sport grid of five entries.
        waitFor(() -> visiblePage(activity) != null && visiblePage(activity).findViewById(R.id.gvTabs) != null
                && ((GridView) visiblePage(activity).findViewById(R.id.gvTabs)).getCount() > 0);
        View page = visiblePage(activity);
        GridView grid = page.findViewById(R.id.gvTabs);
        assertEquals(5, grid.getCount());

        page.findViewById(R.id.layoutSelectTab).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutTabs).getVisibility());
        // Picking grid item 2 sets the sub tab label to 篮球, closes the grid panel and reloads the
        // list.
        grid.performItemClick(null, 2, 2);
        assertEquals("篮球", ((TextView) page.findViewById(R.id.tvSelectSubTabs)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.layoutTabs).getVisibility());

        ListView listView = ((PullToRefreshListView) page.findViewById(R.id.refresh)).getRefreshableView();
        ItemAdapter adapter = (ItemAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // Three rows, with row 2 the basketball match.
        waitFor(() -> adapter.getCount() == 3 && adapter.getListItem(2) != null
                && "CBA 北京首钢 vs 辽宁本钢".equals(adapter.getListItem(2).view.subtitle));

        // Row 0 is the subscription row; it opens the subscribe screen.
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) {
            // drops screens started before the tap
        }
        listView.performItemClick(null, 0, 0);
        assertEquals(SportSubscribeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Tapping a match row saves it straight to the store.
        listView.performItemClick(null, 2, 2);
        final List<Event> saved = new ArrayList<>();
        waitFor(() -> {
            // The callback clears and refills saved, so repeated polls do not pile up events.
            ContextHelper.getEventsHelper(ctx).queryEvents(ctx, 0, events -> {
                saved.clear();
                saved.addAll(events);
            });
            return !saved.isEmpty();
        });
        Event event = saved.get(0);
        assertEquals("CBA 北京首钢 vs 辽宁本钢", event.getTitle());
        assertEquals(30, event.getReminderMinutes());
        // Expected start: five days from now at 19:30:00.000 local time, with a 30-minute
        // reminder.
        long start = new DateTime().plusDays(5).withMillisOfDay(0).withHourOfDay(19).withMinuteOfHour(30).getMillis();
        assertEquals(start, event.getStartTS());
    }

    @Test
    public void newTabsOfAnyStyleGetFreshPagesThatSettleOnEmptyAnswers() {
        MainActivity activity = lifePlanTab().get();
        waitFor(() -> tabTitles(activity).size() == 3);
        String empty = "https://calendar.example/api/lifeplan/details/empty";
        // Three tab entries of styles 1, 2 and 3; the first two fetch a URL that answers with no
        // items.
        List<LifePlanTabResult.Result.Items> tabs = JsonUtils.fromJsonList("[{\"tabStyle\":1,\"fetchUrl\":\"" + empty
                + "\"},{\"tabStyle\":2,\"fetchUrl\":\"" + empty + "\"},{\"tabStyle\":3,\"fetchUrl\":"
                + "\"https://calendar.example/api/lifeplans/life\"}]", new TypeToken<List<LifePlanTabResult.Result.Items>>() {
        }.getType());
        // An adapter outside the pager checks page replacement: getItem(0) creates the style 1
        // page; once setItems shifts the list so position 0 is style 2, getItem must build a style
        // 2 page rather than keep the old one.
        LifePlanFragment.LifePlanPagerAdapter detached = new LifePlanFragment.LifePlanPagerAdapter(activity.getSupportFragmentManager(), tabs);
        detached.getItem(0);
        detached.setItems(tabs.subList(1, 3));
        assertTrue(detached.getItem(0) instanceof LifePlanListStyle2Fragment);

        // Answers without items end the loading state of both list styles.
        ViewPager pager = lifePlanView(activity).findViewById(R.id.vp);
        ((LifePlanFragment.LifePlanPagerAdapter) pager.getAdapter()).setItems(tabs);
        // After the live pager's tabs are swapped for the new three, an empty answer must end
        // loading in the failure layout with pull refresh stopped, for both style 1 and style 2.
        for (int i = 0; i < 2; i++) {
            pager.setCurrentItem(i);
            waitFor(() -> visiblePage(activity).findViewById(R.id.request_fail_layout).getVisibility() == View.VISIBLE
                    && !list(activity).isPullRefreshing());
        }
        // An unknown tab style shows the plain list.
        pager.setCurrentItem(2);
        // The third tab lists three rows plus the wrapped extra entry.
        waitFor(() -> list(activity).getRefreshableView().getCount() == 3 + 1);
    }
}
