/*
 * Bottom-docked time picker that returns an hour and minute to its caller. The starting time comes
 * from the hour and minute extras. A TimeWheelHelper reports each change through onTimeChanged,
 * which keeps the fields current, and the confirm button puts them in the result with RESULT_OK.
 * Cancel, the background and any other click just finish, leaving the caller's result canceled.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.support.TimeWheelHelper;
import com.dalneno.screenlockcommonlib.device.SystemUtil;

/**
 * 时间选择对话框
 *
 */
public class TimePickerActivity extends BaseActivity implements View.OnClickListener, TimeWheelHelper.OnTimeChangedListener {

    private View pickerView;
    private TimeWheelHelper picker;

    private int hour, minute;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker_time);
        SystemUtil.dockToBottom(this);

        // initViews must run first, because initPicker builds the wheel on pickerView.
        initViews();
        initPicker();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setdateId:
                Intent intent = new Intent();
                intent.putExtra("hour", hour);
                intent.putExtra("minute", minute);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.setCancardateId:
            case R.id.vBg:
            default:
                finish();
                break;
        }
    }

    private void initViews() {
        pickerView = findViewById(R.id.time_picker);
        findViewById(R.id.setdateId).setOnClickListener(this);
        findViewById(R.id.setCancardateId).setOnClickListener(this);
        findViewById(R.id.vBg).setOnClickListener(this);

        findViewById(R.id.layout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_open_enter));
    }

    private void initPicker() {
        Intent intent = getIntent();
        // The defaults are the fields' current values, which are 0 on a fresh instance, so missing
        // extras start the wheel at 00:00.
        hour = intent.getIntExtra("hour", hour);
        minute = intent.getIntExtra("minute", minute);

        picker = new TimeWheelHelper(pickerView, this);
        picker.setTime(hour, minute);
    }

    @Override
    public void onTimeChanged(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
}
