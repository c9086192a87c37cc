/*
 * Hosts three tab fragments in one container and switches between them with showTab. In one
 * transaction, showTab looks up each fragment by its tag, adds it on first use or otherwise shows
 * it, hides whichever other fragment is visible, and updates the selected state of the tab views.
 * The starting tab comes from the intent on a fresh start, from the saved state after recreation,
 * and from onNewIntent when the activity is reused. onCreate also schedules push start-up and asks
 * for the normal permissions, handing completion to the application object.
 */
package com.dalneno.convenientcalerdar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalneno.convenientcalerdar.ConvenientCalendarApp;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.fragment.LifePlanFragment;
import com.dalneno.convenientcalerdar.fragment.MainPageFragment;
import com.dalneno.convenientcalerdar.fragment.SettingFragment;
import com.dalneno.convenientcalerdar.permission.PermissionManager;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.support.PushHelper;

/**
 * Main screen: calendar, life plan and settings tabs. Each tab's fragment is added on its first
 * visit and then hidden or shown, so MainPageFragment.onHiddenChanged sees every switch.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** Intent extra: the tab to open (TAB_CALENDAR, TAB_LIFE_PLAN or TAB_SETTING). */
    public static final String EXTRA_TAB = "tab";
    public static final int TAB_CALENDAR = 0;
    public static final int TAB_LIFE_PLAN = 1;
    public static final int TAB_SETTING = 2;

    /**
     * Indexes match the TAB_ constants and the order of tabViews; showTab, onClick and
     * createFragment all rely on that.
     */
    private static final String[] TAGS = {"tab_calendar", "tab_life_plan", "tab_setting"};

    private View[] tabViews;
    /**
     * Stays -1 until the first showTab; onSaveInstanceState stores it so the same tab comes back
     * after recreation.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabViews = new View[]{findViewById(R.id.tabCalendar), findViewById(R.id.tabLifePlan),
                findViewById(R.id.tabSetting)};
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }

        View hintView = findViewById(R.id.layoutLaunchHint);
        // After recreation the fragment manager restores the fragments under their tags, so
        // showTab finds and shows them instead of adding them again.
        if (savedInstanceState == null) {
            showTab(getIntent().getIntExtra(EXTRA_TAB, TAB_CALENDAR));
            // The launch hint is toggled only on a fresh start; after recreation it stays hidden.
            new UpdateHintController(hintView).toggleHint();
        } else {
            showTab(savedInstanceState.getInt(EXTRA_TAB, TAB_CALENDAR));
            hintView.setVisibility(View.GONE);
        }

        // Push starts 1000 ms after creation, as on the developer screen.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                PushHelper.startPush(getApplicationContext());
            }
        }, 1000);

        // Only completion is acted on; cancel and the settings choice do nothing here.
        PermissionManager.getInstance().requestNormalPermissions(this, new PermissionManager.PermissionCallback() {
            @Override
            public void onComplete() {
                // Reached through the static field that the application sets in its onCreate.
                ConvenientCalendarApp.instance.onPermissionGranted();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onOpenSettings() {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent; an intent without the tab
        // extra keeps the current tab.
        setIntent(intent);
        if (intent.hasExtra(EXTRA_TAB)) {
            showTab(intent.getIntExtra(EXTRA_TAB, TAB_CALENDAR));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB, currentTab);
    }

    @Override
    public void onClick(View v) {
        // The tab index is the clicked view's position in tabViews.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                showTab(i);
                return;
            }
        }
    }

    private void showTab(int index) {
        // An out-of-range index, such as 5 from an intent, falls back to the calendar tab.
        if (index < 0 || index >= TAGS.length) {
            index = TAB_CALENDAR;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    ft.add(R.id.fragmentContainer, createFragment(i), TAGS[i]);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                // Fragments that are already hidden are skipped, so each switch hides only the one
                // that was visible.
                ft.hide(fragment);
            }
            tabViews[i].setSelected(i == index);
        }
        // commit is asynchronous, so the fragments change after this method returns, while
        // currentTab is updated at once.
        ft.commit();
        currentTab = index;
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case TAB_LIFE_PLAN:
                return new LifePlanFragment();
            case TAB_SETTING:
                return new SettingFragment();
            default:
                // Any index other than the two named ones gives the calendar page, matching
                // TAB_CALENDAR.
                return new MainPageFragment();
        }
    }
}
