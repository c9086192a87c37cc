/*
 * Bottom-docked dialog that edits one DateInfo. onCreate copies the incoming date, or today's,
 * into selectedDate and hands it to the wheel controller. Each wheel change writes year, month and
 * day into that copy, and the confirm button returns a further copy. Any other registered tap,
 * including the background, closes the dialog without a result.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.calendar.CalendarUtils;
import com.calendar.CommData.DateInfo;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.device.SystemUtil;
import com.dalneno.screenlockcommonlib.support.WheelDateController;

/**
 * 日期选择对话框: a DateInfo under "date" in (today when absent), the picked DateInfo back under
 * "date".
 */
public class DatePickerActivity extends BaseActivity implements View.OnClickListener, WheelDateController.OnDateChangedListener {

    private DateInfo selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker_date);
        SystemUtil.dockToBottom(this);

        findViewById(R.id.setdateId).setOnClickListener(this);
        findViewById(R.id.setCancardateId).setOnClickListener(this);
        findViewById(R.id.vBg).setOnClickListener(this);
        findViewById(R.id.layout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_open_enter));

        DateInfo init = (DateInfo) getIntent().getSerializableExtra("date");
        // Copied, so wheel changes never alter the object that came in with the intent.
        selectedDate = new DateInfo(init != null ? init : CalendarUtils.getToday());
        WheelDateController picker = new WheelDateController(findViewById(R.id.rl_gregorian_picker), this, 2099, true);
        picker.setDate(selectedDate);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setdateId) {
            Intent intent = new Intent();
            // A fresh copy is sent, so the result is separate from the selectedDate the wheels
            // keep writing to.
            intent.putExtra("date", new DateInfo(selectedDate));
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onDateChanged(DateInfo date) {
        // A null date from the controller leaves the last picked date unchanged.
        if (date != null) {
            selectedDate.setYear(date.getYear());
            selectedDate.setMonth(date.getMonth());
            selectedDate.setDay(date.getDay());
        }
    }
}
