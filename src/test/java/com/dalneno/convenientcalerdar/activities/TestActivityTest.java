/*
 * Launches TestActivity with "push_enabled" false in config and the static PushHelper.pushStarted
 * flag reset, then checks that push has started after a second of idle time. It then taps the
 * settings button and builds MainActivity from the intent that button starts. The new screen must
 * open on the settings tab without ever creating the calendar tab's fragment.
 */
package com.dalneno.convenientcalerdar.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.fragment.SettingFragment;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.dalneno.screenlockcommonlib.support.PushHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The developer screen starts push, and its settings button opens the main screen on its settings tab. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void startsPushAndItsSettingsButtonOpensTheSettingsTab() {
        ConfigHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("push_enabled", false);
        // The static flag survives between tests, so it is cleared before the test.
        PushHelper.pushStarted = false;
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(PushHelper.pushStarted);

        // The button is found by its label, read from the same string resource the screen uses.
        Button settings = UIWelcomeTest.find(test.getWindow().getDecorView(), Button.class, test.getString(R.string.test_setting));
        settings.performClick();
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingFragment setting = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("tab_setting");
        assertTrue(setting.isVisible());
        // The calendar fragment must not exist at all, not just be hidden.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tab_calendar"));
    }
}
