/*
 * Shows one plan's details and lets the user adjust a recurring calendar event before saving it.
 * onCreate builds a default event that starts at the current minute with a default recurrence and
 * shows it. It then fetches the plan from fetchUrl and overwrites title, description, start, rule,
 * end and reminder from the response. Row clicks open picker activities with request codes 1 to 4,
 * and onActivityResult writes each picked value back into event and recurrence and refreshes its
 * label. saveEvent re-encodes the rrule from recurrence just before handing the event to
 * EventUtils.
 */
package com.dalneno.convenientcalerdar.activities.lifeplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneno.calendar.helpers.RepeatRuleCalculator;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.DateTimePickerActivity;
import com.dalneno.convenientcalerdar.activities.event.ReminderActivity;
import com.dalneno.convenientcalerdar.activities.event.RepeatActivity;
import com.dalneno.convenientcalerdar.activities.event.RepeatEndActivity;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoRequest;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoRequestParams;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoResult;
import com.dalneno.convenientcalerdar.util.DateTimeUtils;
import com.dalneno.convenientcalerdar.util.EllipsisUtils;
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.screenlockcommonlib.image.ImageLoader;
import com.dalneno.calendar.helpers.ReminderFormatter;
import org.joda.time.DateTime;

public class LifePlanDetail201Activity extends BaseLifePlanDetailActivity implements View.OnClickListener {

    private ImageView backgroundImage;//背景
    private ImageView iconImage;//图标
    private TextView titleView;//标题
    private TextView subtitleView;//描述
    private TextView describeView;//详情
    private TextView moreView;//查看更多描述
    private TextView startView;//开始日期
    private TextView repeatView;//重复周期
    private TextView repeatEndView;//结束日期
    private TextView reminderView;//提醒
    private View repeatEndLayout;

