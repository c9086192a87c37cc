/*
 * Runs a plan detail screen that builds a weekly repeating event from server data and the user's
 * choice of weekdays and times of day. onCreate sets up a default event and rule, then a
 * background request fills in the picture, texts and possibly a new rule, start, end date and
 * reminder. The weekday grid starts with every day selected, while times are added through a time
 * picker (request code 2) and the reminder through a reminder picker (request code 4), both
 * handled in onActivityResult. On save, the chosen days are written into the shared recurrence,
 * and one copy of the event is saved per chosen time.
 */
package com.dalneno.convenientcalerdar.activities.lifeplan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneno.calendar.helpers.ReminderFormatter;
import com.dalneno.calendar.helpers.RepeatRuleCalculator;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.TimePickerActivity;
import com.dalneno.convenientcalerdar.activities.event.ReminderActivity;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoRequest;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoRequestParams;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoResult;
import com.dalneno.convenientcalerdar.util.DateTimeUtils;
import com.dalneno.convenientcalerdar.util.EllipsisUtils;
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;
import com.dalneno.screenlockcommonlib.image.ImageLoader;
import com.dalneno.screenlockcommonlib.support.ToastUtil;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 205型计划详情页面<br/>
 * 配图 标题 标签 描述 每周几(7个) 每天几次 * 提醒 * 保存
 */
public class LifePlanDetail205Activity extends BaseLifePlanDetailActivity implements View.OnClickListener {
    private ImageView backgroundView;
    private ImageView iconView;
    private TextView titleView;
    private TextView label1View;
    private TextView descriptionView;
    private TextView moreView;
    private TextView reminderView;
    private GridView weekGrid;
    private GridView hourGrid;

    private WeekAdapter weekAdapter;
    private HourAdapter hourAdapter;

