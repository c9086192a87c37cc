/*
 * Shows a bottom-anchored popup with year, month and day wheels and reports the chosen date only
 * when the user confirms. The factory inflates the layout, and the constructor wires the buttons
 * and back key. It then reads the start date and maximum year from an Intent and hands them to a
 * WheelDateController. Each wheel change is copied into selectedDate, and the confirm button
 * stores it in confirmedDate. onDismiss runs on every close, passes confirmedDate to dateListener
 * and then fires dismissCallback.
 */
package com.dalneno.convenientcalerdar.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.calendar.CommData.DateInfo;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.support.WheelDateController;
import com.dalneno.screenlockcommonlib.support.WheelDateController.OnDateChangedListener;

/**
 * @Description: 日期选择器弹窗
 */
public class DatePickerPopup extends PopupWindow implements View.OnClickListener, View.OnKeyListener, PopupWindow.OnDismissListener, OnDateChangedListener {
    private OnDateChangedListener dateListener;

    private View pickerLayout;

    private int maxYear;// 最大可选中年

    private WheelDateController wheelController;

    private DateInfo selectedDate;// 当前选择的日期
    /**
     * Stays null unless the confirm button was pressed, so closing by cancel, background tap or
     * back key reports no date.
     */
    private DateInfo confirmedDate; // 确定给dateListener返回的日期

    /** 弹窗关闭后的回调 */
    public interface DismissCallback {
        void onDismissed();
    }

    private DismissCallback dismissCallback;
    private View contentView;


    public static DatePickerPopup create(Context context, Intent args) {
        View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_picker_date,
                null, false);
        // Full width and content height; the factory also sets the window focusable.
        DatePickerPopup popup = new DatePickerPopup(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, args);
        popup.setFocusable(true);
        return popup;
    }


    public DatePickerPopup(View contentView, int width, int height, Intent intent) {
        // The true argument makes the window focusable, which together with the focusable content
        // view lets onKey receive the back key.
        super(contentView, width, height, true);

        this.contentView = contentView;
        this.contentView.setFocusable(true);
        this.contentView.setFocusableInTouchMode(true);
        // bindViews must run before readIntent, because readIntent builds the WheelDateController
        // on pickerLayout, which bindViews looks up.
        bindViews();
        readIntent(intent);
    }


    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setdateId: // 确定所选日期并关闭选择器
                // Copies the reference, so confirmedDate and selectedDate are the same object from
                // here on.
                confirmedDate = selectedDate;
                dismiss();
                break;
            default: // 关闭选择器
                dismiss();
        }
    }

    /***
     * 绑定布局元素 设置监听器
     */
    private void bindViews() {
        contentView.setOnKeyListener(this);

        pickerLayout = contentView.findViewById(R.id.rl_gregorian_picker);
        contentView.findViewById(R.id.setdateId).setOnClickListener(this);
        contentView.findViewById(R.id.setCancardateId).setOnClickListener(this);
        // Tapping vBg falls into the default branch of onClick and closes without confirming.
        contentView.findViewById(R.id.vBg).setOnClickListener(this);

        /** 进入动画 */
        contentView.findViewById(R.id.layout).startAnimation(AnimationUtils.loadAnimation(contentView.getContext(), R.anim.activity_open_enter));
        this.setOnDismissListener(this);
    }


    private void readIntent(Intent intent) {

        // A missing or zero "date" extra means today; any other value is passed to the DateInfo
        // constructor.
        long date = intent.getLongExtra("date", 0);
        DateInfo init;
        if (date == 0)
            init = com.calendar.CalendarUtils.getToday();
        else
            init = new DateInfo(date);

        // Defaults to 2045 when the extra is absent; the year wheel then runs from 1900 up to this
        // year.
        maxYear = intent.getIntExtra("max_year", 2045);

        /** 创建日期选择器 日期滑动监听器设定*/
        wheelController = new WheelDateController(pickerLayout, this, maxYear, true);

        // Must run after wheelController exists, since applyInitialDate pushes the date into it.
        applyInitialDate(init);
    }

    private void applyInitialDate(DateInfo date) {
        // selectedDate must be set before setDate, because setDate calls back onDateChanged, which
        // writes into selectedDate.
        selectedDate = new DateInfo(date);
        wheelController.setDate(selectedDate);
    }

    @Override
    public void onDateChanged(DateInfo date) {
        // Copies only year, month and day into the popup's own selectedDate; a null date leaves it
        // unchanged.
        if (date != null) {
            selectedDate.setYear(date.getYear());
            selectedDate.setMonth(date.getMonth());
            selectedDate.setDay(date.getDay());
        }
    }

    public void setDateListener(OnDateChangedListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal path, including the dismiss calls in onClick and onKey.
        if (confirmedDate != null && dateListener != null) {
            dateListener.onDateChanged(confirmedDate);
        }
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key is consumed; other keys return false and go on to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    public void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

}
