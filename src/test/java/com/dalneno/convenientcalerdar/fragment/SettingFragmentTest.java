/*
 * Opens the main activity on the settings tab and checks the push switch and the About screen.
 * setUp resets the stored push flag and PushHelper's static started flag before each test, because
 * both outlive a single activity. settingsTab builds a fresh activity with the tab extra, idles
 * the looper and returns the fragment's view found by its tag. The tests then click views and read
 * back the switch, the stored flag, CalendarSettings and the started intents.
 */
package com.dalneno.convenientcalerdar.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalneno.calendar.settings.CalendarSettings;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.AboutActivity;
import com.dalneno.convenientcalerdar.activities.MainActivity;
import com.dalneno.convenientcalerdar.activities.web.WebViewActivityForJS;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.dalneno.screenlockcommonlib.support.PushHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings tab's push switch and its About entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private ConfigHelper config;

    @Before
    public void setUp() {
        config = ConfigHelper.getInstance(RuntimeEnvironment.getApplication());
        // Storing false here makes every test start with the switch checked.
        config.putBoolean("push_enabled", false);
        // A static flag that would otherwise carry over from an earlier test.
        PushHelper.pushStarted = false;
    }

    private static View settingsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_SETTING);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null until the looper has run the fragment transaction, which is why idle comes first.
        return main.getSupportFragmentManager().findFragmentByTag("tab_setting").getView();
    }

    @Test
    public void pushSwitchFlipsPersistsAndStopsOrResumesPush() {
        View tab = settingsTab();
        CompoundButton push = tab.findViewById(R.id.cbPush);
        // This follows from the false flag written in setUp.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(push.isChecked());
        // The stored key means "stopped".
        assertTrue(config.getBoolean("push_enabled", false));
        assertFalse(CalendarSettings.getInstance(tab.getContext()).isPushEnabled());

        // Tapping the whole row toggles the same switch back on, clears the stored flag and starts
        // push again.
        tab.findViewById(R.id.layoutPush).performClick();
        assertTrue(push.isChecked());
        assertFalse(config.getBoolean("push_enabled", true));
        assertTrue(PushHelper.pushStarted);

        push.performClick();
        // A freshly built activity reads the stored state, proving the off setting persists and
        // does not live only in the view.
        assertFalse(((CompoundButton) settingsTab().findViewById(R.id.cbPush)).isChecked());
    }

    @Test
    public void aboutOpensWithNameVersionAndLinks() {
        View tab = settingsTab();
        tab.findViewById(R.id.layoutAbout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        // The About activity is built from the captured intent, so it starts exactly as the click
        // launched it.
        Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tvVersion)).getText().toString().contains("1.0.0"));
        about.findViewById(R.id.layoutPrivacy).performClick();
        // The privacy row opens the web screen, passing the page address in the intent_key_url
        // extra.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivityForJS.class.getName(), web.getComponent().getClassName());
        assertEquals("https://calendar.example/privacy.html", web.getStringExtra("intent_key_url"));

        tab.findViewById(R.id.btn_back).performClick();
        // isFinishing is read because finishing the activity under Robolectric only marks it and
        // does not destroy it.
        assertTrue(((Activity) tab.getContext()).isFinishing());
    }
}