    /**
     * Template event that the response callback, the reminder result and saveSchedule all change;
     * each saved event is a copy of it.
     */
    private Event event;
    /**
     * Rule that gets encoded into the event's rrule; the server's timer may replace it, even with
     * null.
     */
    private Recurrence recurrence;
    /**
     * Creation moment that the default start is taken from.
     */
    private long createdTime;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail_205);

        backgroundView = (ImageView) findViewById(R.id.ivBg);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        titleView = (TextView) findViewById(R.id.tvTitle);
        label1View = (TextView) findViewById(R.id.tvLabel1);
        descriptionView = (TextView) findViewById(R.id.tvDescribe);
        moreView = (TextView) findViewById(R.id.tvMore);
        weekGrid = (GridView) findViewById(R.id.gvWeek);
        hourGrid = (GridView) findViewById(R.id.gvHour);
        reminderView = (TextView) findViewById(R.id.tvReminder);

        moreView.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.ivAdd).setOnClickListener(this);
        findViewById(R.id.layoutReminder).setOnClickListener(this);

        ImageLoader.create(iconView).load(imageUrl).into(iconView);

        weekAdapter = new WeekAdapter(buildWeekList());
        weekGrid.setAdapter(weekAdapter);
        weekGrid.setOnItemClickListener(weekAdapter);

        // Created with no list; times enter only through addHour once the time picker returns.
        hourAdapter = new HourAdapter(null);
        hourGrid.setAdapter(hourAdapter);
        hourGrid.setOnItemClickListener(hourAdapter);

        createdTime = System.currentTimeMillis();
        event = new Event();
        event.setUpdateStartTs(true);
        event.setId(-1L);
        event.setReminderMinutes(0);

        // Start is cut down to the whole minute, e.g. 10:15:42.123 becomes 10:15:00.000.
        long startTs = new DateTime(createdTime).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
        event.setStartTS(startTs);
        event.setRepeatInterval(1);

        // Default weekly rule with frequency and interval 1, so the event has a rule before
        // the server answers.
        recurrence = new Recurrence();
        recurrence.frequency = 1;
        recurrence.interval = 1;
        event.setRrule(RecurrenceCodec.encode(recurrence));

        // Derives the interval, limit and repeat rule from the encoded rrule and the start, so
        // these fields match the rule just set; the same steps run again when the server sends a
        // rule.
        RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
        event.setRepeatInterval(repeatRule.getRepeatInterval());
        event.setRepeatLimit(repeatRule.getRepeatLimit());
        event.setRepeatRule(repeatRule.getRepeatRule());

        updateReminderText(event.getReminderMinutes());

        //询问后台
        new DetailInfoRequest().setUrl(fetchUrl).requestBackground(new DetailInfoRequestParams(),
                new DetailInfoRequest.DetailInfoOnResponseListener() {
            @Override
            public void onRequestSuccess(DetailInfoResult result) {
                // Without a result, an inner result or a view block, nothing is changed and the
                // defaults stay.
                if (result == null || result.result == null || result.result.view == null) {
                    return;
                }
                DetailInfoResult.Result.View view = result.result.view;
                DetailInfoResult.Result.Timer timer = result.result.timer;
                ImageLoader.create(backgroundView).load(view.topImage).into(backgroundView);
                // The event keeps its title and description unless the server sends non-empty
                // ones, while the views below are set in any case.
                if (!TextUtils.isEmpty(view.title)) {
                    event.setTitle(view.title);
                }
                if (!TextUtils.isEmpty(view.subtitle)) {
                    event.setDescription(view.subtitle);
                }
                titleView.setText(view.title);
                // An empty label hides its view, but the text is still set, so the view stays gone
                // with empty text.
                if (TextUtils.isEmpty(view.label1)) {
                    label1View.setVisibility(View.GONE);
                }
                label1View.setText(view.label1);
                descriptionView.setText(view.description);

                //描述被截断时显示更多
                descriptionView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (EllipsisUtils.isEllipsized(descriptionView)) {
                            moreView.setVisibility(View.VISIBLE);
                        } else {
                            moreView.setVisibility(View.GONE);
                        }
                    }
                });

                // Without a timer block the default start, rule and reminder stay.
                if (timer == null) {
                    return;
                }
                // The server's rule replaces the local default as it is, including when the server
                // sends null.
                recurrence = timer.recurrence;
                if (recurrence != null && recurrence.end != null) {
                    // The occurrence count is cleared before encoding; only the end date below is
                    // carried onto the event.
                    recurrence.end.occurrenceCount = 0;
                }
                event.setRrule(RecurrenceCodec.encode(recurrence));
                // Computed against the start already on the event, that is, before timer.start is
                // applied below.
                RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
                event.setRepeatInterval(repeatRule.getRepeatInterval());
                event.setRepeatLimit(repeatRule.getRepeatLimit());
                event.setRepeatRule(repeatRule.getRepeatRule());

                if (!TextUtils.isEmpty(timer.start)) {
                    // The server start is parsed as a date-time string and cut to the whole
                    // minute, like the default start.
                    long startTs = DateTime.parse(timer.start).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
                    event.setStartTS(startTs);
                }
                if (timer.recurrence != null && timer.recurrence.end != null && !TextUtils.isEmpty(timer.recurrence.end.endDate)) {
                    // The end date in yy-MM-dd form is pushed to the last millisecond of that day:
                    // midnight of day D, plus one day, minus 1 ms gives 23:59:59.999 on day D.
                    long endTimeMillis = DateTimeUtils.parseTime(timer.recurrence.end.endDate, "yy-MM-dd");
                    long endTs = new DateTime(endTimeMillis).withMillisOfDay(0).plusDays(1).minusMillis(1).getMillis();
                    event.setEndTS(endTs);
                }
                // An alarm means a reminder 0 minutes before the start; -1 marks no reminder.
                if (timer.alarm) {
                    event.setReminderMinutes(0);
                } else {
                    //不提醒
                    event.setReminderMinutes(-1);
                }

                updateReminderText(event.getReminderMinutes());
            }

            @Override public void onRequestFail(DetailInfoResult result) {

            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            finish();
            break;
        case R.id.btnRight:
            saveSchedule();
            break;
        case R.id.ivAdd:
            openTimePicker();
            break;
        case R.id.layoutReminder:
            openReminderPicker();
            break;
        case R.id.tvMore:
            expandDescription();
            break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The codes match the ones used by openTimePicker (2) and openReminderPicker (4).
            switch (requestCode) {
            case 2:
                int hour = data.getIntExtra("hour", 0);
                int minute = data.getIntExtra("minute", 0);
                // Stored as minutes since midnight, e.g. 9:30 becomes 570; a time already in the
                // list is refused and a toast is shown.
                if (!hourAdapter.addHour(hour * 60 + minute)) {
                    ToastUtil.showShort(getApplicationContext(), "不能重复添加同一个时间段");
                }
                break;
            case 4:
                int reminderMinutes = data.getIntExtra("PARAM_REMINDER_MINUTES", 0);
                // The text is only redrawn when the picked value differs from the current one.
                if (event.getReminderMinutes() != reminderMinutes) {
                    event.setReminderMinutes(reminderMinutes);
                    updateReminderText(reminderMinutes);
                }
                break;
            }
        }
    }

    /**
     * Both checks must pass before anything is saved: at least one weekday and at least one time.
     */
    private void saveSchedule() {
        List<Integer> selectedDays = weekAdapter.getSelectedDays();
        if (selectedDays.isEmpty()) {
            ToastUtil.showShort(getApplicationContext(), "尚未设置时间");
            return;
        }
        List<Integer> hours = hourAdapter.getItems();
        if (hours.isEmpty()) {
            ToastUtil.showShort(getApplicationContext(), "尚未设置时间");
            return;
        }
        // With all seven days chosen, the existing rule's weekdays are left as they are; with
        // fewer, the day list is rebuilt and the frequency set to 1.
        if (selectedDays.size() < 7) {
            List<Recurrence.DaysOfTheWeek> daysOfTheWeeks = new ArrayList<>();
            // The server may have sent no rule, so the chosen days start a new one.
            if (recurrence == null) {
                recurrence = new Recurrence();
            }
            recurrence.daysOfTheWeek = daysOfTheWeeks;
            for (Integer day : selectedDays) {
                Recurrence.DaysOfTheWeek daysOfTheWeek = new Recurrence.DaysOfTheWeek();
                // Grid values 0..6 become rule days 1..7.
                daysOfTheWeek.dayOfTheWeek = day + 1;
                daysOfTheWeeks.add(daysOfTheWeek);
            }
            recurrence.frequency = 1;
        }
        event.setLastUpdated(System.currentTimeMillis());
        // Re-encoded after the weekday change so every copy carries the updated rule.
        event.setRrule(RecurrenceCodec.encode(recurrence));

        // Midnight of the start day; each time is placed on that day, e.g. 570 gives 09:30.
        DateTime dateTimeHelper = new DateTime(event.getStartTS()).withMillisOfDay(0);
        for (int i = 0; i < hours.size(); i++) {
            int hour = hours.get(i) / 60;
            int minute = hours.get(i) % 60;
            // Each time gets its own copy so the start times don't overwrite one another; 100006
            // is passed along to saveEvent.
            Event cloneEvent = event.copy();
            cloneEvent.setStartTS(dateTimeHelper.withHourOfDay(hour).withMinuteOfHour(minute).getMillis());
            EventUtils.saveEvent(cloneEvent, this, 100006);
        }
    }

    private void expandDescription() {
        // Removes the line limit and hides the link, so the expansion only goes one way.
        descriptionView.setMaxLines(Integer.MAX_VALUE);
        moreView.setVisibility(View.GONE);
    }

    /**
     * 打开时间选择器
     */
    private void openTimePicker() {
        // The picker opens preset to the current hour and minute.
        DateTime dateTimeHelper = new DateTime();
        int hour = dateTimeHelper.hourOfDay().get();
        int minute = dateTimeHelper.minuteOfHour().get();
        Intent intent = new Intent(this, TimePickerActivity.class);
        intent.putExtra("hour", hour);
        intent.putExtra("minute", minute);
        startActivityForResult(intent, 2);
    }

    /**
     * 打开提醒选择器
     */
    private void openReminderPicker() {
        Intent intent = new Intent(this, ReminderActivity.class);
        intent.putExtra("PARAM_REMINDER_MINUTES", event.getReminderMinutes());
        startActivityForResult(intent, 4);
    }

    private void updateReminderText(int minutes) {
        reminderView.setText(ReminderFormatter.format(minutes));
    }

    /**
     * Values 0..6 serve as indexes into RecurrenceCodec.weekDayNames and, plus one, as rule days.
     */
    private List<Integer> buildWeekList() {
        List<Integer> weeks = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            weeks.add(i);
        }
        return weeks;
    }

    private static class WeekAdapter extends BaseDataAdapter<Integer> implements AdapterView.OnItemClickListener {
        /**
         * Positions that were never touched read as true, so every day starts selected; a tap
         * stores an explicit value.
         */
        private SparseBooleanArray selectedStates = new SparseBooleanArray();

        public WeekAdapter(List<Integer> data) {
            super(data, R.layout.item_plan_detail_week);
        }

        @Override protected void bindView(ViewHolder holder, int position, Integer data) {
            String text = RecurrenceCodec.weekDayNames.get(data);
            // The same default of true as in getSelectedDays keeps the drawn state and the saved
            // state in step.
            boolean isSelected = selectedStates.get(position, true);
            TextView tvName = (TextView) holder.findView(R.id.tvName);
            tvName.setText(text);
            if (isSelected) {
                tvName.setBackgroundResource(R.drawable.circle_yellow);
            } else {
                tvName.setBackgroundResource(R.drawable.circle_gray);
            }
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each tap flips the stored state and redraws the grid.
            boolean isSelected = selectedStates.get(position, true);
            selectedStates.put(position, !isSelected);
            notifyDataSetChanged();
        }

        /**
         * Returns the item values of the selected positions in grid order; with nothing tapped,
         * that is all seven.
         */
        public List<Integer> getSelectedDays() {
            List<Integer> days = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (selectedStates.get(i, true)) {
                    days.add(getItem(i));
                }
            }
            return days;
        }
    }

    private static class HourAdapter extends BaseDataAdapter<Integer> implements AdapterView.OnItemClickListener {
        public HourAdapter(List<Integer> data) {
            super(data, R.layout.item_hour_selected);
        }

        @Override protected void bindView(ViewHolder holder, int position, Integer data) {
            TextView tvName = (TextView) holder.findView(R.id.tvName);
            // Minutes are shown as HH:MM, e.g. 570 becomes "09:30" and 5 becomes "00:05".
            tvName.setText(String.format("%02d:%02d", data / 60, data % 60));
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a time removes it from the list.
            getItems().remove(position);
            notifyDataSetChanged();
        }

        /**
         * The argument is minutes since midnight. Returns false and leaves the
         * list unchanged on a duplicate.
         */
        public boolean addHour(int minuteOfDay) {
            // A linear scan compares against each stored value; the int argument makes the
            // comparison numeric, not by reference.
            for (int i = 0; i < getCount(); i++) {
                if (minuteOfDay == getItems().get(i)) {
                    return false;
                }
            }
            // New times are appended in the order they were added, without sorting, and
            // saveSchedule walks them in this order.
            getItems().add(minuteOfDay);
            notifyDataSetChanged();
            return true;
        }
    }
}
