package com.dalneno.convenientcalerdar.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GUIDE S8: the developer screen's settings button opens the main screen on its settings tab. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void settingsButtonOpensTheSettingsTab() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        Button settings = UIWelcomeTest.find(test.getWindow().getDecorView(), Button.class, test.getString(R.string.test_setting));
        settings.performClick();
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingFragment setting = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("tab_setting");
        assertTrue(setting.isVisible());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tab_calendar"));
    }
}
