/*
 * Shows a life plan as an editable repeating event and saves it. onCreate builds a default Event
 * and shows it: the start is the current minute, the rule comes from a Recurrence with frequency 2
 * and interval 1, and the reminder is 0. It then asks fetchUrl for details, whose view and timer
 * blocks overwrite the title, description, rule, start, repeat end and reminder. Clicking a row
 * opens a picker activity with request code 1 to 4. onActivityResult writes each returned value
 * back into event and the shared recurrence field, then refreshes only that row. The save button
 * re-encodes recurrence into the event's rrule and passes the event to EventUtils.saveEvent.
 */
package com.dalneno.convenientcalerdar.activities.lifeplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneno.calendar.helpers.ReminderFormatter;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.calendar.helpers.RepeatRuleCalculator;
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
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.screenlockcommonlib.image.ImageLoader;

import org.joda.time.DateTime;

/**
 * 生活计划详情：可编辑开始时间、重复、重复结束与提醒。
 */
public class LifePlanDetail203Activity extends BaseLifePlanDetailActivity implements View.OnClickListener {

    /**
     * 背景图。
     */
    private ImageView backgroundImage;

    /**
     * 封面图标。
     */
    private ImageView iconImage;

    /**
     * 标题。
     */
    private TextView titleText;

    /**
     * 顶部文本。
     */
    private TextView topText;

    /**
     * 开始时间。
     */
    private TextView startText;

    /**
     * 重复。
     */
    private TextView repeatText;

    /**
     * 重复结束。
     */
    private TextView repeatEndText;

    /**
     * 提醒时间。
     */
    private TextView reminderText;

    /**
     * 重复结束布局。
     */
    private View repeatEndLayout;

    /**
     * 事件。
     */
    private Event event;

    /**
     * 重复规则。
     */
    private Recurrence recurrence;

    /**
     * 创建时间。
     */
    private long createTime;

