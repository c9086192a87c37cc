/*
 * Bottom-docked dialog that keeps the picked moment in one Calendar. onCreate seeds it from the
 * extra, drops seconds and milliseconds, then seeds the date wheel and the time wheel from it.
 * Date changes set year, month and day, and time changes set hour and minute, all on that same
 * Calendar, so neither wheel overwrites the other's fields. Confirm returns its milliseconds;
 * every other tap closes without a result.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.calendar.CommData.DateInfo;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.device.SystemUtil;
import com.dalneno.screenlockcommonlib.support.TimeWheelHelper;
import com.dalneno.screenlockcommonlib.support.WheelDateController;

import java.util.Calendar;

/**
 * 日期时间选择对话框: "date" (epoch ms) in, the picked date and time back under "date" with the
 * seconds zeroed. A missing or non-positive "date" starts at now.
 */
public class DateTimePickerActivity extends BaseActivity implements View.OnClickListener,
        WheelDateController.OnDateChangedListener, TimeWheelHelper.OnTimeChangedListener {

    private final Calendar picked = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker_datetime);
        SystemUtil.dockToBottom(this);

        findViewById(R.id.setdateId).setOnClickListener(this);
        findViewById(R.id.setCancardateId).setOnClickListener(this);
        findViewById(R.id.vBg).setOnClickListener(this);
        findViewById(R.id.layout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_open_enter));

        // 0 is the value when the extra is absent, and the check below treats it like any other
        // non-positive value.
        long date = getIntent().getLongExtra("date", 0);
        picked.setTimeInMillis(date > 0 ? date : System.currentTimeMillis());
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        // Read after seeding, so the time wheel starts on the same hour and minute that the
        // Calendar holds.
        int hour = picked.get(Calendar.HOUR_OF_DAY);
        int minute = picked.get(Calendar.MINUTE);

        WheelDateController datePicker = new WheelDateController(findViewById(R.id.rl_gregorian_picker), this, 2099, true);
        datePicker.setDate(new DateInfo(picked.getTimeInMillis()));
        TimeWheelHelper timePicker = new TimeWheelHelper(findViewById(R.id.time_picker), this);
        timePicker.setTime(hour, minute);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setdateId) {
            Intent intent = new Intent();
            intent.putExtra("date", picked.getTimeInMillis());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onDateChanged(DateInfo date) {
        if (date != null) {
            // The code subtracts 1 because Calendar months start at 0, so a month of 6 is stored
            // as 5. This set call leaves hour and minute untouched.
            picked.set(date.getYear(), date.getMonth() - 1, date.getDay());
        }
    }

    @Override
    public void onTimeChanged(int hour, int minute) {
        // Seconds stay zero from onCreate, so the returned value always falls on a whole minute.
        picked.set(Calendar.HOUR_OF_DAY, hour);
        picked.set(Calendar.MINUTE, minute);
    }
}
