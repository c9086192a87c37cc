/*
 * Picks one integer from a wheel in an activity docked to the bottom. Callers build the launch
 * intent with createIntent and read the chosen number from the returned intent with
 * getCurrentValue; both use the "current" extra. onValueChanged tracks the wheel so that confirm
 * returns the last value.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.device.SystemUtil;
import com.dalneno.screenlockcommonlib.support.IntegerWheelHelper;

/**
 * 带动画的滚轮数值选择
 */
public class WheelPickerActivity extends BaseActivity implements View.OnClickListener, IntegerWheelHelper.OnValueChangedListener {
    private View pickerView;
    private int minValue;
    private int maxValue;
    private String valueFormat;
    private int currentValue;
    private IntegerWheelHelper picker;

    public static Intent createIntent(Context context, int minValue, int maxValue, int value, String format) {
        Intent intent = new Intent(context, WheelPickerActivity.class);
        intent.putExtra("min", minValue);
        intent.putExtra("max", maxValue);
        intent.putExtra("current", value);
        intent.putExtra("format", format);
        return intent;
    }

    /**
     * A missing extra yields 0, so check the result code before trusting this value.
     */
    public static int getCurrentValue(Intent intent) {
        return intent.getIntExtra("current", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker_wheel);
        SystemUtil.dockToBottom(this);
        initViews();
        // initViews must run first, because setupPicker passes pickerView to the wheel helper.
        setupPicker();
    }

    /**
     * Example: the wheel moves from 15 to 20, onValueChanged stores 20, and confirm returns
     * RESULT_OK with current 20. Cancel, the background and any other view finish without setting
     * a result, which the caller receives as RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setdateId: {
                Intent intent = new Intent();
                intent.putExtra("current", currentValue);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
            default:
                finish();
                break;
        }
    }

    private void initViews() {
        pickerView = findViewById(R.id.rl_gregorian_picker);
        findViewById(R.id.setdateId).setOnClickListener(this);
        findViewById(R.id.setCancardateId).setOnClickListener(this);
        findViewById(R.id.vBg).setOnClickListener(this);

        View layout = findViewById(R.id.layout);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_open_enter);
        layout.startAnimation(anim);
    }

    private void setupPicker() {
        Intent intent = getIntent();
        // Each fallback is the field's value, still 0 here, so a missing min, max or current
        // becomes 0. The format may be null.
        minValue = intent.getIntExtra("min", minValue);
        maxValue = intent.getIntExtra("max", maxValue);
        currentValue = intent.getIntExtra("current", currentValue);
        valueFormat = intent.getStringExtra("format");
        picker = new IntegerWheelHelper(pickerView, minValue, maxValue, valueFormat, this);
        picker.setValue(currentValue);
    }

    @Override
    public void onValueChanged(int selectValue) {
        currentValue = selectValue;
    }
}
