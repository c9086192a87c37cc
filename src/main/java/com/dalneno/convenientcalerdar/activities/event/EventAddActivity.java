/*
 * Lets the user create a new event or edit one passed in as JSON, then saves it through the events
 * helper. loadEvent builds the working Event and its Recurrence and fills the rows. onClick opens
 * one of four picker activities with request codes 1 to 4, and onActivityResult writes each result
 * back into event, recurrence and the modified flag. saveEvent checks the input and then creates
 * or updates the event. For a repeating event, updateEvent and showDeleteDialog ask whether to
 * change or delete only the tapped occurrence (occurrenceTime) or the series, and each path that
 * stores a change sets RESULT_OK, flags EventManager and finishes.
 */
package com.dalneno.convenientcalerdar.activities.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.commonUi.commonDialog.ActionSheetDialog;
import com.commonUi.commonDialog.CommonDialog;
import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.helpers.EventsHelper;
import com.dalneno.calendar.helpers.RepeatRuleCalculator;
import com.dalneno.calendar.helpers.ReminderFormatter;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.DateTimePickerActivity;
import com.dalneno.convenientcalerdar.calendar.EventManager;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.support.ToastUtil;
import org.joda.time.DateTime;

public class EventAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit;
    private EditText describeEdit;
    private TextView textCountText;
    private TextView startText;
    private TextView repeatText;
    private View repeatEndLayout;
    private TextView repeatEndText;
    private TextView reminderText;
    private TextView deleteButton;

    /**
     * Set by both text watchers and by every picker result that changes a value; loadEvent clears
     * it after filling an existing event, because its setText calls fire the watchers;
     * onBackPressed reads it.
     */
    private boolean modified = false;
    /**
     * The occurrence this screen was opened for: the chosen day for a new event, or the tapped
     * occurrence of a stored one (falling back to its start); updateEvent and showDeleteDialog use
     * it to locate the single occurrence.
     */
    private long occurrenceTime;
    private Event event;
    /**
     * Null or a frequency below zero means no repetition, which hides the repeat-end row and keeps
     * the end at the end of the start day.
     */
    private Recurrence recurrence;
    /**
     * Frequency at load time, -1 when the event did not repeat; updateEvent uses it to decide
     * whether to ask between this occurrence and the whole series.
     */
    private int originalFrequency = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_add);
        // Views are looked up first because bindListeners and loadEvent both use the fields.
        initViews();
        bindListeners();
        loadEvent();
    }

    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.etTitle);
        describeEdit = (EditText) findViewById(R.id.etDescribe);
        textCountText = (TextView) findViewById(R.id.tvTextCount);
        startText = (TextView) findViewById(R.id.tvStart);
        repeatText = (TextView) findViewById(R.id.tvRepeat);
        repeatEndText = (TextView) findViewById(R.id.tvRepeatEnd);
        reminderText = (TextView) findViewById(R.id.tvReminder);
        deleteButton = (TextView) findViewById(R.id.btnDelete);
        repeatEndLayout = findViewById(R.id.layoutRepeatEnd);
    }

    private void bindListeners() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.layoutStart).setOnClickListener(this);
        findViewById(R.id.layoutRepeat).setOnClickListener(this);
        repeatEndLayout.setOnClickListener(this);
        findViewById(R.id.layoutReminder).setOnClickListener(this);
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable e) {
                modified = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        describeEdit.addTextChangedListener(describeWatcher);
    }

    private void loadEvent() {
        String eventJson = getIntent().getStringExtra("param_event");
        // An absent or empty extra, or JSON that fails to parse into an Event, leaves event null
        // and leads to the new-event branch.
        if (!TextUtils.isEmpty(eventJson)) {
            event = JsonUtils.fromJson2(eventJson, Event.class);
        }
        // create a new event
        if (event == null) {
            // Defaults to now when the caller passes no day.
            occurrenceTime = getIntent().getLongExtra("param_occurrence", System.currentTimeMillis());
            event = new Event();
            event.setUpdateStartTs(true);
            event.setId(-1L);
            event.setReminderMinutes(0);
            DateTime helper = new DateTime();
            int hour = helper.hourOfDay().get();
            int minute = helper.minuteOfHour().get();
            // Takes the calendar day of occurrenceTime with the current hour and minute, zeroing
            // seconds and millis; for example, if now is 14:37:22, the start becomes 14:37:00.000
            // on the requested day.
            long time = helper.withMillis(occurrenceTime).withHourOfDay(hour).withMinuteOfHour(minute).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
            event.setStartTS(time);
            event.setEndTS(calculateEndTs(event.getStartTS()));
            event.setRepeatInterval(1);
            recurrence = new Recurrence();
            recurrence.frequency = -1;
            recurrence.interval = 1;
            // A non-repeating recurrence (frequency -1, interval 1) is still encoded so that the
            // rrule string and the fields derived from it by RepeatRuleCalculator agree from the
            // start.
            event.setRrule(RecurrenceCodec.encode(recurrence));
            RepeatRule result = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
            event.setRepeatInterval(result.getRepeatInterval());
            event.setRepeatLimit(result.getRepeatLimit());
            event.setRepeatRule(result.getRepeatRule());
            // Nothing is stored yet, so there is nothing to delete.
            deleteButton.setVisibility(View.GONE);
            titleEdit.setText("");
            describeEdit.setText("");
        } else {  // edit an event
            occurrenceTime = event.getStartTS();
            // The occurrence extra wins over the stored start when the caller passes one.
            occurrenceTime = getIntent().getLongExtra("param_occurrence", occurrenceTime);
        }
        // Stored events have a positive id, and new ones carry -1, so only an edit switches the
        // title bar and the check icon and decodes the recurrence from the stored rrule.
        if (event.getId() > 0) {
            TextView titleText = (TextView) findViewById(R.id.tvTitle);
            View rightButton = findViewById(R.id.btnRight);
            titleText.setText("编辑记事");
            ViewCompat.setBackground(rightButton, getResources().getDrawable(R.drawable.nav_check));
            titleEdit.setText(event.getTitle());
            describeEdit.setText(event.getDescription());
            recurrence = RecurrenceCodec.decode(event.getRrule());
            // The setText calls above fired the watchers; clearing the flag keeps an untouched
            // edit from asking to save.
            modified = false;
        }
        if (recurrence != null) {
            // Stays -1 when no recurrence was built or decoded.
            originalFrequency = recurrence.frequency;
        }

        showStart(event.getStartTS());
        showRepeat(recurrence);
        showRepeatEnd(event.getEndTS());
        showReminder(event.getReminderMinutes());
    }

    @Override
    public void onClick(View v) {
        // All-day events keep their start, so that row answers with a toast before the switch is
        // reached.
        if (v.getId() == R.id.layoutStart && event.getIsAllDay()) {
            Toast.makeText(this, "全天事件，不支持修改起始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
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
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnDelete:
                deleteEvent();
                break;
            case R.id.btnRight:
                saveEvent();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Leaves without asking when nothing changed, or when the title is empty, since saveEvent
        // would refuse an empty title anyway; otherwise the dialog offers save or plain exit.
        if (!modified) {
            finish();
        } else if (titleEdit.getText().toString().isEmpty()) {
            finish();
        } else {
            CommonDialog dialog = new CommonDialog(this).create();
            dialog.setMessage("日程已经修改，是否保存");
            dialog.setPositiveButton("我要保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEvent();
                }
            });
            dialog.setNegativeButton("直接退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing; the request codes match those used by the four
        // open*Picker methods.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Start picker result in millis under "date"; an unchanged value leaves the
                    // event and the flag alone.
                    long timestamp = data.getLongExtra("date", 0);
                    if (timestamp != event.getStartTS()) {
                        modified = true;
                        event.setStartTS(timestamp);
                        event.setUpdateStartTs(true);
                        // Without repetition the end row is hidden: the end follows the start day.
                        if (recurrence == null || recurrence.frequency < 0) {
                            event.setEndTS(calculateEndTs(timestamp));
                        }
                        showStart(event.getStartTS());
                    }
                    break;
                case 2:
                    String rruleStr = data.getStringExtra("param_rrule");
                    // RepeatActivity returns the recurrence as JSON; frequency -1 means no
                    // repetition, so the recurrence becomes null and the end falls back to the end
                    // of the start day.
                    Recurrence r = JsonUtils.fromJson2(rruleStr, Recurrence.class);
                    if (r.frequency == -1) {
                        r = null;
                        event.setEndTS(calculateEndTs(event.getStartTS()));
                    } else {
                        // the end time is still the default one of the start day: move it on
                        long endTS = calculateEndTs(event.getStartTS());
                        if (endTS == event.getEndTS()) {
                            // A still-default end would cut the series after its first day, so it
                            // is moved one year ahead; for example, 23:59:59.999 on the start day
                            // becomes 23:59:59.999 on the same calendar day a year later, and that
                            // day is also written into the rule as yyyy-MM-dd.
                            endTS = new DateTime(endTS).plusYears(1).getMillis();
                            event.setEndTS(endTS);
                            showRepeatEnd(endTS);
                            if (r.end == null) {
                                r.end = new Recurrence.End();
                            }
                            r.end.endDate = new DateTime(endTS).toString("yyyy-MM-dd");
                        }
                    }
                    String s = RecurrenceCodec.encode(r);
                    // Only a rule whose encoded string differs marks the event modified, replaces
                    // recurrence and recomputes the interval, limit and rule fields from the new
                    // rrule and the start.
                    if (!s.equals(event.getRrule())) {
                        modified = true;
                        event.setRrule(s);
                        recurrence = r;
                        RepeatRule result = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
                        event.setRepeatInterval(result.getRepeatInterval());
                        event.setRepeatLimit(result.getRepeatLimit());
                        event.setRepeatRule(result.getRepeatRule());
                        showRepeat(recurrence);
                    }
                    break;
                case 3:
                    // A value of zero or less from the end picker means the series never ends,
                    // which is stored as an empty endDate.
                    long tmpEndTS = data.getLongExtra("PARAM_REPEAT_END", 0);
                    if (tmpEndTS != event.getEndTS()) {
                        modified = true;
                        // The end row is shown only while recurrence is non-null with a frequency
                        // of 0 or more, so recurrence is set whenever this result arrives.
                        if (recurrence.end == null) {
                            recurrence.end = new Recurrence.End();
                        }
                        if (tmpEndTS <= 0) {
                            recurrence.end.endDate = "";
                        } else {
                            recurrence.end.endDate = new DateTime(tmpEndTS).toString("yyyy-MM-dd");
                        }
                        // The rule string is re-encoded so that the stored end date and endTS
                        // describe the same end.
                        event.setRrule(RecurrenceCodec.encode(recurrence));
                        event.setEndTS(tmpEndTS);
                        showRepeatEnd(tmpEndTS);
                    }
                    break;
                case 4:
                    // Reminder offset in minutes, as chosen in ReminderActivity.
                    int tmpReminderMinutes = data.getIntExtra("PARAM_REMINDER_MINUTES", 0);
                    if (event.getReminderMinutes() != tmpReminderMinutes) {
                        modified = true;
                        event.setReminderMinutes(tmpReminderMinutes);
                        showReminder(tmpReminderMinutes);
                    }
                    break;
            }
        }
    }

    private void saveEvent() {
        // Checks run in order: a non-blank title, a start not after the end (an end of zero or
        // less means no end and skips this check), and a description of at most 500 characters;
        // the first failure shows a toast and stops.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showShort(getApplicationContext(), "标题不能为空");
            return;
        }
        if (event.getStartTS() > event.getEndTS() && event.getEndTS() > 0) {
            ToastUtil.showShort(getApplicationContext(), "结束时间不能早于开始时间");
            return;
        }

        if (describeEdit.getText() != null && describeEdit.getText().length() > 500) {
            ToastUtil.showShort(getApplicationContext(), "描述内容不能超过500个字");

            return;
        }

        event.setTitle(title);
        event.setDescription(describeEdit.getText().toString().trim());
        event.setLastUpdated(System.currentTimeMillis());
        // Re-encodes from the recurrence field so that the saved rrule follows the latest repeat
        // and end choices.
        event.setRrule(RecurrenceCodec.encode(recurrence));
        // A positive id means the event is already stored and is updated; otherwise it is
        // inserted.
        if (event.getId() > 0) {
            updateEvent();
        } else {
            createEvent();
        }
    }

    private void updateEvent() {
        // Events that did not repeat when loaded are updated directly, without a choice.
        if (originalFrequency < 0) {
            ContextHelper.getEventsHelper(getApplicationContext()).updateEvent(event, true, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    setResult(RESULT_OK);
                    refreshWidgets();
                    finish();
                    return null;
                }
            });
        } else {
            new ActionSheetDialog(EventAddActivity.this).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addItem("仅修改当前记事", ActionSheetDialog.ButtonColor.Blue, new ActionSheetDialog.OnItemClickListener() {

                        @Override
                        public void onItemClick(int pos) {
                            EventsHelper provider = ContextHelper.getEventsHelper(getApplicationContext());
                            // The tapped occurrence is first removed from the series; the edited
                            // copy is then inserted as a standalone event in its place.
                            provider.deleteOccurrence(event.getId(), occurrenceTime, true, null);
                            //事件的时间平移
                            DateTime helper = new DateTime(event.getStartTS());
                            int hour = helper.hourOfDay().get();
                            int minute = helper.minuteOfHour().get();
                            // The copy keeps the event's hour and minute on the occurrence's day.
                            DateTime current = helper.withMillis(occurrenceTime).withHourOfDay(hour).withMinuteOfHour(minute)
                                    .withSecondOfMinute(0).withMillisOfSecond(0);
                            event.setStartTS(current.getMillis());
                            EventUtils.advanceRecurringStart(event);
                            // Sets the end to the last millisecond of the occurrence day; for an
                            // occurrence on day D, midnight of D minus 1 ms is 23:59:59.999 of
                            // D-1, and one day later is 23:59:59.999 of D.
                            current = current.withMillis(occurrenceTime).withMillisOfDay(0).minusMillis(1).plusDays(1);
                            event.setEndTS(current.getMillis());
                            event.setParentId(event.getId());
                            // The id of 0 and the cleared repeat fields make the copy a new
                            // non-repeating event, linked to the series through parentId.
                            event.setId(0L);
                            event.setRepeatRule(0);
                            event.setRepeatInterval(0);
                            event.setRepeatLimit(0L);
                            event.setRrule("");
                            provider.insertEvent(event, true, new Function1<Long, Unit>() {
                                @Override
                                public Unit invoke(Long aLong) {
                                    ToastUtil.showShort(getApplicationContext(), "更新成功");
                                    setResult(RESULT_OK);
                                    refreshWidgets();
                                    finish();
                                    return null;
                                }
                            });
                        }
                    }).addItem("修改所有记事", ActionSheetDialog.ButtonColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            // event starts at the tapped occurrence: the series keeps its own
                            // first start, moved by whatever change was made to this one
                            Event stored = ContextHelper.getEventsHelper(getApplicationContext()).getEvent(event.getId());
                            if (stored != null) {
                                // For example, if the series starts at 08:00 on its first day and
                                // this occurrence was opened at 08:00 on day 5 and moved to 09:30,
                                // the offset of 1.5 hours makes the series start at 09:30 on its
                                // first day.
                                event.setStartTS(stored.getStartTS() + event.getStartTS() - occurrenceTime);
                            }
                            EventUtils.advanceRecurringStart(event);
                            ContextHelper.getEventsHelper(getApplicationContext()).updateEvent(event, true, new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    ToastUtil.showShort(getApplicationContext(), "更新成功");
                                    setResult(RESULT_OK);
                                    refreshWidgets();
                                    finish();
                                    return null;
                                }
                            });
                        }
                    }).show();
        }
    }

    private void createEvent() {
        // EventUtils performs the insert and is given RESULT_OK as the result code to report.
        EventUtils.saveEvent(event, this, RESULT_OK);
    }

    private void deleteEvent() {
        // A repeat interval of 0 marks a non-repeating event, which is deleted at once by its id;
        // repeating ones ask first.
        if (event.getRepeatInterval() == 0) {
            String IDArray[] = {event.getId() + ""};
            ContextHelper.getEventsHelper(getApplicationContext()).deleteEvents(IDArray, true);
            setResult(RESULT_OK);
            refreshWidgets();
            finish();
        } else {
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        new ActionSheetDialog(EventAddActivity.this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addItem("仅删除当前记事", ActionSheetDialog.ButtonColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    boolean handled = false;

                    @Override
                    public void onItemClick(int which) {
                        if (!handled) {
                            DateTime eventStart = new DateTime(event.getStartTS());
                            int hour = eventStart.getHourOfDay();
                            int minute = eventStart.getMinuteOfHour();
                            DateTime helper = new DateTime(occurrenceTime);
                            // Rebuilds the occurrence start from the occurrence's day and the
                            // event's hour and minute; for an event at 08:30, any time on day D
                            // gives D 08:30, and that is the occurrence passed to
                            // deleteOccurrence.
                            helper = helper.withMillisOfDay(0).withHourOfDay(hour).withMinuteOfHour(minute);
                            ContextHelper.getEventsHelper(getApplicationContext()).deleteOccurrence(event.getId(), helper.getMillis(), true, null);
                            setResult(RESULT_OK);
                            refreshWidgets();
                            finish();
                        }
                    }
                }).addItem("删除当前和后续记事", ActionSheetDialog.ButtonColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    boolean handled = false;

                    @Override
                    public void onItemClick(int which) {
                        if (!handled) {
                            // The recurrence gets an End if it has none, so that the cut-off date
                            // can be written into it.
                            Recurrence.End end = recurrence.end;
                            if (end == null) {
                                end = new Recurrence.End();
                                recurrence.end = end;
                            }
                            DateTime helper = new DateTime(occurrenceTime);
                            // The cut-off is the last millisecond of the day before the tapped
                            // occurrence, so for an occurrence on day D the series ends on D-1.
                            helper = helper.withMillisOfDay(0).minusMillis(1);
                            // the stored event starts after the cut-off: delete it as a whole
                            EventsHelper provider = ContextHelper.getEventsHelper(getApplicationContext());
                            Event e = provider.getEvent(event.getId());
                            if (e != null && e.getStartTS() > helper.getMillis()) {
                                String[] ids = {e.getId() + ""};
                                provider.deleteEvents(ids, true);
                                setResult(RESULT_OK);
                                refreshWidgets();
                                finish();
                            } else {
                                // Otherwise the series is kept but ends on the cut-off day,
                                // written as yyyy-MM-dd.
                                end.endDate = helper.toString("yyyy-MM-dd");
                                if (e != null) {
                                    // The stored series is cut, not event with this screen's
                                    // unsaved edits (start, reminder, repeat).
                                    event = e;
                                    recurrence = RecurrenceCodec.decode(e.getRrule());
                                    // The End holding the new date is moved onto the decoded
                                    // stored recurrence.
                                    recurrence.end = end;
                                }
                                event.setEndTS(helper.getMillis());
                                event.setRrule(RecurrenceCodec.encode(recurrence));
                                // The limit and the other derived fields are recomputed from the
                                // cut rule so that they agree with the new end.
                                RepeatRule result = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
                                event.setRepeatInterval(result.getRepeatInterval());
                                event.setRepeatLimit(result.getRepeatLimit());
                                event.setRepeatRule(result.getRepeatRule());
                                provider.updateEvent(event, true, new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        setResult(RESULT_OK);
                                        refreshWidgets();
                                        finish();
                                        return null;
                                    }
                                });
                            }
                        }
                    }
                }).setCanceledOnTouchOutside(true).show();
    }

    private void openStartPicker() {
        Intent intent = new Intent(this, DateTimePickerActivity.class);
        // The extra keys set in these pickers match the keys that onActivityResult reads back for
        // the same request code.
        intent.putExtra("date", event.getStartTS());
        startActivityForResult(intent, 1);
    }

    private void openRepeatPicker() {
        Intent intent = new Intent(this, RepeatActivity.class);
        String rruleStr = JsonUtils.toJson2(recurrence);
        intent.putExtra("param_rrule", rruleStr);
        startActivityForResult(intent, 2);
    }

    private void openRepeatEndPicker() {
        Intent intent = new Intent(this, RepeatEndActivity.class);
        intent.putExtra("PARAM_REPEAT_END", event.getEndTS());
        startActivityForResult(intent, 3);
    }

    private void openReminderPicker() {
        Intent intent = new Intent(this, ReminderActivity.class);
        intent.putExtra("PARAM_REMINDER_MINUTES", event.getReminderMinutes());
        startActivityForResult(intent, 4);
    }

    private void showRepeat(Recurrence recurrence) {
        repeatText.setText(RecurrenceCodec.describe(recurrence));
        // The end row appears only for a real repetition, meaning a non-null recurrence with a
        // frequency of 0 or more.
        if (recurrence != null && recurrence.frequency >= 0) {
            repeatEndLayout.setVisibility(View.VISIBLE);
        } else {
            repeatEndLayout.setVisibility(View.GONE);
        }
    }

    private void showStart(long startTS) {
        // All-day events show a fixed label instead of a time, and a start of zero or less shows
        // the "never" label.
        if (event.getIsAllDay()) {
            startText.setText("全天");

        } else if (startTS > 0) {
            startText.setText(new DateTime(startTS).toString("yyyy年MM月dd日 HH:mm"));
        } else {
            startText.setText("永不");
        }
    }

    private void showRepeatEnd(long endTS) {
        // An end of zero or less means no end and shows the "never" label.
        if (endTS > 0) {
            repeatEndText.setText(new DateTime(endTS).toString("yyyy年MM月dd日"));
        } else {
            repeatEndText.setText("永不");
        }
    }

    private void showReminder(int minutes) {
        reminderText.setText(ReminderFormatter.format(minutes));
    }

    /**
     * Shows the trimmed length as "count/500" and changes the counter colour only when a threshold
     * is crossed, using previousLength. For example, 499 to 501 switches to the over-limit colour,
     * 501 back to 500 switches to golden, the first character typed after empty switches to
     * golden, and empty switches to grey.
     */
    private TextWatcher describeWatcher = new TextWatcher() {

        private int previousLength = 0;

        @Override
        public void afterTextChanged(Editable e) {
            // Any description edit counts as a change, including the setText calls made during
            // loading.
            modified = true;
            int num = e.toString().trim().length();
            if (num == 0) {
                textCountText.setTextColor(getResources().getColor(R.color.common_45_transparent_black));
            } else if (num <= 500 && (previousLength == 0 || previousLength > 500)) {
                textCountText.setTextColor(getResources().getColor(R.color.common_almanac_item_golden));
            } else if (num > 500 && previousLength <= 500) {
                textCountText.setTextColor(getResources().getColor(R.color.event_decribe_text_count_more));
            }
            previousLength = num;
            textCountText.setText(String.format("%d/%d", num, 500));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };


    private void refreshWidgets() {
        // Only raises a changed flag on the shared EventManager for other parts of the app to
        // read.
        EventManager eventManager = EventManager.getInstance();
        eventManager.setEventChanged(true);
    }

    /**
     * Returns the last millisecond of the start's day in the default time zone; for 10:15 on day
     * D, midnight of D plus one day minus 1 ms gives 23:59:59.999 of D.
     */
    private long calculateEndTs(long startTs) {
        DateTime helper=new DateTime(startTs);
        helper = helper.withMillisOfDay(0);
        helper = helper.plusDays(1).minus(1L);
        return helper.getMillis();
    }

}
