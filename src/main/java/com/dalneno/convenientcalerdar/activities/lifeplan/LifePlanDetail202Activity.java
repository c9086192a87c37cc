/*
 * Builds an event titled after a bank the user picks, with a chosen day of the month, and saves
 * it. onCreate makes a default event that starts at 12:00 today with a default recurrence, then
 * fetches the plan from fetchUrl for the bank list url, header texts, recurrence, start, end and
 * reminder. The user picks a bank, a day from 1 to 31, an end date and a reminder through picker
 * activities with request codes 1 to 4, handled in onActivityResult. saveEvent refuses to save
 * until a bank and a day are set, then moves the start to the first such day not before today and
 * recomputes the rule before handing the event to EventUtils.
 */
package com.dalneno.convenientcalerdar.activities.lifeplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneno.calendar.helpers.ReminderFormatter;
import com.dalneno.calendar.helpers.RepeatRuleCalculator;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.BankListActivity;
import com.dalneno.convenientcalerdar.activities.WheelPickerActivity;
import com.dalneno.convenientcalerdar.activities.event.ReminderActivity;
import com.dalneno.convenientcalerdar.activities.event.RepeatEndActivity;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoRequest;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoRequestParams;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoResult;
import com.dalneno.convenientcalerdar.util.DateTimeUtils;
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.screenlockcommonlib.support.ToastUtil;
import org.joda.time.DateTime;

public class LifePlanDetail202Activity extends BaseLifePlanDetailActivity implements View.OnClickListener {

    private ImageView iconImage;//图标
    private TextView titleView;//标题
    private EditText describeEdit;//详情
    private TextView topTextView;
    private TextView startHintView;
    private TextView startView;//开始日期
    private TextView repeatEndView;//结束日期
    private TextView reminderView;//提醒

