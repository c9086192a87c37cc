/*
 * Hosts the main calendar page: a CalendarViewController over the root view, a date header, a
 * today button and buttons that add or list events. showDate writes the header and selects the day
 * in the calendar, while the calendar's own day selection only rewrites the header, so the two
 * stay in step both ways. Dates also arrive from the wheel date popup and from add-event screens
 * that return OK. Calendar polling runs only while the fragment is resumed and not hidden.
 */
package com.dalneno.convenientcalerdar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calendar.CommData.DateInfo;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.ShowAllEventsActivity;
import com.dalneno.convenientcalerdar.activities.event.EventAddActivity;
import com.dalneno.convenientcalerdar.calendar.CalendarViewController;
import com.dalneno.convenientcalerdar.view.DatePickerPopup;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.support.WheelDateController;
import com.prolificinteractive.materialcalendarview.CalendarDay;

public class MainPageFragment extends Fragment implements View.OnClickListener, CalendarViewController.DaySelectionListener, DatePickerPopup.DismissCallback, WheelDateController.OnDateChangedListener {
    private CalendarViewController calendarView;
    private View todayButton;
    private TextView dateText;
    private ImageView dateStatusIcon;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_page, container, false);
        CalendarAnalytics.logEvent(rootView.getContext(), 100000);

        // The controller must be created and started before initViews, which registers the day
        // listener on it and reads its selected day.
        calendarView = new CalendarViewController(rootView.findViewById(R.id.rootView));
        calendarView.start();

        initViews();

        return rootView;
    }

    private void initViews() {
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        dateStatusIcon = (ImageView) rootView.findViewById(R.id.ivDateStatus);
        todayButton = rootView.findViewById(R.id.tvToday);
        todayButton.setOnClickListener(this);

        rootView.findViewById(R.id.showAllEvents).setOnClickListener(this);
        rootView.findViewById(R.id.addEvent).setOnClickListener(this);

        rootView.findViewById(R.id.layoutDate).setOnClickListener(this);
        dateText.setOnClickListener(this);
        dateStatusIcon.setOnClickListener(this);
        dateStatusIcon.setImageResource(R.mipmap.icon_arrow_down);

        calendarView.addDaySelectionListener(this);

        // Shows the controller's current selection in the header at creation.
        showDate(calendarView.getSelectedDay());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("xxx", "onResume  ");
        // Polling follows visibility: it starts on resume and when the fragment is shown, and
        // stops on pause and when it is hidden.
        calendarView.startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        calendarView.stopPolling();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            calendarView.startPolling();
        } else {
            calendarView.stopPolling();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addEvent:
                openAddEvent();
                break;

            case R.id.layoutDate:
            case R.id.tvDate:
            case R.id.ivDateStatus:
                showDatePicker();
                break;

            case R.id.showAllEvents:
                Intent intent = new Intent(getActivity(), ShowAllEventsActivity.class);
                intent.putExtra(ShowAllEventsActivity.showHistoryKey, false);
                getActivity().startActivity(intent);
                break;

            case R.id.tvToday:
                goToToday();
                break;
        }
    }

    private void goToToday() {
        // Going to today uses showDate, so both the header and the calendar change.
        showDate(CalendarDay.today());
    }

    private void showDate(CalendarDay date) {
        updateDateText(date);
        calendarView.selectDay(date, 0);
    }

    private void updateDateText(CalendarDay date) {
        // CalendarDay months start at zero, hence the +1: month 0 prints as 1月.
        dateText.setText(String.format("%d年%d月%d日", date.getYear(), date.getMonth() + 1, date.getDay()));

        DateInfo dateInfo = new DateInfo(date.getDate());
        // The today button is hidden only while the shown date is today.
        if (dateInfo.isToday()) {
            todayButton.setVisibility(View.GONE);
        } else {
            todayButton.setVisibility(View.VISIBLE);
        }
    }

    private void showDatePicker() {
        // The arrow points up while the popup is open and onDismissed turns it back down; the
        // popup gets the selected day as epoch millis under "date".
        dateStatusIcon.setImageResource(R.mipmap.icon_arrow_up);
        Intent intent = new Intent();
        intent.putExtra("date", calendarView.getSelectedDay().getDate().getTime());
        DatePickerPopup popup = DatePickerPopup.create(getActivity(), intent);
        popup.setDateListener(this);
        popup.setDismissCallback(this);
        popup.showAtBottom(getView());
    }

    /**
     * Passes the selected day as millis to the add screen; request code 2 is handled in
     * onActivityResult.
     */
    private void openAddEvent() {
        Intent intent = new Intent(getActivity(), EventAddActivity.class);
        if (calendarView != null) {
            CalendarDay calendarDay = calendarView.getSelectedDay();
            if (calendarDay != null) {
                intent.putExtra("param_occurrence", calendarDay.getDate().getTime());
            }
        }
        startActivityForResult(intent, 2);
        CalendarAnalytics.logEvent(rootView.getContext(), 100003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is taken with no action. Codes 2 and 3 show the selected day again after
        // RESULT_OK to refresh the header and calendar, and other codes go to the superclass.
        switch (requestCode) {
            case 1:
                break;

            case 2:
            case 3:
                if (Activity.RESULT_OK == resultCode)
                    showDate(calendarView.getSelectedDay());
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDaySelected(CalendarDay date) {
        // The calendar has already selected this day, so only the header is updated.
        updateDateText(date);
    }

    @Override
    public void onDateChanged(DateInfo info) {
        if (info != null) {
            // A date from the wheel picker goes through showDate so the calendar moves too; a null
            // date is ignored.
            showDate(new CalendarDay(info.toDate()));
        }
    }

    @Override
    public void onDismissed() {
        dateStatusIcon.setImageResource(R.mipmap.icon_arrow_down);
    }
}