    /**
     * The event being edited, created here with id -1; the fetch callback, every picker result and
     * saveEvent change it in place.
     */
    private Event event;
    /**
     * Recurrence the rrule is encoded from; it can become null after the fetch or when the repeat
     * picker returns an unsupported rule, and showRepeat then hides the end row.
     */
    private Recurrence recurrence;
    /**
     * Creation time of the screen, used only to derive the default start.
     */
    private long createdTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_detail_201);

        backgroundImage = (ImageView) findViewById(R.id.ivBg);
        iconImage = (ImageView) findViewById(R.id.ivIcon);
        titleView = (TextView) findViewById(R.id.tvTitle);
        subtitleView = (TextView) findViewById(R.id.tvSubTitle);
        describeView = (TextView) findViewById(R.id.tvDescribe);
        moreView = (TextView) findViewById(R.id.tvMore);
        startView = (TextView) findViewById(R.id.tvStart);
        repeatView = (TextView) findViewById(R.id.tvRepeat);
        repeatEndView = (TextView) findViewById(R.id.tvRepeatEnd);
        reminderView = (TextView) findViewById(R.id.tvReminder);
        repeatEndLayout = findViewById(R.id.layoutRepeatEnd);

        moreView.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.layoutStart).setOnClickListener(this);
        findViewById(R.id.layoutRepeat).setOnClickListener(this);
        findViewById(R.id.layoutRepeatEnd).setOnClickListener(this);
        findViewById(R.id.layoutReminder).setOnClickListener(this);

        // The icon comes from the intent extra and is loaded at once, without waiting for the
        // fetch.
        ImageLoader.create(iconImage).load(imageUrl).into(iconImage);

        createdTime = System.currentTimeMillis();
        event = new Event();
        event.setUpdateStartTs(true);
        event.setId(-1L);
        event.setReminderMinutes(0);
        // Default start is the current minute: a creation time of 10:37:42.517 has its seconds and
        // millis cleared to give 10:37:00.000.
        long startTime = new DateTime(createdTime)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .getMillis();
        event.setStartTS(startTime);
        event.setRepeatInterval(1);
        // 设置事件的rule
        recurrence = new Recurrence();
        // Frequency 2 with interval 1 is the default rule; it is encoded to the rrule string, and
        // RepeatRuleCalculator derives interval, limit and rule from that string and the start.
        recurrence.frequency = 2;
        recurrence.interval = 1;
        event.setRrule(RecurrenceCodec.encode(recurrence));
        RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
        event.setRepeatInterval(repeatRule.getRepeatInterval());
        event.setRepeatLimit(repeatRule.getRepeatLimit());
        event.setRepeatRule(repeatRule.getRepeatRule());

        // Labels show the defaults now so the screen is filled before the request returns; any end
        // timestamp that is not positive reads 永不.
        showStartTime(event.getStartTS());
        showRepeat(recurrence);
        showRepeatEndTime(event.getEndTS());
        showReminderMinutes(event.getReminderMinutes());

        // The fetch sends empty params to fetchUrl; onRequestFail does nothing, so on failure the
        // default event stays.
        new DetailInfoRequest().setUrl(fetchUrl)
                .requestBackground(new DetailInfoRequestParams(), new DetailInfoRequest.DetailInfoOnResponseListener() {
            @Override
            public void onRequestSuccess(DetailInfoResult result) {
                // A response without a view block changes nothing, not even the labels.
                if(result == null || result.result == null || result.result.view == null)
                    return;

                DetailInfoResult.Result.View uiData = result.result.view;
                DetailInfoResult.Result.Timer timerData = result.result.timer;
                ImageLoader.create(backgroundImage).load(uiData.topImage).into(backgroundImage);
                // An empty title or subtitle keeps the event's current value, while the text views
                // still get whatever came back.
                if(!TextUtils.isEmpty(uiData.title)) {
                    event.setTitle(uiData.title);
                }
                if(!TextUtils.isEmpty(uiData.subtitle)) {
                    event.setDescription(uiData.subtitle);
                }

                titleView.setText(uiData.title);
                subtitleView.setText(uiData.subtitle);
                describeView.setText(uiData.description);

                // The more link appears only when the description is cut off. expandDescription
                // hides it again. The check waits for the layout of the new text.
                describeView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(EllipsisUtils.isEllipsized(describeView)) {
                            moreView.setVisibility(View.VISIBLE);
                        } else {
                            moreView.setVisibility(View.GONE);
                        }
                    }
                });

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
                // The rule is calculated against the start the event holds at this point, before
                // any timer start is applied below.
                RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
                event.setRepeatInterval(repeatRule.getRepeatInterval());
                event.setRepeatLimit(repeatRule.getRepeatLimit());
                event.setRepeatRule(repeatRule.getRepeatRule());

                if(!TextUtils.isEmpty(timerData.start)) {
                    // The timer start is parsed with DateTime.parse and trimmed to the minute,
                    // like the default start.
                    long start = DateTime.parse(timerData.start)
                            .withSecondOfMinute(0)
                            .withMillisOfSecond(0)
                            .getMillis();
                    event.setStartTS(start);
                    showStartTime(event.getStartTS());
                }
                if(timerData.recurrence != null && timerData.recurrence.end != null
                        && !TextUtils.isEmpty(timerData.recurrence.end.endDate)) {
                    // The end date is parsed with pattern yy-MM-dd, then moved to the last
                    // millisecond of that day: midnight, plus one day, minus 1 ms gives
                    // 23:59:59.999 of the same day, so the whole end day counts.
                    long end = DateTimeUtils.parseTime(timerData.recurrence.end.endDate, "yy-MM-dd");
                    end = new DateTime(end)
                            .withMillisOfDay(0)
                            .plusDays(1)
                            .minusMillis(1)
                            .getMillis();
                    event.setEndTS(end);
                    showRepeatEndTime(event.getEndTS());
                }
                // Repeat and end labels are refreshed even when no end date came, so the end row's
                // visibility follows the new recurrence.
                showRepeat(recurrence);
                showRepeatEndTime(event.getEndTS());

                // alarm true gives a reminder of 0 minutes and false gives -1; both are labelled
                // through ReminderFormatter.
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
            case R.id.tvMore:
                expandDescription();
                break;
            case R.id.layoutStart:
                pickStartTime();
                break;
            case R.id.layoutRepeat:
                pickRepeat();
                break;
            case R.id.layoutRepeatEnd:
                pickRepeatEnd();
                break;
            case R.id.layoutReminder:
                pickReminder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing; the request code says which picker returned and must
        // match the code used in its pick method.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A missing extra reads as 0; a result equal to the current start is ignored.
                    long startTime = data.getLongExtra("date", 0L);
                    if(startTime != event.getStartTS()) {
                        event.setStartTS(startTime);
                        showStartTime(event.getStartTS());
                    }
                    break;

                case 2:
                    String paramRRule = data.getStringExtra("param_rrule");
                    // The repeat picker returns the rule as JSON under param_rrule, and it is
                    // parsed back into a Recurrence.
                    Recurrence paramRecurrence = JsonUtils.fromJson2(paramRRule, Recurrence.class);
                    //这个规则不支持
                    if(paramRecurrence.frequency == -1) {
                        paramRecurrence = null;
                    }

                    // Comparing encoded strings means only a real change recomputes the repeat
                    // fields and relabels; an unsupported rule has already become a null
                    // recurrence here.
                    String rrule = RecurrenceCodec.encode(paramRecurrence);
                    if(!rrule.equals(event.getRrule())) {
                        event.setRrule(rrule);
                        // 设置重复规则
                        recurrence = paramRecurrence;
                        RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
                        event.setRepeatInterval(repeatRule.getRepeatInterval());
                        event.setRepeatLimit(repeatRule.getRepeatLimit());
                        event.setRepeatRule(repeatRule.getRepeatRule());
                        showRepeat(recurrence);
                    }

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
                            // Only the day is written back, as yyyy-MM-dd; the event's end
                            // timestamp keeps the full picked value.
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
        event.setLastUpdated(System.currentTimeMillis());
        // The rrule is re-encoded here because the end picker edits recurrence without encoding
        // it; 100006 is passed to EventUtils as given.
        event.setRrule(RecurrenceCodec.encode(recurrence));
        EventUtils.saveEvent(event, this, 100006);
    }

    private void expandDescription() {
        // Lifting the line limit shows the whole description, and the more link is hidden because
        // the text is no longer cut off.
        describeView.setMaxLines(Integer.MAX_VALUE);
        moreView.setVisibility(View.GONE);
    }

    private void pickStartTime() {
        Intent intent = new Intent(this, DateTimePickerActivity.class);
        // The picker opens at the current start and returns the chosen time under the same date
        // key that case 1 reads.
        intent.putExtra("date", event.getStartTS());
        startActivityForResult(intent, 1);
    }

    private void pickRepeat() {
        Intent intent = new Intent(this, RepeatActivity.class);
        // The current recurrence goes out as JSON under param_rrule, the key case 2 reads back.
        intent.putExtra("param_rrule", JsonUtils.toJson2(recurrence));
        startActivityForResult(intent, 2);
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

    private void showRepeat(Recurrence recurrence) {
        repeatView.setText(RecurrenceCodec.describe(recurrence));
        // The end row is shown only for a non-null recurrence with a frequency of 0 or more.
        if(recurrence == null || recurrence.frequency < 0) {
            repeatEndLayout.setVisibility(View.GONE);
        } else {
            repeatEndLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showStartTime(long date) {
        // A timestamp of 0 or less shows 永不 instead of a date.
        if(date > 0L) {
            startView.setText(new DateTime(date).toString("yyyy年MM月dd日 HH:mm"));
        } else {
            startView.setText("永不");
        }
    }

    private void showRepeatEndTime(long date) {
        if(date > 0L) {
            repeatEndView.setText(new DateTime(date).toString("yyyy年MM月dd日"));
        } else {
            repeatEndView.setText("永不");
        }

    }

    private void showReminderMinutes(int minutes) {
        reminderView.setText(ReminderFormatter.format(minutes));
    }
}
