/*
 * Fills the event store with four events around today, then checks what ShowAllEventsActivity
 * lists. The default mode shows a history header followed by upcoming events grouped under day
 * labels. The history mode, opened from the header, adds past events. Tapping a row opens
 * EventAddActivity for a result, and a RESULT_OK return reloads the list. list() forces a measure
 * and layout so the RecyclerView creates its rows, and rows() turns each row into text.
 */
package com.dalneno.convenientcalerdar.activities;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.event.EventAddActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ShowAllEventsActivityTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void allAndHistoryNotesLabelledAndRowOpensEditor() {
        long now = System.currentTimeMillis();
        long today = new DateTime(now).withTimeAtStartOfDay().getMillis();
        // 36000000 ms is 10 hours, so "Later" starts at 10:00 three days ahead and "Tomorrow" at
        // 10:00 tomorrow.
        seed("Later", today + 3 * DAY + 36000000L);
        seed("Tomorrow", today + DAY + 36000000L);
        // Halfway between now and midnight keeps "Today" in the future and on today whenever the
        // test runs; for example, at 20:00 it lands at 22:00.
        seed("Today", now + (today + DAY - now) / 2);
        seed("Past", now - 30 * DAY);

        ShowAllEventsActivity all = Robolectric.buildActivity(ShowAllEventsActivity.class).setup().get();
        assertEquals("全部记事", ((TextView) all.findViewById(R.id.tv_title)).getText().toString());
        // A label appears only on the first row of its group, as the later check with "Added,
        // Later" shows.
        assertEquals("[header, 今天 Today, 明天 Tomorrow, 接下来7天及未来 Later]", rows(all).toString());

        // the header opens the history notes, which start a year back
        list(all).getChildAt(0).performClick();
        Intent history = shadowOf(all).getNextStartedActivity();
        ShowAllEventsActivity past = Robolectric.buildActivity(ShowAllEventsActivity.class, history).setup().get();
        assertEquals("历史记事", ((TextView) past.findViewById(R.id.tv_title)).getText().toString());
        // The history list has no header row, and "Past" and "Today" appear without a label.
        assertEquals("[Past, Today, 明天 Tomorrow, 接下来7天及未来 Later]", rows(past).toString());

        // a row opens the editor with that event; the list reloads when it comes back changed
        list(all).getChildAt(2).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(all).getNextStartedActivityForResult();
        assertEquals(EventAddActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(ShowAllEventsActivity.refreshRequestCode, editor.requestCode);
        assertTrue(editor.intent.getStringExtra("param_event").contains("\"title\":\"Tomorrow\""));
        // The event is stored before the result comes back, so only a reload can make it appear in
        // the list.
        seed("Added", today + 2 * DAY + 36000000L);
        shadowOf(all).receiveResult(editor.intent, RESULT_OK, null);
        assertEquals("[header, 今天 Today, 明天 Tomorrow, 接下来7天及未来 Added, Later]", rows(all).toString());
    }

    private static RecyclerView list(ShowAllEventsActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // RecyclerView creates its child views only during layout. A 1080 by 4000 box is tall
        // enough to hold every seeded row at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Each row as "label title" (the label only when shown); the history link as "header". */
    private static List<String> rows(ShowAllEventsActivity a) {
        RecyclerView rv = list(a);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.text);
            TextView label = rv.getChildAt(i).findViewById(R.id.item_date);
            // The header row has no R.id.text view, which is how it is told apart from event rows.
            rows.add(title == null ? "header" : (label.getVisibility() == View.VISIBLE ? label.getText() + " " : "") + title.getText());
        }
        return rows;
    }

    private void seed(String title, long start) {
        Event e = new Event();
        e.setTitle(title);
        e.setStartTS(start);
        // The end is the last millisecond of the start's day.
        e.setEndTS(new DateTime(start).withTimeAtStartOfDay().plusDays(1).getMillis() - 1);
        e.setRrule("");
        e.setReminderMinutes(-1);
        // The Kotlin callback must return Unit, so the lambda returns Unit.INSTANCE.
        ContextHelper.getEventsHelper(ctx).insertEvent(e, true, id -> Unit.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