    /**
     * The event being edited, created here with id -1; the fetch callback, the pickers and
     * saveEvent change it in place.
     */
    private Event event;
    /**
     * Recurrence the rrule is encoded from; the fetch may set it to null.
     */
    private Recurrence recurrence;
    private long createdTime;
    /**
     * List url from the response's creditors field; while it is empty the bank row does nothing.
     */
    private String bankUrl;
    /**
     * Day of month picked by the user, 0 until a pick; saveEvent refuses to save while it is 0 or
     * less.
     */
    private int dayOfMonth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_detail_202);

        iconImage = (ImageView) findViewById(R.id.ivIcon);
        titleView = (TextView) findViewById(R.id.tvTitle);
        describeEdit = (EditText) findViewById(R.id.etDescribe);
        topTextView = (TextView) findViewById(R.id.tvTopText);
        startHintView = (TextView) findViewById(R.id.tvStartHint);
        startView = (TextView) findViewById(R.id.tvStart);
        repeatEndView = (TextView) findViewById(R.id.tvRepeatEnd);
        reminderView = (TextView) findViewById(R.id.tvReminder);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.layoutBank).setOnClickListener(this);
        findViewById(R.id.layoutStart).setOnClickListener(this);
        findViewById(R.id.layoutRepeatEnd).setOnClickListener(this);
        findViewById(R.id.layoutReminder).setOnClickListener(this);


        createdTime = System.currentTimeMillis();
        event = new Event();
        event.setUpdateStartTs(true);
        event.setId(-1L);
        event.setReminderMinutes(0);
        // Default start is 12:00 of the creation day: 10:37:42.517 becomes 12:00:00.000 of the
        // same day; saveEvent later keeps this time of day and changes only the date.
        long startTime = new DateTime(createdTime)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .withMinuteOfHour(0)
                .withHourOfDay(12)
                .getMillis();
        event.setStartTS(startTime);
        event.setRepeatInterval(1);
        // 设置事件的rule
        recurrence = new Recurrence();
        recurrence.frequency = 2;
        recurrence.interval = 1;
        event.setRrule(RecurrenceCodec.encode(recurrence));
        RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
        event.setRepeatInterval(repeatRule.getRepeatInterval());
        event.setRepeatLimit(repeatRule.getRepeatLimit());
        event.setRepeatRule(repeatRule.getRepeatRule());

        // No day is picked yet, so the day label starts empty.
        refreshDayLabel();
        showReminderMinutes(event.getReminderMinutes());

        // The fetch sends empty params to fetchUrl; onRequestFail does nothing, so on failure the
        // defaults stay.
        new DetailInfoRequest().setUrl(fetchUrl)
                .requestBackground(new DetailInfoRequestParams(), new DetailInfoRequest.DetailInfoOnResponseListener() {
            @Override
            public void onRequestSuccess(DetailInfoResult result) {
                // A response without a view block changes nothing.
                if(result == null || result.result == null || result.result.view == null)
                    return;

                DetailInfoResult.Result.View uiData = result.result.view;
                DetailInfoResult.Result.Timer timerData = result.result.timer;
                // The bank url is stored before the timer check, so the bank row works even when
                // no timer block came.
                bankUrl = uiData.creditors;

                topTextView.setText(uiData.topText);
                startHintView.setText(uiData.timerName);

                // Without a timer block the default start, rule and reminder stay.
                if(timerData == null)
                    return;
                // The timer's recurrence replaces the default one and may be null; its occurrence
                // count is zeroed before the rule is encoded from it.
                recurrence = timerData.recurrence;
                if(recurrence != null && recurrence.end != null) {
                    recurrence.end.occurrenceCount = 0;
                }
                event.setRrule(RecurrenceCodec.encode(recurrence));
                // This calculation is redone in saveEvent once the start has moved to the chosen
                // day.
                RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
                event.setRepeatInterval(repeatRule.getRepeatInterval());
                event.setRepeatLimit(repeatRule.getRepeatLimit());
                event.setRepeatRule(repeatRule.getRepeatRule());
                refreshDayLabel();

                // The timer start is stored but not shown; its time of day survives saveEvent,
                // which changes only the date.
                if(!TextUtils.isEmpty(timerData.start)) {
                    long start = DateTime.parse(timerData.start)
                            .withSecondOfMinute(0)
                            .withMillisOfSecond(0)
                            .getMillis();
                    event.setStartTS(start);
                }
                if(timerData.recurrence != null && timerData.recurrence.end != null
                        && !TextUtils.isEmpty(timerData.recurrence.end.endDate)) {
                    // The end date is parsed with pattern yy-MM-dd, then moved to 23:59:59.999 of
                    // that day by going to midnight, adding a day and subtracting 1 ms.
                    long end = DateTimeUtils.parseTime(timerData.recurrence.end.endDate, "yy-MM-dd");
                    end = new DateTime(end)
                            .withMillisOfDay(0)
                            .plusDays(1)
                            .minusMillis(1)
                            .getMillis();
                    event.setEndTS(end);
                    showRepeatEndTime(event.getEndTS());
                }

                // alarm true gives a reminder of 0 minutes and false gives -1.
                if(timerData.alarm) {
                    event.setReminderMinutes(0);
                } else {
                    event.setReminderMinutes(-1);
                }
                showReminderMinutes(event.getReminderMinutes());
            }
            @Override
            public void onRequestFail(DetailInfoResult result) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // btnBack leaves without saving, btnRight saves, and each other row opens its picker.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                saveEvent();
                break;
            case R.id.layoutBank:
                pickBank();
                break;
            case R.id.layoutStart:
                pickDayOfMonth();
                break;
            case R.id.layoutRepeatEnd:
                pickRepeatEnd();
                break;
            case R.id.layoutReminder:
                pickReminder();
                break;
        }
    }

    /**
     * Request codes here differ from LifePlanDetail201Activity: 1 is the day wheel and 2 the bank
     * list; cancelled pickers change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The wheel's value becomes the day; both branches only refresh the label, and
                    // a value of 0 or less leaves it empty and blocks saving.
                    dayOfMonth = WheelPickerActivity.getCurrentValue(data);
                    if(dayOfMonth <= 0) {
                        refreshDayLabel();
                    } else {
                        refreshDayLabel();
                    }
                    break;
                case 2:
                    // The bank name goes to the title row as is and to the event title with 还款
                    // appended; the title is set nowhere else in this class.
                    String bankName = data.getStringExtra("bank_name");
                    titleView.setText(bankName);
                    event.setTitle(bankName + "还款");
                    break;

                case 3:
                    // A missing extra reads as 0, which clears endDate to an empty string and
                    // shows 永不.
                    long endTime = data.getLongExtra("PARAM_REPEAT_END", 0L);
                    if(endTime != event.getEndTS()) {
                        event.setEndTS(endTime);
                        if(recurrence != null) {
                            // The saved rrule is encoded from the recurrence, so the picked end goes there too.
                            if(recurrence.end == null) {
                                recurrence.end = new Recurrence.End();
                            }
                            // Only the day is written back, as yyyy-MM-dd, so the rrule encoded in
                            // saveEvent carries the picked end.
                            recurrence.end.endDate = endTime > 0 ? new DateTime(endTime).toString("yyyy-MM-dd") : "";
                        }
                        showRepeatEndTime(endTime);
                    }
                    break;

                case 4:
                    // A missing extra reads as 0 minutes; an unchanged value skips the update.
                    int minutes = data.getIntExtra("PARAM_REMINDER_MINUTES", 0);
                    if(event.getReminderMinutes() != minutes) {
                        event.setReminderMinutes(minutes);
                        showReminderMinutes(minutes);
                    }
                    break;
            }
        }
    }

    private void saveEvent() {
        // The title is set only by the bank picker, so an empty title means no bank was chosen;
        // the bank is checked before the day.
        if(TextUtils.isEmpty(event.getTitle())) {
            ToastUtil.showShort(getApplicationContext(), "请选择银行");
        } else if(dayOfMonth <= 0) {
            ToastUtil.showShort(getApplicationContext(), "还款日未设置");
        } else {
            // The start is moved to the chosen day (the month's last day when the month is
            // shorter), one month at a time until it is not before today.
            DateTime startTime = new DateTime(event.getStartTS());
            // With dayOfMonth 31 and a start in a 30-day month the day becomes 30; with dayOfMonth
            // 15 it is simply day 15, keeping the start's time of day.
            startTime = startTime.withDayOfMonth(Math.min(dayOfMonth, startTime.dayOfMonth().getMaximumValue()));
            DateTime currDay = new DateTime().withTimeAtStartOfDay();

            // The comparison is against today's midnight, so a start on today at 12:00 is kept;
            // for day 5 when today is the 20th, the start on the 5th is before today, so one month
            // is added and the day set again, giving the 5th of next month.
            while(startTime.isBefore(currDay)) {
                startTime = startTime.plusMonths(1);
                startTime = startTime.withDayOfMonth(Math.min(dayOfMonth, startTime.dayOfMonth().getMaximumValue()));
            }
            event.setStartTS(startTime.getMillis());
            // The description is read from the edit box only at save time, trimmed.
            String describe = describeEdit.getText().toString().trim();
            event.setDescription(describe);
            event.setLastUpdated(System.currentTimeMillis());
            // The rule is encoded and recalculated against the moved start so the repeat fields
            // match the saved start; 100006 is passed to EventUtils as given.
            event.setRrule(RecurrenceCodec.encode(recurrence));
            RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
            event.setRepeatInterval(repeatRule.getRepeatInterval());
            event.setRepeatLimit(repeatRule.getRepeatLimit());
            event.setRepeatRule(repeatRule.getRepeatRule());
            EventUtils.saveEvent(event, this, 100006);
        }
    }

    private void pickBank() {
        // Without a list url from the response the bank row does nothing.
        if(!TextUtils.isEmpty(bankUrl)) {
            Intent intent = new Intent(this, BankListActivity.class);
            intent.putExtra("url", bankUrl);
            // The current title is passed as bank_name; after a pick it already carries the 还款
            // suffix.
            intent.putExtra("bank_name", event.getTitle());
            startActivityForResult(intent, 2);
        }
    }

    //1-31
    private void pickDayOfMonth() {
        // The wheel runs from 1 to 31 and opens at the current day, which is 0 before any pick.
        Intent intent = WheelPickerActivity.createIntent(this, 1, 31, dayOfMonth, null);
        startActivityForResult(intent, 1);
    }

    private void pickRepeatEnd() {
        Intent intent = new Intent(this, RepeatEndActivity.class);
        // The current end timestamp is passed under the same key case 3 reads.
        intent.putExtra("PARAM_REPEAT_END", event.getEndTS());
        startActivityForResult(intent, 3);
    }

    private void pickReminder() {
        Intent intent = new Intent(this, ReminderActivity.class);
        // The current reminder minutes are passed under the same key case 4 reads.
        intent.putExtra("PARAM_REMINDER_MINUTES", event.getReminderMinutes());
        startActivityForResult(intent, 4);
    }

    private void showRepeatEndTime(long date) {
        // A timestamp of 0 or less shows 永不 instead of a date.
        if(date > 0L) {
            repeatEndView.setText(new DateTime(date).toString("yyyy年MM月dd日"));
        } else {
            repeatEndView.setText("永不");
        }
    }

    private void refreshDayLabel() {
        // 0 or less means no day is picked and the label is cleared; a day of 15 shows 每月15日.
        if(dayOfMonth <= 0) {
            startView.setText("");
        } else {
            startView.setText(String.format("每月%d日", dayOfMonth));
        }
    }

    private void showReminderMinutes(int minutes) {
        reminderView.setText(ReminderFormatter.format(minutes));
    }
}
