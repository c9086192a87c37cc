/*
 * Shows an event-style life plan with an image, labels, and either a score or a reminder row, and
 * lets the user save it, import a calendar, or open its link. onCreate builds a non-repeating
 * default event that runs from the current minute to the end of that day. A background request
 * then fills in the texts, URLs and background and, when a timer block exists, the rule, times and
 * reminder. A reply without a timer shows the score and hides the reminder row, while a reply with
 * a timer does the opposite. The confirm button chooses by calendarUrl: if one is set, IcsImporter
 * imports it and the built event is not saved; otherwise the event is saved with clickUrl appended
 * to its description.
 */
package com.dalneno.convenientcalerdar.activities.lifeplan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalneno.calendar.helpers.ReminderFormatter;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.calendar.helpers.RepeatRuleCalculator;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.event.ReminderActivity;
import com.dalneno.convenientcalerdar.calendar.EventManager;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoRequest;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoRequestParams;
import com.dalneno.convenientcalerdar.request.DetailInfoRequest.DetailInfoResult;
import com.dalneno.convenientcalerdar.util.DateTimeUtils;
import com.dalneno.convenientcalerdar.util.EllipsisUtils;
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.screenlockcommonlib.image.BackgroundTarget;
import com.dalneno.screenlockcommonlib.image.BlurTransformation;
import com.dalneno.screenlockcommonlib.image.ImageLoader;
import com.dalneno.screenlockcommonlib.support.ToastUtil;
import com.ics.calendar.sync.importer.IMPORT_RESULT;
import com.ics.calendar.sync.importer.IcsImporter;

import org.apache.commons.codec.digest.DigestUtils;
import org.joda.time.DateTime;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 生活计划详情：展示活动信息，可设置提醒、打开活动链接或导入日历。
 */
public class LifePlanDetail204Activity extends BaseLifePlanDetailActivity implements View.OnClickListener {

    /**
     * 背景。
     */
    private View backgroundLayout;

    /**
     * 背景图片。
     */
    private ImageView backgroundImage;

    /**
     * 标题。
     */
    private TextView titleText;

    /**
     * 第一个标签。
     */
    private TextView label1Text;

    /**
     * 第二个标签。
     */
    private TextView label2Text;

    /**
     * 第三个标签。
     */
    private TextView label3Text;

    /**
     * 文本描述。
     */
    private TextView describeText;

    /**
     * 更多。
     */
    private TextView moreText;

    /**
     * 提醒时间。
     */
    private TextView reminderText;

    /**
     * 提醒布局。
     */
    private View reminderLayout;

    /**
     * 活动链接布局。
     */
    private View clickLayout;
    /**
     * 评分文本
     */
    private TextView scoreText;

    /**
     * 评分条。
     */
    private RatingBar ratingBar;

    /**
     * 事件。
     */
    private Event event;

    /**
     * 重复规则。
     */
    private Recurrence recurrence;

    /**
     * 日历链接。
     */
    private String calendarUrl;

    /**
     * 活动页链接。
     */
    private String clickUrl;

    /**
     * 创建时间。
     */
    private long createTime;

