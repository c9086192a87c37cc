/*
 * Reports each resume and pause of an activity to CalendarAnalytics; subclasses that override
 * these methods must call super to keep the reports.
 */
package com.dalneno.screenlockcommonlib.View;

import android.support.v4.app.FragmentActivity;

import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;

/**
 * 用于统计的 Activity 基类
 */
public class BaseActivity extends FragmentActivity {
    @Override
    public void onResume() {
        super.onResume();
        CalendarAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CalendarAnalytics.onPause(this);
    }
}
