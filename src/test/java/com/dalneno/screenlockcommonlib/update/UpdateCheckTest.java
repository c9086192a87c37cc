package com.dalneno.screenlockcommonlib.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.AboutActivity;
import com.dalneno.convenientcalerdar.activities.MainActivity;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private Application app;
    private ConfigHelper config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = ConfigHelper.getInstance(app);
        config.putString("server_url", server.ContentServer.start(0));
        config.putLong("updateCheckDate", 0);
        config.putLong("updateHintDate", 0);
        config.commit();
    }

    @After
    public void tearDown() {
        server.ContentServer.setUpdateVersionCode(999999);
        server.ContentServer.stop();
    }

    @Test
    public void launchShowsUpdateDialogAfterHintAndCancelSnoozes() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLaunchHint).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, main.findViewById(R.id.layoutLaunchHint).getVisibility());
        Dialog dialog = waitForDialog(app.getString(R.string.update_new_version));
        click(dialog, app.getString(R.string.cancel));
        assertFalse(dialog.isShowing());
        assertTrue(config.getLong("updateHintDate", 0) > 0);

        // The next launch checks again (a new day) but the snoozed hint shows no dialog.
        config.putLong("updateCheckDate", 0);
        config.commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        sleepIdle(1500);
        assertNull(shownDialog(app.getString(R.string.update_new_version)));
    }

    @Test
    public void aboutUpdateDownloadsFromServerAndStartsInstall() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.layoutCheckUpdate).performClick();
        click(waitForDialog(app.getString(R.string.update_new_version)), app.getString(R.string.update_self));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().get().onHandleIntent(service);

        File apk = DownloadService.getTargetFile(app, "/SloganCalendar/soft", "update.apk");
        assertEquals("stand-in update package\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A download the server refuses: no install, a toast, no file left behind.
        DownloadRequest bad = new DownloadRequest();
        bad.setPath("/SloganCalendar/soft");
        bad.setFileName("missing.apk");
        bad.setUrl("https://api.example/files/missing.apk");
        DownloadService.start(app, bad);
        service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, service).create().get().onHandleIntent(service);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.update_download_failed), R.id.message));
        assertFalse(DownloadService.getTargetFile(app, "/SloganCalendar/soft", "missing.apk").exists());
    }

    @Test
    public void aboutSaysLatestWhenServerVersionIsNotNewer() {
        server.ContentServer.setUpdateVersionCode(com.dalneno.screenlockcommonlib.device.AppConfig.versionCode);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.layoutCheckUpdate).performClick();
        Dialog dialog = waitForDialog(app.getString(R.string.version_is_last));
        assertNull(find(dialog.getWindow().getDecorView(), app.getString(R.string.update_self)));
    }

    @Test
    public void forcedUpdateShowsOnlyTheForcedDialog() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        UpdateInfo info = new UpdateInfo();
        info.versionCode = 999999;
        info.forceUpdate = 1;
        info.minVersionCode = 999999;
        UpdateHelper.showUpdateDialog(about, info, true, false, false);
        Dialog dialog = shownDialog(app.getString(R.string.update_new_version));
        assertNotNull(find(dialog.getWindow().getDecorView(), "升级"));
        assertNotNull(find(dialog.getWindow().getDecorView(), "取消"));
        assertNull(shownDialog(app.getString(R.string.version_is_last)));
    }

    @Test
    public void shouldCheckUpdateAtMostOnceADay() {
        assertTrue(UpdateHelper.shouldCheckUpdate(app));
        assertFalse(UpdateHelper.shouldCheckUpdate(app));
        config.putLong("updateCheckDate", System.currentTimeMillis() - 25 * 3600 * 1000L);
        config.commit();
        assertTrue(UpdateHelper.shouldCheckUpdate(app));
        assertFalse(UpdateHelper.shouldCheckUpdate(app));
    }

    private Dialog waitForDialog(String text) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            Dialog d = shownDialog(text);
            if (d != null)
                return d;
            sleepIdle(50);
        }
        throw new AssertionError("no dialog with " + text);
    }

    private static Dialog shownDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null)
                return d;
        return null;
    }

    private static void sleepIdle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    private static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