    /**
     * The defaults are built and shown before the request is sent, so every row holds a value even
     * when the reply fails or has no timer block. The callback then changes the same event and
     * recurrence objects in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail_203);

        //初始化控件
        backgroundImage = (ImageView) findViewById(R.id.ivBg);
        iconImage = (ImageView) findViewById(R.id.ivIcon);
        titleText = (TextView) findViewById(R.id.tvTitle);
        topText = (TextView) findViewById(R.id.tvTopText);
        startText = (TextView) findViewById(R.id.tvStart);
        repeatText = (TextView) findViewById(R.id.tvRepeat);
        repeatEndText = (TextView) findViewById(R.id.tvRepeatEnd);
        reminderText = (TextView) findViewById(R.id.tvReminder);
        repeatEndLayout = findViewById(R.id.layoutRepeatEnd);

        //设置监听器
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.layoutStart).setOnClickListener(this);
        findViewById(R.id.layoutRepeat).setOnClickListener(this);
        findViewById(R.id.layoutRepeatEnd).setOnClickListener(this);
        findViewById(R.id.layoutReminder).setOnClickListener(this);

        //设置图标
        ImageLoader.create(iconImage).load(imageUrl).into(iconImage);

        createTime = System.currentTimeMillis();

        //初始化事件
        event = new Event();
        event.setUpdateStartTs(true);
        event.setId(-1L);
        event.setReminderMinutes(0);

        // The default start is createTime with seconds and millis cleared.
        long startTs = new DateTime(createTime).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
        // For example, a createTime of 10:37:42.518 gives a start of 10:37:00.000 on the same day.
        event.setStartTS(startTs);
        // This interval is replaced right away by the calculator result below.
        event.setRepeatInterval(1);

        //初始化重复规则
        recurrence = new Recurrence();
        recurrence.frequency = 2;
        recurrence.interval = 1;
        // The rrule must be set before calculate, which reads it back through getRrule together
        // with the current start.
        event.setRrule(RecurrenceCodec.encode(recurrence));

        //计算重复规则
        RepeatRuleCalculator calculator = new RepeatRuleCalculator();
        // calculate turns the encoded rule and the start into interval, limit and rule values. All
        // three are copied so they match the rrule string, and this block is repeated wherever the
        // rrule changes.
        RepeatRule repeatRule = calculator.calculate(event.getRrule(), event.getStartTS());
        event.setRepeatInterval(repeatRule.getRepeatInterval());
        event.setRepeatLimit(repeatRule.getRepeatLimit());
        event.setRepeatRule(repeatRule.getRepeatRule());

        // onRequestFail does nothing, so these default values stay on screen if the request fails.
        showStart(event.getStartTS());
        showRepeat(recurrence);
        showRepeatEnd(event.getEndTS());
        showReminder(event.getReminderMinutes());

        //获取更多数据
        DetailInfoRequest request = new DetailInfoRequest();
        request.setUrl(fetchUrl);
        DetailInfoRequestParams params = new DetailInfoRequestParams();
        // A reply without a view block is dropped entirely, including any timer block it carries.
        request.requestBackground(params, new DetailInfoRequest.DetailInfoOnResponseListener() {

            @Override
            public void onRequestSuccess(DetailInfoResult result) {
                //验证结果
                if (result == null || result.result == null || result.result.view == null) {
                    return;
                }

                DetailInfoResult.Result.View viewInfo = result.result.view;
                DetailInfoResult.Result.Timer timerInfo = result.result.timer;

                //设置背景
                ImageLoader.create(backgroundImage).load(viewInfo.topImage).into(backgroundImage);

                //设置标题
                if (!TextUtils.isEmpty(viewInfo.topText)) {
                    event.setTitle(viewInfo.topText);
                }

                //设置描述
                if (!TextUtils.isEmpty(viewInfo.subtitle)) {
                    event.setDescription(viewInfo.subtitle);
                }
                // Both title views show topText even when it is empty, while the event title keeps
                // its earlier value in that case.
                titleText.setText(viewInfo.topText);
                topText.setText(viewInfo.topText);

                // Without a timer block the default start, rule and reminder stay.
                if (timerInfo == null) {
                    return;
                }
                //设置重复规则
                recurrence = timerInfo.recurrence;
                //不使用重复次数
                if(recurrence!=null&&recurrence.end!=null) {
                    recurrence.end.occurrenceCount = 0;
                }
                String rrule = RecurrenceCodec.encode(recurrence);
                event.setRrule(rrule);

                //计算重复规则
                RepeatRuleCalculator calculator = new RepeatRuleCalculator();
                RepeatRule repeatRule = calculator.calculate(event.getRrule(), event.getStartTS());
                event.setRepeatInterval(repeatRule.getRepeatInterval());
                event.setRepeatLimit(repeatRule.getRepeatLimit());
                event.setRepeatRule(repeatRule.getRepeatRule());

                if (!TextUtils.isEmpty(timerInfo.start)) {
                    // DateTime.parse reads the start text, and seconds and millis are cut the same
                    // way as for the default start.
                    long startTime = DateTime.parse(timerInfo.start).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
                    event.setStartTS(startTime);
                    showStart(startTime);
                }

                //重复结束时间
                if (timerInfo.recurrence != null && timerInfo.recurrence.end != null && !TextUtils.isEmpty(timerInfo.recurrence.end.endDate)) {
                    // The end date uses a two-digit year pattern. The repeat end is derived from
                    // that day (its last millisecond) and replaces endTS.
                    long repeatEndTime = DateTimeUtils.parseTime(timerInfo.recurrence.end.endDate, "yy-MM-dd");
                    // withMillisOfDay(0) discards any time of day taken from the text. For
                    // example, 00:00 or 15:20 on one day both become 23:59:59.999 of that day.
                    long endTs = new DateTime(repeatEndTime).withMillisOfDay(0).plusDays(1).minusMillis(1).getMillis();
                    event.setEndTS(endTs);
                    showRepeatEnd(endTs);
                }
                
                showRepeat(recurrence);
                // The event's current end is shown whether or not the reply had an end date, so an
                // end kept from before also appears.
                showRepeatEnd(event.getEndTS());

                //设置闹铃
                if (timerInfo.alarm) {
                    event.setReminderMinutes(0);
                } else {
                    event.setReminderMinutes(-1);
                }
                showReminder(event.getReminderMinutes());
            }

            @Override
            public void onRequestFail(DetailInfoResult result) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                saveEvent();
                break;
            case R.id.layoutStart:
                openStartPicker();
                break;
            case R.id.layoutRepeat:
                openRepeatPicker();
                break;
            case R.id.layoutRepeatEnd:
                openRepeatEndPicker();
                break;
            case R.id.layoutReminder:
                openReminderPicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // A missing extra gives 0, which showStart displays as 永不. The repeat rule is not
                // recalculated when the start changes here.
                final long startTs = data.getLongExtra("date", 0L);
                if(startTs != event.getStartTS()) {
                    event.setStartTS(startTs);
                    showStart(event.getStartTS());
                }
                break;
            case 2:
                final String rruleJson = data.getStringExtra("param_rrule");
                Recurrence newRecurrence = JsonUtils.fromJson2(rruleJson, Recurrence.class);
                // A frequency of -1 becomes a null recurrence. showRepeat treats null the same as
                // a negative frequency and hides the repeat end row.
                if(newRecurrence.frequency == -1) {
                    newRecurrence = null;
                }
                final String rrule = RecurrenceCodec.encode(newRecurrence);
                // Comparing encoded strings skips the recalculation when the picker returns a rule
                // that encodes the same way.
                if(!rrule.equals(event.getRrule())) {
                    event.setRrule(rrule);
                    recurrence = newRecurrence;
                    //计算重复规则
                    RepeatRuleCalculator calculator = new RepeatRuleCalculator();
                    RepeatRule repeatRule = calculator.calculate(event.getRrule(), event.getStartTS());
                    event.setRepeatInterval(repeatRule.getRepeatInterval());
                    event.setRepeatLimit(repeatRule.getRepeatLimit());
                    event.setRepeatRule(repeatRule.getRepeatRule());

                    showRepeat(recurrence);
                }
                break;
            case 3:
                final long endTs = data.getLongExtra("PARAM_REPEAT_END", 0L);
                // When recurrence is null, only the event end changes.
                if(endTs != event.getEndTS()) {
                    event.setEndTS(endTs);
                    if(recurrence != null) {
                        // The saved rrule is encoded from the recurrence, so the picked end goes there too.
                        if(recurrence.end == null) {
                            recurrence.end = new Recurrence.End();
                        }
                        // The end is written as yyyy-MM-dd from the picked millis. A value of 0 or
                        // less writes an empty end date.
                        recurrence.end.endDate = endTs > 0 ? new DateTime(endTs).toString("yyyy-MM-dd") : "";
                    }
                    //显示重复结束时间
                    showRepeatEnd(endTs);
                }
                break;
            case 4:
                final int reminderMinutes = data.getIntExtra("PARAM_REMINDER_MINUTES", 0);
                if(event.getReminderMinutes() != reminderMinutes) {
                    event.setReminderMinutes(reminderMinutes);
                    //显示提醒
                    showReminder(reminderMinutes);
                }
                break;
        }
    }

    /**
     * 保存事件。
     */
    private void saveEvent() {
        // Re-encoding here picks up the end date that the repeat end branch wrote into recurrence,
        // because that branch leaves the event's rrule string untouched.
        event.setLastUpdated(System.currentTimeMillis());
        event.setRrule(RecurrenceCodec.encode(recurrence));

        //保存事件
        EventUtils.saveEvent(event, this, 100006);
    }

