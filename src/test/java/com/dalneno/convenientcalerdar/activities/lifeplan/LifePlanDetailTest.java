/*
 * Checks each life plan detail screen style against the canned answers of the local test server
 * that ServerTestSupport provides. open goes through LifePlanNavigator just as a list row would,
 * builds whatever activity class the started intent names, and waits for the server's title before
 * returning. Each test then taps the screen's rows, answers the pickers they start, taps save, and
 * reads the stored events once the screen finishes. Dates are relative to the current day, so
 * expected values are computed from now rather than fixed.
 */
package com.dalneno.convenientcalerdar.activities.lifeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneno.calendar.helpers.ReminderFormatter;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.BankListActivity;
import com.dalneno.convenientcalerdar.activities.ServerTestSupport;
import com.dalneno.convenientcalerdar.util.LifePlanNavigator;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifePlanDetailTest extends ServerTestSupport {

    /** Opens the detail screen with the intent a list row of that style builds, and waits for the server's title. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int style, String detail, int titleId, String title) throws Exception {
        // The bare Activity only serves as the launcher whose started intent is inspected.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        LifePlanNavigator.openLifePlanDetail(list, style, base + "/api/lifeplan/details/" + detail, base + "/images/icon.png");
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The class comes from the intent, so the caller's type T must match what the navigator
        // picks for that style, or the assignment fails with a ClassCastException.
        final T detailScreen = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Waiting on the title means the detail request has answered and the screen is filled.
        await(() -> title.equals(text(detailScreen, titleId)));
        return detailScreen;
    }

    private Event onlyStoredEvent(Activity screen) throws Exception {
        // The wait for finishing comes first; only then must exactly one event be in the store.
        await(screen::isFinishing);
        List<Event> events = storedEvents();
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void detail201ShowsServerDefaultsAndSavesAdjustedEvent() throws Exception {
        LifePlanDetail201Activity screen = open(201, "sleep", R.id.tvTitle, "早睡早起");
        assertEquals("22:30 放下手机准备睡觉", text(screen, R.id.tvSubTitle));
        // Server defaults: start tomorrow at 22:30, daily, ending 90 days from today, and a
        // reminder of 0 minutes as ReminderFormatter prints it.
        assertEquals(new DateTime().plusDays(1).withTime(22, 30, 0, 0).toString("yyyy年MM月dd日 HH:mm"), text(screen, R.id.tvStart));
        assertEquals("每天", text(screen, R.id.tvRepeat));
        assertEquals(new DateTime().plusDays(90).toString("yyyy年MM月dd日"), text(screen, R.id.tvRepeatEnd));
        assertEquals(ReminderFormatter.format(0), text(screen, R.id.tvReminder));

        // A new start two days ahead at 06:15; the saved start must equal it to the millisecond.
        long start = new DateTime().plusDays(2).withTime(6, 15, 0, 0).getMillis();
        screen.findViewById(R.id.layoutStart).performClick();
        // answer gives the screen the intent a date picker would return.
        answer(screen, new Intent().putExtra("date", start));
        screen.findViewById(R.id.layoutReminder).performClick();
        answer(screen, new Intent().putExtra("PARAM_REMINDER_MINUTES", 10));
        assertEquals(ReminderFormatter.format(10), text(screen, R.id.tvReminder));
        screen.findViewById(R.id.btnRight).performClick();

        Event event = onlyStoredEvent(screen);
        assertEquals("早睡早起", event.getTitle());
        assertEquals(start, event.getStartTS());
        assertEquals(10, event.getReminderMinutes());
        // Only the frequency and interval prefix is checked; the rest of the rule is not fixed
        // here.
        assertTrue(event.getRrule(), event.getRrule().startsWith("FREQ=DAILY;INTERVAL=1"));
        assertEquals("添加成功", toastText());
    }

    @Test
    public void detail203SavesEventWithPickedRepeatAndEnd() throws Exception {
        LifePlanDetail203Activity screen = open(203, "match", R.id.tvTitle, "北京国安 vs 上海申花");
        assertEquals(new DateTime().plusDays(3).withTime(19, 35, 0, 0).toString("yyyy年MM月dd日 HH:mm"), text(screen, R.id.tvStart));
        // There is no repeat yet, so the end row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutRepeatEnd).getVisibility());

        screen.findViewById(R.id.layoutRepeat).performClick();
        // A weekly rule with dayOfTheWeek 2, which the saved rule spells MO; choosing it reveals
        // the end row.
        answer(screen, new Intent().putExtra("param_rrule", "{\"frequency\":1,\"interval\":1,\"daysOfTheWeek\":[{\"dayOfTheWeek\":2}]}"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutRepeatEnd).getVisibility());
        // The end is the last millisecond of the day 30 days ahead; it is saved unchanged as the
        // end timestamp, and its date becomes UNTIL.
        long end = new DateTime().plusDays(30).withTime(23, 59, 59, 999).getMillis();
        screen.findViewById(R.id.layoutRepeatEnd).performClick();
        answer(screen, new Intent().putExtra("PARAM_REPEAT_END", end));
        assertEquals(new DateTime(end).toString("yyyy年MM月dd日"), text(screen, R.id.tvRepeatEnd));
        screen.findViewById(R.id.btnRight).performClick();

        Event event = onlyStoredEvent(screen);
        assertEquals("北京国安 vs 上海申花", event.getTitle());
        assertEquals("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO;UNTIL=" + new DateTime(end).toString("yyyyMMdd"), event.getRrule());
        assertEquals(end, event.getEndTS());
    }

    @Test
    public void detailsWithoutTimerKeepTheirDefaults() throws Exception {
        // The stretch detail renders under styles 202, 203 and 205 as well; style 202 shows its
        // title in tvTopText.
        open(202, "stretch", R.id.tvTopText, "午间拉伸");
        open(203, "stretch", R.id.tvTitle, "午间拉伸");
        open(205, "stretch", R.id.tvTitle, "午间拉伸");
        LifePlanDetail201Activity screen = open(201, "stretch", R.id.tvTitle, "午间拉伸");
        screen.findViewById(R.id.btnRight).performClick();
        // Saved without touching any picker, the server's monthly rule is stored as is.
        assertEquals("FREQ=MONTHLY;INTERVAL=1", onlyStoredEvent(screen).getRrule());
    }

    @Test
    public void detail202SavesMonthlyRepaymentAfterBankAndDayArePicked() throws Exception {
        LifePlanDetail202Activity screen = open(202, "credit", R.id.tvTopText, "信用卡还款");
        assertEquals("还款日", text(screen, R.id.tvStartHint));
        // Saving needs a bank first, then a repayment day; each missing one toasts.
        screen.findViewById(R.id.btnRight).performClick();
        assertEquals("请选择银行", toastText());

        screen.findViewById(R.id.layoutBank).performClick();
        // peek leaves the started request on the queue; its intent builds the bank list.
        Intent bankRequest = shadowOf(screen).peekNextStartedActivityForResult().intent;
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, bankRequest).setup().get();
        ListView bankList = banks.findViewById(R.id.lvBank);
        // The server returns four rows; row 1 is 工商银行.
        await(() -> bankList.getAdapter().getCount() == 4);
        View row = bankList.getAdapter().getView(1, null, bankList);
        assertEquals("工商银行", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // Tapping the row finishes the bank list, and its result is handed back to the detail
        // screen.
        bankList.performItemClick(row, 1, 1);
        assertTrue(banks.isFinishing());
        answer(screen, shadowOf(banks).getResultIntent());
        assertEquals("工商银行", text(screen, R.id.tvTitle));

        screen.findViewById(R.id.btnRight).performClick();
        assertEquals("还款日未设置", toastText());
        screen.findViewById(R.id.layoutStart).performClick();
        // Day 31 from the wheel picker.
        answer(screen, new Intent().putExtra("current", 31));
        assertEquals("每月31日", text(screen, R.id.tvStart));
        screen.findViewById(R.id.btnRight).performClick();

        Event event = onlyStoredEvent(screen);
        DateTime start = new DateTime(event.getStartTS());
        assertEquals("工商银行还款", event.getTitle());
        assertTrue(event.getRrule(), event.getRrule().startsWith("FREQ=MONTHLY"));
        // Day 31 lands on the last day of the month the event starts in, for example the 30th in a
        // 30-day month, at 12:00 and not before today.
        assertEquals(start.dayOfMonth().getMaximumValue(), start.getDayOfMonth());
        assertEquals(12, start.getHourOfDay());
        assertTrue(!start.isBefore(new DateTime().withTimeAtStartOfDay()));
    }

    @Test
    public void detail204ImportsItsCalendar() throws Exception {
        LifePlanDetail204Activity screen = open(204, "show", R.id.tvTitle, "中国好声音");
        // The show detail lists 8 episodes and, since it has a calendar, a reminder row.
        assertEquals("共8期", text(screen, R.id.tvLabel3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutReminder).getVisibility());
        screen.findViewById(R.id.btnRight).performClick();
        await(screen::isFinishing);
        assertEquals("添加成功", toastText());

        // Importing the calendar stores two events: the weekly series of 8 with a 10-minute
        // reminder, then an all-day finale with no reminder (-1).
        List<Event> events = storedEvents();
        assertEquals(2, events.size());
        Event weekly = events.get(0);
        Event finale = events.get(1);
        assertEquals("中国好声音", weekly.getTitle());
        assertEquals("FREQ=WEEKLY;INTERVAL=1;COUNT=8", weekly.getRrule());
        assertEquals(10, weekly.getReminderMinutes());
        assertEquals("中国好声音 总决赛", finale.getTitle());
        assertTrue(finale.getIsAllDay());
        assertEquals(-1, finale.getReminderMinutes());
    }

    @Test
    public void detail204WithoutCalendarSavesTheEventWithItsLink() throws Exception {
        LifePlanDetail204Activity screen = open(204, "movie", R.id.tvTitle, "流浪地球");
        assertEquals("7.9分", text(screen, R.id.tvScore));
        // Without a calendar there is no reminder row, but there is a link row.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutReminder).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutClick).getVisibility());
        screen.findViewById(R.id.btnRight).performClick();

        Event event = onlyStoredEvent(screen);
        assertEquals("流浪地球", event.getTitle());
        // The description is the summary, a space, and the server's page link.
        assertEquals("太阳即将毁灭，人类开启流浪地球计划 " + base + "/pages/movie.html", event.getDescription());
        assertEquals("", event.getRrule());
    }

    @Test
    public void detail205SavesOneEventPerChosenTime() throws Exception {
        LifePlanDetail205Activity screen = open(205, "fitness", R.id.tvTitle, "每周健身");
        assertEquals("选择运动的日子和时间", text(screen, R.id.tvLabel1));
        screen.findViewById(R.id.btnRight).performClick();
        // Saving before any time is added toasts.
        assertEquals("尚未设置时间", toastText());

        GridView week = screen.findViewById(R.id.gvWeek);
        // Taps grid position 0; both saved rules then list MO through SA.
        week.performItemClick(null, 0, 0);
        // 07:00 is added twice; the second attempt is refused with a toast, which leaves two
        // times.
        int[][] times = {{7, 0}, {19, 30}, {7, 0}};
        for (int[] time : times) {
            screen.findViewById(R.id.ivAdd).performClick();
            answer(screen, new Intent().putExtra("hour", time[0]).putExtra("minute", time[1]));
        }
        assertEquals("不能重复添加同一个时间段", toastText());
        GridView hours = screen.findViewById(R.id.gvHour);
        assertEquals(2, hours.getAdapter().getCount());
        screen.findViewById(R.id.btnRight).performClick();

        // One event per chosen time, each with the same weekly rule, ordered by start time.
        await(() -> storedEvents().size() == 2);
        for (Event event : storedEvents()) {
            assertEquals("每周健身", event.getTitle());
            assertEquals("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,TU,WE,TH,FR,SA", event.getRrule());
        }
        List<Event> events = storedEvents();
        assertEquals("07:00", new DateTime(events.get(0).getStartTS()).toString("HH:mm"));
        assertEquals("19:30", new DateTime(events.get(1).getStartTS()).toString("HH:mm"));
    }

    @Test
    public void detail205WithoutServerRuleSavesTheChosenDays() throws Exception {
        LifePlanDetail205Activity screen = open(205, "walk", R.id.tvTitle, "饭后散步");
        ((GridView) screen.findViewById(R.id.gvWeek)).performItemClick(null, 6, 6);
        screen.findViewById(R.id.ivAdd).performClick();
        answer(screen, new Intent().putExtra("hour", 19).putExtra("minute", 0));
        screen.findViewById(R.id.btnRight).performClick();
        // For the walk detail, tapping grid position 6 and adding 19:00 stores a rule of SU
        // through FR.
        assertEquals("FREQ=WEEKLY;INTERVAL=1;BYDAY=SU,MO,TU,WE,TH,FR", onlyStoredEvent(screen).getRrule());
    }
}
