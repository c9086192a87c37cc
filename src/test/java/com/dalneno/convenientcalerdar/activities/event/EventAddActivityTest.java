/*
 * Drives the event editor and its picker screens under Robolectric the way a user would, then
 * reads the event store to check what was saved. Each test opens EventAddActivity with an intent,
 * taps views, and feeds picker results back through the shadow's receiveResult, because
 * Robolectric records started screens but does not run them. Pickers that must react to taps are
 * built from the exact intent the editor started, and back hands their result code and intent to
 * the screen that started them. seed and load go straight to the store through ContextHelper, and
 * each store call is followed by idle so its main-looper work has run before the test reads.
 */
package com.dalneno.convenientcalerdar.activities.event;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.DateTimePickerActivity;
import com.dalneno.convenientcalerdar.activities.WheelPickerActivity;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class EventAddActivityTest {
    /**
     * A weekly Monday rule in the store's format; seeded from 2030-01-07 it yields the five
     * occurrences 01-07, 01-14, 01-21, 01-28 and 02-04 that the series tests count on.
     */
    private static final String GYM = "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO;UNTIL=20300204";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void addEventThroughEveryPicker() {
        // param_occurrence carries the day the editor opens on, here midnight of 2030-01-08.
        EventAddActivity a = open(new Intent(ctx, EventAddActivity.class).putExtra("param_occurrence", at(2030, 1, 8, 0)));
        type(a, R.id.etTitle, "Team sync");
        type(a, R.id.etDescribe, "Room 5");
        // The counter tracks the description only: "Room 5" is 6 characters against the 500 limit.
        assertEquals("6/500", text(a, R.id.tvTextCount));

        Intent start = click(a, R.id.layoutStart, DateTimePickerActivity.class);
        // The picker's date extra is 09:00 plus 30 × 60000 ms, so the label reads 09:30.
        shadowOf(a).receiveResult(start, RESULT_OK, new Intent().putExtra("date", at(2030, 1, 8, 9) + 30 * 60000));
        assertEquals("2030年01月08日 09:30", text(a, R.id.tvStart));

        // every 2 weeks on Monday and Wednesday, picked on the custom screen
        Intent repeatIntent = click(a, R.id.layoutRepeat, RepeatActivity.class);
        // Built from the intent the editor started, so the repeat screen receives whatever rule
        // the editor put into it.
        RepeatActivity repeat = Robolectric.buildActivity(RepeatActivity.class, repeatIntent).setup().get();
        Intent customIntent = click(repeat, R.id.layoutCustom, RepeatCustomActivity.class);
        RepeatCustomActivity custom = Robolectric.buildActivity(RepeatCustomActivity.class, customIntent).setup().get();
        custom.findViewById(R.id.layoutFrequecy).performClick();
        dialogClick("每周");
        Intent wheel = click(custom, R.id.layoutInterval, WheelPickerActivity.class);
        // current is the wheel value; 2 gives an interval of two weeks.
        shadowOf(custom).receiveResult(wheel, RESULT_OK, new Intent().putExtra("current", 2));
        assertEquals("2周", text(custom, R.id.tvInterval));
        // Rows 1 and 3 of the weekday list are Monday and Wednesday, as the label check below
        // confirms.
        itemClick(custom, R.id.lvDayOfWeek, 1);
        itemClick(custom, R.id.lvDayOfWeek, 3);
        assertEquals("每2周的周一、周三", text(custom, R.id.tvRepeat));
        // The label must survive two hops: the custom screen's result goes to the repeat screen,
        // then the repeat screen's result goes to the editor.
        back(custom, customIntent, repeat);
        assertEquals("每2周的周一、周三", text(repeat, R.id.tvRepeat));
        back(repeat, repeatIntent, a);
        assertEquals("每2周的周一、周三", text(a, R.id.tvRepeat));
        // The repeat-end row appears once a repeat is set.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutRepeatEnd).getVisibility());

        Intent end = click(a, R.id.layoutRepeatEnd, RepeatEndActivity.class);
        // An end at 23:00 on 02-28 is shown and later saved by its date alone.
        shadowOf(a).receiveResult(end, RESULT_OK, new Intent().putExtra("PARAM_REPEAT_END", at(2030, 2, 28, 23)));
        assertEquals("2030年02月28日", text(a, R.id.tvRepeatEnd));
        // reopening the repeat picker and leaving it unchanged keeps the picked end
        repeatIntent = click(a, R.id.layoutRepeat, RepeatActivity.class);
        back(Robolectric.buildActivity(RepeatActivity.class, repeatIntent).setup().get(), repeatIntent, a);
        assertEquals("2030年02月28日", text(a, R.id.tvRepeatEnd));

        Intent reminderIntent = click(a, R.id.layoutReminder, ReminderActivity.class);
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, reminderIntent).setup().get();
        // Eleven reminder choices; row 4 is the 15-minute one.
        assertEquals(11, ((ListView) reminder.findViewById(R.id.lv)).getCount());
        itemClick(reminder, R.id.lv, 4);
        back(reminder, reminderIntent, a);
        assertEquals("提前15分钟", text(a, R.id.tvReminder));

        a.findViewById(R.id.btnRight).performClick();
        idle();
        assertEquals("添加成功", toast());
        assertTrue(a.isFinishing());
        // Jan to Mar 2030 is wide enough for every occurrence before the picked end.
        List<Event> saved = load(at(2030, 1, 1, 0), at(2030, 4, 1, 0));
        // Traced: the start is Tuesday 01-08 09:30, so Monday 01-07 is skipped; every second week
        // from that week keeps Wed 01-09, Mon/Wed 01-21/23, 02-04/06 and 02-18/20, while 03-04
        // lies past the 02-28 end.
        assertEquals("01-09 Team sync,01-21 Team sync,01-23 Team sync,02-04 Team sync,02-06 Team sync,"
                + "02-18 Team sync,02-20 Team sync", summary(saved));
        assertEquals("Room 5", saved.get(0).getDescription());
        assertEquals(15, saved.get(0).getReminderMinutes());
        // The first occurrence keeps the 09 hour; the picked end shows up both as the rule's UNTIL
        // and as the stored end timestamp.
        assertEquals(9, new DateTime(saved.get(0).getStartTS()).getHourOfDay());
        assertTrue(saved.get(0).getRrule().endsWith("UNTIL=20300228"));
        assertEquals("2030-02-28", new DateTime(saved.get(0).getEndTS()).toString("yyyy-MM-dd"));
    }

    @Test
    public void refusesEmptyTitleAndLongDescriptionAndPromptsOnBack() {
        // No extras: a fresh editor with no occurrence day.
        EventAddActivity a = open(new Intent(ctx, EventAddActivity.class));
        // With an empty title, saving only toasts and the screen stays open.
        a.findViewById(R.id.btnRight).performClick();
        assertEquals("标题不能为空", toast());
        type(a, R.id.etTitle, "Call");
        // 501 'x' characters push the counter past 500, so saving is refused.
        type(a, R.id.etDescribe, new String(new char[501]).replace('\0', 'x'));
        assertEquals("501/500", text(a, R.id.tvTextCount));
        a.findViewById(R.id.btnRight).performClick();
        assertEquals("描述内容不能超过500个字", toast());
        assertFalse(a.isFinishing());

        // With the description cleared, the typed title is still enough for back to ask before
        // leaving; exiting directly stores nothing.
        type(a, R.id.etDescribe, "");
        a.findViewById(R.id.btnBack).performClick();
        dialogClick("直接退出");
        assertTrue(a.isFinishing());
        assertEquals("", summary(all()));

        a = open(new Intent(ctx, EventAddActivity.class));
        type(a, R.id.etTitle, "Call");
        // a later start day takes the hidden end of a single event along
        Intent start = click(a, R.id.layoutStart, DateTimePickerActivity.class);
        shadowOf(a).receiveResult(start, RESULT_OK, new Intent().putExtra("date", at(2030, 6, 1, 9)));
        // Back with a pending change offers 我要保存, which saves and finishes just like the save
        // button.
        a.onBackPressed();
        dialogClick("我要保存");
        idle();
        assertTrue(a.isFinishing());
        assertEquals("06-01 Call", summary(all()));
    }

    @Test
    public void editSingleEvent() {
        // A single event at 10:00 on 03-05; seed ends it at the close of that day.
        seed("Dentist", at(2030, 3, 5, 10), "");
        EventAddActivity a = edit(at(2030, 3, 5, 0));
        assertEquals("编辑记事", text(a, R.id.tvTitle));
        // Nothing changed, so back finishes without any dialog.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // a changed repetition alone prompts on back too
        a = edit(at(2030, 3, 5, 0));
        Intent repeatIntent = click(a, R.id.layoutRepeat, RepeatActivity.class);
        RepeatActivity repeat = Robolectric.buildActivity(RepeatActivity.class, repeatIntent).setup().get();
        // Row 2 picks a repeat and closes the picker; its own result intent is forwarded to the
        // editor by hand.
        itemClick(repeat, R.id.lv, 2);
        shadowOf(a).receiveResult(repeatIntent, RESULT_OK, shadowOf(repeat).getResultIntent());
        a.onBackPressed();
        dialogClick("直接退出");
        assertTrue(a.isFinishing());

        a = edit(at(2030, 3, 5, 0));
        // A renamed single event saves without a this-or-all dialog.
        type(a, R.id.etTitle, "Dentist 2");
        a.findViewById(R.id.btnRight).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals("03-05 Dentist 2", summary(all()));
    }

    @Test
    public void editSeriesThisOccurrenceOrAll() {
        seed("Gym", at(2030, 1, 7, 18), GYM);
        // Opens the 01-14 occurrence; 仅修改当前记事 splits off only that one as Yoga.
        EventAddActivity a = edit(at(2030, 1, 14, 0));
        type(a, R.id.etTitle, "Yoga");
        a.findViewById(R.id.btnRight).performClick();
        dialogClick("仅修改当前记事");
        idle();
        assertTrue(a.isFinishing());
        assertEquals("01-07 Gym,01-14 Yoga,01-21 Gym,01-28 Gym,02-04 Gym", summary(all()));

        // 修改所有记事 from 01-21 renames the rest of the series, but the already split 01-14 Yoga keeps
        // its own title.
        a = edit(at(2030, 1, 21, 0));
        type(a, R.id.etTitle, "Swim");
        a.findViewById(R.id.btnRight).performClick();
        dialogClick("修改所有记事");
        idle();
        assertEquals("01-07 Swim,01-14 Yoga,01-21 Swim,01-28 Swim,02-04 Swim", summary(all()));
    }

    @Test
    public void deleteSingleOccurrenceOrThisAndLater() {
        seed("Once", at(2030, 1, 9, 8), "");
        seed("Gym", at(2030, 1, 7, 18), GYM);
        // A single event is deleted at once, with no choice dialog.
        edit(at(2030, 1, 9, 0)).findViewById(R.id.btnDelete).performClick();
        assertEquals("01-07 Gym,01-14 Gym,01-21 Gym,01-28 Gym,02-04 Gym", summary(all()));

        // Only 01-14 is dropped; the series goes on around it.
        edit(at(2030, 1, 14, 0)).findViewById(R.id.btnDelete).performClick();
        dialogClick("仅删除当前记事");
        assertEquals("01-07 Gym,01-21 Gym,01-28 Gym,02-04 Gym", summary(all()));

        // an unsaved reminder change stays out of the cut series
        EventAddActivity a = edit(at(2030, 1, 28, 0));
        Intent reminder = click(a, R.id.layoutReminder, ReminderActivity.class);
        // The reminder is set to 15 but never saved before the delete.
        shadowOf(a).receiveResult(reminder, RESULT_OK, new Intent().putExtra("PARAM_REMINDER_MINUTES", 15));
        a.findViewById(R.id.btnDelete).performClick();
        dialogClick("删除当前和后续记事");
        idle();
        // Cutting at 01-28 keeps 01-07 and 01-21 (01-14 was already gone), and their reminder
        // stays at the seeded -1.
        assertEquals("01-07 Gym,01-21 Gym", summary(all()));
        assertEquals(-1, all().get(0).getReminderMinutes());

        // from the first occurrence on: the whole series goes
        edit(at(2030, 1, 7, 0)).findViewById(R.id.btnDelete).performClick();
        dialogClick("删除当前和后续记事");
        assertEquals("", summary(all()));
    }

    @Test
    public void repeatEndAndPlainRepeatPickers() {
        // Opening with an end date shows the date picker.
        RepeatEndActivity end = Robolectric.buildActivity(RepeatEndActivity.class,
                new Intent(ctx, RepeatEndActivity.class).putExtra("PARAM_REPEAT_END", at(2030, 2, 28, 10))).setup().get();
        assertEquals(View.VISIBLE, end.findViewById(R.id.rl_gregorian_picker).getVisibility());
        end.onBackPressed();
        // An end picked at 10:00 on 02-28 comes back as the last millisecond of that day:
        // 2030-03-01 00:00 minus 1 ms.
        assertEquals(new DateTime(2030, 3, 1, 0, 0).getMillis() - 1, shadowOf(end).getResultIntent().getLongExtra("PARAM_REPEAT_END", 0));
        end = Robolectric.buildActivity(RepeatEndActivity.class,
                new Intent(ctx, RepeatEndActivity.class).putExtra("PARAM_REPEAT_END", at(2030, 2, 28, 10))).setup().get();
        // layoutNo clears the end, which is returned as -1.
        end.findViewById(R.id.layoutNo).performClick();
        end.onBackPressed();
        assertEquals(-1, shadowOf(end).getResultIntent().getLongExtra("PARAM_REPEAT_END", 0));

        // frequency 1 with interval 2 reads as every 2 weeks.
        RepeatActivity repeat = Robolectric.buildActivity(RepeatActivity.class,
                new Intent(ctx, RepeatActivity.class).putExtra("param_rrule", "{\"frequency\":1,\"interval\":2,\"weeksOfTheYear\":[3]}")).setup().get();
        assertEquals("每2周", text(repeat, R.id.tvRepeat));
        // Tapping row 3 finishes the screen at once and returns a plain monthly rule with interval
        // 1; the old interval and weeks are dropped.
        itemClick(repeat, R.id.lv, 3);
        assertTrue(repeat.isFinishing());
        assertEquals("{\"frequency\":2,\"interval\":1}", shadowOf(repeat).getResultIntent().getStringExtra("param_rrule"));
    }

    // --- helpers: drive the screens as a user does, read the store ---

    private static long at(int y, int m, int d, int h) {
        // Milliseconds at the given hour in the default time zone, minute 0; the month is 1-based
        // as in Joda.
        return new DateTime(y, m, d, h, 0).getMillis();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EventAddActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so its views and listeners
        // are ready.
        return Robolectric.buildActivity(EventAddActivity.class, intent).setup().get();
    }

    /** Opens the editor the way a tapped list row does: the occurrence on that day as JSON. */
    private EventAddActivity edit(long day) {
        // The range from day to day plus 86400000 − 1 covers one 24-hour span; the first event
        // found is the one opened, so a day with no event throws here.
        Event occurrence = load(day, day + 86400000L - 1).get(0);
        return open(new Intent(ctx, EventAddActivity.class).putExtra("param_event", new Gson().toJson(occurrence)));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity a, int id, Class<?> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each click consumes
        // the screen it started; if nothing started, started is null and the class check throws.
        a.findViewById(id).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void itemClick(Activity a, int listId, int position) {
        android.widget.AdapterView<?> list = a.findViewById(listId);
        // Asks the adapter for a fresh row with a null convertView and passes the position as the
        // item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
    }

    /** Leaves a picker with its back button and hands its result to the screen that started it. */
    private static void back(Activity picker, Intent started, Activity host) {
        picker.findViewById(R.id.btnBack).performClick();
        // The result is read after the back click, because that click is what sets the picker's
        // result code and intent.
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void dialogClick(String label) {
        // Only the most recent dialog is searched, so this must come right after the action that
        // opened it; a missing label fails with the label as the message.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
    }

    private static View find(View v, String label) {
        // contentEquals compares against whatever CharSequence the TextView holds, spanned or not.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth-first with children in order; the first matching TextView wins, and buttons match
        // too since they extend TextView.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String toast() {
        // The toast uses a custom view from the shared library's layout, so its text is read from
        // that view's message id.
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.dalneno.screenlockcommonlib.R.id.message)).getText().toString();
    }

    private void seed(String title, long start, String rrule) {
        Event e = new Event();
        e.setTitle(title);
        e.setStartTS(start);
        // The end is the last millisecond of the start day for a single event, or 60 days on for a
        // series; for the 01-07 Gym seed that is 2030-03-08 00:00 minus 1 ms, past the rule's
        // UNTIL.
        e.setEndTS(new DateTime(start).withTimeAtStartOfDay().plusDays(rrule.isEmpty() ? 1 : 60).getMillis() - 1);
        e.setRrule(rrule);
        e.setReminderMinutes(-1);
        // The id callback returns Unit.INSTANCE because it is a Kotlin function type.
        ContextHelper.getEventsHelper(ctx).insertEvent(e, true, id -> Unit.INSTANCE);
        // Idled so that store work posted to the main looper finishes before the next step.
        idle();
    }

    private List<Event> load(long from, long to) {
        ArrayList<Event> out = new ArrayList<>();
        // The callback may arrive through the main looper, so the list is only complete after
        // idle.
        ContextHelper.getEventsHelper(ctx).loadEvents(ctx, from, to, out::addAll);
        idle();
        return out;
    }

    private List<Event> all() {
        // Runs from the epoch to 2031-01-01, covering every date these tests use.
        return load(0, at(2031, 1, 1, 0));
    }

    private static String summary(List<Event> events) {
        List<String> out = new ArrayList<>();
        for (Event e : events) {
            // Each entry is MM-dd plus the title, in the order the store returns them; an empty
            // list joins to an empty string.
            out.add(new DateTime(e.getStartTS()).toString("MM-dd") + " " + e.getTitle());
        }
        return String.join(",", out);
    }
}