    /**
     * 打开开始时间选择器。
     */
    private void openStartPicker() {
        Intent intent = new Intent(this, DateTimePickerActivity.class);
        intent.putExtra("date", event.getStartTS());
        // Request code 1 routes the result to the start branch of onActivityResult, and "date" is
        // the key both sent and read back.
        startActivityForResult(intent, 1);
    }

    /**
     * 打开重复选择器。
     */
    private void openRepeatPicker() {
        Intent intent = new Intent(this, RepeatActivity.class);
        // The current recurrence is sent as JSON, and RepeatActivity is read back under the same
        // param_rrule key.
        intent.putExtra("param_rrule", JsonUtils.toJson2(recurrence));
        startActivityForResult(intent, 2);
    }

    /**
     * 打开重复结束选择器。
     */
    private void openRepeatEndPicker() {
        Intent intent = new Intent(this, RepeatEndActivity.class);
        // PARAM_REPEAT_END is the key both sent and read back by the repeat end branch.
        intent.putExtra("PARAM_REPEAT_END", event.getEndTS());
        startActivityForResult(intent, 3);
    }

    /**
     * 打开提醒时间设置。
     */
    private void openReminderPicker() {
        Intent intent = new Intent(this, ReminderActivity.class);
        intent.putExtra("PARAM_REMINDER_MINUTES", event.getReminderMinutes());
        startActivityForResult(intent, 4);
    }

    /**
     * 显示重复。
     *
     * @param recurrence 规则。
     */
    private void showRepeat(Recurrence recurrence) {
        // The repeat end row is visible only for a non-null recurrence with frequency 0 or above.
        // The default frequency 2 shows it, and -1 hides it.
        repeatText.setText(RecurrenceCodec.describe(recurrence));
        if (recurrence == null || recurrence.frequency < 0) {
            repeatEndLayout.setVisibility(View.GONE);
        } else {
            repeatEndLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示开始时间。
     *
     * @param startTs 开始时间。
     */
    private void showStart(long startTs) {
        // A start of 0 or less shows 永不. Otherwise the text gives the date followed by hours and
        // minutes, such as 10:37.
        if (startTs > 0) {
            startText.setText(new DateTime(startTs).toString("yyyy年MM月dd日 HH:mm"));
        } else {
            startText.setText("永不");
        }
    }

    /**
     * 显示重复结束时间。
     *
     * @param endTs 重复结束时间。
     */
    private void showRepeatEnd(long endTs) {
        // Only the date is shown, so an end of 23:59:59.999 displays as that same day. A value of
        // 0 or less shows 永不.
        if (endTs > 0) {
            repeatEndText.setText(new DateTime(endTs).toString("yyyy年MM月dd日"));
        } else {
            repeatEndText.setText("永不");
        }
    }

    /**
     * 显示提醒。
     *
     * @param reminderMinutes 提醒时间分钟数。
     */
    private void showReminder(int reminderMinutes) {
        reminderText.setText(ReminderFormatter.format(reminderMinutes));
    }
}
