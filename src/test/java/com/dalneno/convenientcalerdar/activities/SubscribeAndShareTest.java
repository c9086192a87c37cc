/*
 * Runs the sport subscription flow against the server that ServerTestSupport starts.
 * SportSubscribeActivity is given a JSON list of sports, clicking its grid starts
 * TeamSelectActivity, the team screen loads teams from the server, and confirming its dialog
 * imports that team's ICS calendar into the event store. The failure test stops the server after
 * the teams have loaded and just before the confirm tap. It then checks that the import fails,
 * nothing is stored, and BankListActivity shows its hint instead of its list. The share test only
 * checks that ShareActivity opens and that tapping the dim background closes it.
 */
package com.dalneno.convenientcalerdar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscribeAndShareTest extends ServerTestSupport {

    /** The sports row's intent (as the style-2 list builds it) -> team grid -> confirm (after the server stops when serverDown); returns the team screen. */
    private TeamSelectActivity subscribeToFirstFootballTeam(boolean serverDown) throws Exception {
        String sports = "[{\"title\":\"全部\",\"teamsUrl\":\"\"},"
                + "{\"title\":\"足球\",\"teamsUrl\":\"" + base + "/api/lifeplans/sports/football/teams\"},"
                + "{\"title\":\"篮球\",\"teamsUrl\":\"" + base + "/api/lifeplans/sports/basketball/teams\"}]";
        SportSubscribeActivity sportScreen = Robolectric.buildActivity(SportSubscribeActivity.class,
                new Intent(app, SportSubscribeActivity.class).putExtra("Sports", sports)).setup().get();
        GridView sportGrid = sportScreen.findViewById(R.id.gvTabs);
        // The grid holds four items for the three sports given.
        assertEquals(4, sportGrid.getAdapter().getCount());
        sportGrid.performItemClick(null, 0, 0);

        Intent teamsIntent = shadowOf(sportScreen).getNextStartedActivity();
        TeamSelectActivity teamScreen = Robolectric.buildActivity(TeamSelectActivity.class, teamsIntent).setup().get();
        GridView teamGrid = teamScreen.findViewById(R.id.gvTabs);
        // Teams load asynchronously from the server, so the test polls until the adapter holds
        // three.
        await(() -> teamGrid.getAdapter().getCount() == 3);
        teamGrid.performItemClick(null, 0, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findText(dialog, "是否订阅日历“北京国安“") != null);
        // Stopping the server here means the team list has already loaded and only the import
        // request fails.
        if (serverDown)
            server.ContentServer.stop();
        findText(dialog, "订阅").performClick();
        return teamScreen;
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void subscribingToTeamImportsItsCalendar() throws Exception {
        subscribeToFirstFootballTeam(false);
        await(() -> "添加成功".equals(toastText()));

        List<Event> events = storedEvents();
        assertEquals(3, events.size());
        // Every imported event's source must be "ICS-" plus the MD5 hex of the team's ICS URL,
        // with the team name percent-encoded as UTF-8.
        String source = "ICS-" + DigestUtils.md5Hex(base + "/ics/team.ics?team=%E5%8C%97%E4%BA%AC%E5%9B%BD%E5%AE%89");
        for (Event event : events) {
            assertTrue(event.getTitle(), event.getTitle().startsWith("北京国安 第"));
            assertEquals(source, event.getSource());
        }
        // storedEvents() is sorted by start, so this checks the earliest imported event.
        assertEquals(30, events.get(0).getReminderMinutes());
    }

    @Test
    public void serverDownShowsHintsAndImportFailure() throws Exception {
        TeamSelectActivity teamScreen = subscribeToFirstFootballTeam(true);
        await(() -> "添加失败".equals(toastText()));
        // On failure the team screen stays open.
        assertFalse(teamScreen.isFinishing());
        assertTrue(storedEvents().isEmpty());

        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class,
                new Intent(app, BankListActivity.class).putExtra("url", base + "/api/creditors/banks")).setup().get();
        // The hint appears only after the request to the stopped server has failed.
        await(() -> banks.findViewById(R.id.tvHint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, banks.findViewById(R.id.lvBank).getVisibility());
    }

    @Test
    public void shareOpensFromItsIntentAndDimBackgroundClosesIt() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)
                .putExtra("content", "今天宜出行").putExtra("img_url", "https://calendar.example/images/day.png")
                .putExtra("date", 1700000000000L)).setup().get();
        assertFalse(share.isFinishing());
        // Tapping the dim background view finishes the screen.
        share.findViewById(R.id.vBg).performClick();
        assertTrue(share.isFinishing());
    }
}
