/*
 * Drives MainActivity under Robolectric to check two things: the three bottom tabs change which
 * fragment is shown, and the permission reminder dialog depends on earlier launches and on granted
 * permissions. visible() runs pending main-looper work and then names the fragments on screen.
 * reminder() returns the latest dialog only while it is showing. The reminder test relies on three
 * launches in order inside one test: a first launch with no dialog, a second launch that shows the
 * reminder, and a third launch after calendar permissions are granted and DeviceCalendar is
 * registered under the calendar authority.
 */
package com.dalneno.convenientcalerdar.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.fragment.LifePlanFragment;
import com.dalneno.convenientcalerdar.fragment.MainPageFragment;
import com.dalneno.convenientcalerdar.fragment.SettingFragment;
import com.dalneno.convenientcalerdar.permission.PermissionManager;
import com.dalneno.screenlockcommonlib.device.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The main screen's tabs, the permission reminder, the developer screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PermissionManager is a singleton that outlives each test, so autoConfirm is set back to
        // false before every test instead of keeping whatever an earlier test left.
        PermissionManager.getInstance().autoConfirm = false;
    }

    /** The fragments that show, by class. */
    private static String visible(MainActivity main) {
        // The fragment transactions that tab clicks trigger are queued on the main looper, so
        // idling applies them before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder names = new StringBuilder();
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // A fragment counts only if it is added, not hidden and has a view, so fragments kept
        // hidden behind another tab are skipped. With one tab shown the result is a single simple
        // class name, and trim() drops the trailing space.
        for (Fragment f : fragments)
            if (f.isAdded() && !f.isHidden() && f.getView() != null)
                names.append(f.getClass().getSimpleName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void tabsSwitchBetweenCalendarLifePlanAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainPageFragment.class.getSimpleName(), visible(main));
        main.findViewById(R.id.tabLifePlan).performClick();
        assertEquals(LifePlanFragment.class.getSimpleName(), visible(main));
        main.findViewById(R.id.tabSetting).performClick();
        assertEquals(SettingFragment.class.getSimpleName(), visible(main));
        main.findViewById(R.id.tabCalendar).performClick();
        assertEquals(MainPageFragment.class.getSimpleName(), visible(main));
        // Three fragments exist after every tab has been visited once, so returning to the
        // calendar tab reuses its fragment rather than adding a fourth.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertTrue(main.findViewById(R.id.tabCalendar).isSelected());
        assertFalse(main.findViewById(R.id.tabSetting).isSelected());
    }

    /**
     * Registered under CalendarContract.AUTHORITY in the third launch. Every query returns one row
     * with _id 1, insert returns the given URI with id 1 appended, delete reports one row and
     * update reports none.
     */
    public static class DeviceCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{1});
            return cursor;
        }
        @Override public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, 1); }
        @Override public int delete(Uri u, String s, String[] a) { return 1; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    private static Dialog reminder() {
        // ShadowDialog still returns a dismissed dialog, so the isShowing check is what makes a
        // closed dialog count as no reminder.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void laterLaunchWithAPermissionMissingShowsTheReminder() {
        // The first launch only records that the next ones may remind.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(reminder());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If the second launch shows no dialog, dialog is null here and the next line fails.
        Dialog dialog = reminder();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(UIWelcomeTest.find(root, TextView.class, "权限提醒"));
        // Tapping the button must both close the dialog and start the application-details settings
        // screen; the next assertions check both.
        UIWelcomeTest.find(root, TextView.class, "前往开启").performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());

        // The calendar is all this SDK needs (no phone state from Q, no storage grant from R on).
        // AndPermission also probes the calendar provider, which a device has.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        // Clearing the recorded dialogs keeps the second launch's reminder from being read as if
        // the third launch had shown it.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(reminder());
        // A third launch with the grants in place must show nothing and must store true under
        // REQUEST_SUCCESS_KEY.
        assertTrue(PrefsHelper.getBoolean2(PermissionManager.REQUEST_SUCCESS_KEY, false));
    }
}