    /**
     * The defaults are shown before the request is sent, so the reminder row already reads 0
     * before it is known whether the reply has a timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail_204);

        //初始化控件
        backgroundLayout = findViewById(R.id.vBg);
        backgroundImage = (ImageView) findViewById(R.id.ivBg);
        titleText = (TextView) findViewById(R.id.tvTitle);
        scoreText = (TextView) findViewById(R.id.tvScore);
        ratingBar = (RatingBar) findViewById(R.id.rbScore);
        label1Text = (TextView) findViewById(R.id.tvLabel1);
        label2Text = (TextView) findViewById(R.id.tvLabel2);
        label3Text = (TextView) findViewById(R.id.tvLabel3);
        describeText = (TextView) findViewById(R.id.tvDescribe);
        moreText = (TextView) findViewById(R.id.tvMore);
        reminderText = (TextView) findViewById(R.id.tvReminder);
        reminderLayout = findViewById(R.id.layoutReminder);
        clickLayout = findViewById(R.id.layoutClick);

        //设置监听器
        moreText.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        reminderLayout.setOnClickListener(this);
        clickLayout.setOnClickListener(this);

        createTime = System.currentTimeMillis();

        //初始化事件
        event = new Event();
        event.setUpdateStartTs(true);
        event.setId(-1L);
        event.setReminderMinutes(0);

        // For example, a createTime of 10:37:42.518 gives a start of 10:37:00.000 and an end of
        // 23:59:59.999 on the same day.
        DateTime dateTimeHlper = new DateTime(createTime).withSecondOfMinute(0).withMillisOfSecond(0);
        long startTs = dateTimeHlper.getMillis();
        // The end is the last millisecond of the start's day.
        long endTs = dateTimeHlper.withMillisOfDay(0).plusDays(1).minusMillis(1).getMillis();
        event.setStartTS(startTs);
        event.setEndTS(endTs);
        event.setRepeatInterval(1);

        //初始化重复规则
        recurrence = new Recurrence();
        // This default frequency of -1 stays in recurrence, and saveEvent encodes it again, unless
        // a timer block brings its own recurrence.
        recurrence.frequency = -1;
        String rrule = RecurrenceCodec.encode(recurrence);
        event.setRrule(rrule);

        //计算重复规则
        RepeatRuleCalculator calculator = new RepeatRuleCalculator();
        // calculate needs the rrule already set on the event. Its three results are copied
        // together so they match that rrule string.
        RepeatRule repeatRule = calculator.calculate(event.getRrule(), event.getStartTS());
        event.setRepeatInterval(repeatRule.getRepeatInterval());
        event.setRepeatLimit(repeatRule.getRepeatLimit());
        event.setRepeatRule(repeatRule.getRepeatRule());

        // The first refresh uses the imageUrl from the base class, and it runs again once the
        // reply supplies topImage.
        refreshBackground();
        showReminder(event.getReminderMinutes());

        //获取更多数据
        DetailInfoRequest request = new DetailInfoRequest();
        request.setUrl(fetchUrl);
        DetailInfoRequestParams params = new DetailInfoRequestParams();
        request.requestBackground(params, new DetailInfoRequest.DetailInfoOnResponseListener() {

            @Override
            public void onRequestSuccess(DetailInfoResult result) {
                //验证结果
                if (result == null || result.result == null || result.result.view == null) {
                    return;
                }

                DetailInfoResult.Result.View viewInfo = result.result.view;
                DetailInfoResult.Result.Timer timerInfo = result.result.timer;

                // topImage replaces imageUrl even when it is empty, so both background views are
                // reloaded from the reply's value.
                imageUrl = viewInfo.topImage;
                refreshBackground();

                //设置标题
                if (!TextUtils.isEmpty(viewInfo.title)) {
                    event.setTitle(viewInfo.title);
                }


                //设置描述
                if (!TextUtils.isEmpty(viewInfo.subtitle)) {
                    event.setDescription(viewInfo.subtitle);
                }

                titleText.setText(viewInfo.title);

                describeText.setText(viewInfo.description);
                label1Text.setText(viewInfo.label1);
                label2Text.setText(viewInfo.label2);
                label3Text.setText(viewInfo.label3);

                // The more button appears only when the description is ellipsized.
                // expandDescription then removes the limit and hides the button.
                // The check waits for the layout of the new text.
                describeText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (EllipsisUtils.isEllipsized(describeText)) {
                            moreText.setVisibility(View.VISIBLE);
                        } else {
                            moreText.setVisibility(View.GONE);
                        }
                    }
                });

                // Both URLs are replaced on every valid reply, even with empty values. onConfirm
                // and openClickUrl therefore decide by the latest reply.
                calendarUrl = viewInfo.calendarUrl;
                clickUrl = viewInfo.clickUrl;
                if (!TextUtils.isEmpty(clickUrl)) {
                    clickLayout.setVisibility(View.VISIBLE);
                } else {
                    clickLayout.setVisibility(View.GONE);
                }

                if (timerInfo == null) {
                    reminderLayout.setVisibility(View.GONE);
                    // The score is halved for the rating bar, so a score of 7 gives 3.5 stars.
                    ratingBar.setRating(viewInfo.score / 2f);
                    scoreText.setText(viewInfo.scoreDesc);
                    ratingBar.setVisibility(View.VISIBLE);
                    scoreText.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.GONE);
                    scoreText.setVisibility(View.GONE);
                    reminderLayout.setVisibility(View.VISIBLE);

                    //设置重复规则
                    if (timerInfo.recurrence != null) {
                        recurrence = timerInfo.recurrence;
                        //不使用重复次数
                        if(recurrence.end != null) {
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
                    }

                    if (!TextUtils.isEmpty(timerInfo.start)) {
                        // The end is set to the end of the start's day. For example, a start text
                        // of 08:15:30 gives 08:15:00.000 to 23:59:59.999 of that day.
                        DateTime dateTimeHlper = DateTime.parse(timerInfo.start).withSecondOfMinute(0).withMillisOfSecond(0);
                        long startTs = dateTimeHlper.getMillis();
                        long endTs = dateTimeHlper.withMillisOfDay(0).plusDays(1).minusMillis(1).getMillis();
                        event.setStartTS(startTs);
                        event.setEndTS(endTs);
                    }

                    //重复结束时间
                    if (timerInfo.recurrence != null && timerInfo.recurrence.end != null && !TextUtils.isEmpty(timerInfo.recurrence.end.endDate)) {
                        long repeatEndTime = DateTimeUtils.parseTime(timerInfo.recurrence.end.endDate, "yy-MM-dd");
                        long endTs = new DateTime(repeatEndTime).withMillisOfDay(0).plusDays(1).minusMillis(1).getMillis();
                        event.setEndTS(endTs);
                    }

                    //设置闹铃
                    if (timerInfo != null && timerInfo.alarm) {
                        event.setReminderMinutes(0);
                    } else {
                        event.setReminderMinutes(-1);
                    }

                    showReminder(event.getReminderMinutes());
                }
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
                onConfirm();
                break;
            case R.id.tvMore:
                expandDescription();
                break;
            case R.id.layoutReminder:
                openReminderPicker();
                break;
            case R.id.layoutClick:
                openClickUrl();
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
            case 4:
                final int reminderMinutes = data.getIntExtra("PARAM_REMINDER_MINUTES", 0);
                if (event.getReminderMinutes() != reminderMinutes) {
                    event.setReminderMinutes(reminderMinutes);
                    //显示提醒
                    showReminder(reminderMinutes);
                }
                break;
        }
    }

    /**
     * 确定。
     */
    private void onConfirm() {
        // A calendarUrl takes precedence, and the event built on this screen is then never saved.
        if (TextUtils.isEmpty(calendarUrl)) {
            saveEvent();
        } else {
            importCalendar();
        }
    }

