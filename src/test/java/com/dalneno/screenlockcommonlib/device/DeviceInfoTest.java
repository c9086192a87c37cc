package com.dalneno.screenlockcommonlib.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Device data read at start, and the About icon's test mode. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void osVersionKeepsCurrentReleaseNumbers() {
        // Robolectric's SDK 35 reports release "15", a level the SDK table doesn't hold.
        assertEquals(Build.VERSION.RELEASE, VersionUtils.getOsVersion());
    }

    @Test
    public void testModeTogglesOnThreeQuickTapsAndToastsEventsFromAnyThread() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < 3; i++)
            about.findViewById(R.id.ivIcon).performClick();
        assertTrue(TestModeSwitch.getInstance().isEnabled());
        try {
            Thread worker = new Thread(() -> TestModeSwitch.getInstance().logEvent(about, 7, "bg"));
            worker.start();
            worker.join();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.showedCustomToast("id: 7 label: bg", com.dalneno.screenlockcommonlib.R.id.message));
        } finally {
            for (int i = 0; i < 3; i++)
                about.findViewById(R.id.ivIcon).performClick();
        }
        assertFalse(TestModeSwitch.getInstance().isEnabled());
    }
}