    /**
     * 保存事件。
     */
    private void saveEvent() {
        // The description becomes, for example, "Weekly run" followed by a space and the link. An
        // empty description becomes the link alone.
        event.setLastUpdated(System.currentTimeMillis());
        event.setRrule(RecurrenceCodec.encode(recurrence));
        if (!TextUtils.isEmpty(clickUrl)) {
            if (!TextUtils.isEmpty(event.getDescription())) {
                event.setDescription(event.getDescription() + " " + clickUrl);
            } else {
                event.setDescription(clickUrl);
            }
        }

        //保存事件
        EventUtils.saveEvent(event, this, 100006);
    }

    /**
     * 导入日历。
     */
    private void importCalendar() {
        // The import title is the MD5 of the URL as 32 hexadecimal characters, so the same URL
        // always gives the same title.
        String title = DigestUtils.md5Hex(calendarUrl);
        //导入日历
        IcsImporter.importEvents(getApplicationContext(), calendarUrl, title, new Function1<IMPORT_RESULT, Unit>() {
            @Override
            public Unit invoke(IMPORT_RESULT status) {
                // Only IMPORT_OK flags the event change in EventManager and closes the screen.
                // Every other status shows a failure toast and leaves the screen open.
                switch (status) {
                    case IMPORT_OK: {
                        EventManager.getInstance().setEventChanged(true);
                        ToastUtil.showShort(getApplicationContext(), "添加成功");
                        finish();
                        break;
                    }
                    default: {
                        ToastUtil.showShort(getApplicationContext(), "添加失败");
                        break;
                    }
                }
                return null;
            }
        });
    }

    /**
     * 展开描述。
     */
    private void expandDescription() {
        // Integer.MAX_VALUE lifts the line limit. The more button is then hidden because the
        // ellipsis check in onCreate does not run again.
        describeText.setMaxLines(Integer.MAX_VALUE);
        moreText.setVisibility(View.GONE);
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
     * 打开活动链接。
     */
    private void openClickUrl() {
        if (TextUtils.isEmpty(clickUrl)) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in a new task. Any exception from
        // startActivity, such as no app handling the link, shows a toast instead of crashing.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(it);
        } catch (Exception e) {
            ToastUtil.showShort(getApplicationContext(), "没有找到播放器");
            e.printStackTrace();
        }
    }

    /**
     * 显示提醒。
     *
     * @param minute 提醒时间分钟数。
     */
    private void showReminder(int minute) {
        reminderText.setText(ReminderFormatter.format(minute));
    }

    /**
     * 刷新背景。
     */
    private void refreshBackground() {
        ImageLoader.create(backgroundImage).load(imageUrl).into(backgroundImage);
        // The same imageUrl is loaded twice: once as-is into the image view, and once through
        // BlurTransformation into backgroundLayout via BackgroundTarget.
        ImageLoader.create(backgroundLayout).transform(new BlurTransformation(0)).load(imageUrl).into(new BackgroundTarget(backgroundLayout));
    }
}
